/*
 * Implemented by the Application to open a file path picked in the file list.
 */
package com.quatenix.filemanager;

import android.app.Activity;

public interface IFileViewer {
    public void display(Activity activity, String filePath);
}
