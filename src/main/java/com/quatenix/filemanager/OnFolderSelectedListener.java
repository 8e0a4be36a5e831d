/*
 * Single-method callback that receives one path string when invoked.
 */
package com.quatenix.filemanager;

public interface OnFolderSelectedListener
{
    void onSelected(String path);
}
