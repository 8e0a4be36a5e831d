/*
 * Callback receiving the folder and name of a tapped file.
 */
package com.quatenix.filemanager;

public interface OnFileSelectedListener
{
    void onSelected(String path, String file);
}
