/*
 * No-op SaveApi in which both hooks do nothing.
 */
package com.quatenix.office.gcs;

public class SaveApiEmptyImpl implements SaveApi {
    @Override
    public void saveOverwriteCloud() {

    }

    @Override
    public void finishActivity() {

    }
}
