/*
 * Callback the delete button calls with current folder and selected path.
 */
package com.quatenix.filemanager;

public interface OnFileRemovedListener {
    void onRemoved(String path, String file);
}
