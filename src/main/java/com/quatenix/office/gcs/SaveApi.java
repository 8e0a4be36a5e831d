/*
 * Two hooks: overwrite the cloud copy of a document, and finish the activity.
 */
package com.quatenix.office.gcs;

public interface SaveApi {
    void saveOverwriteCloud();
    void finishActivity();
}
