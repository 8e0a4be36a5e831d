/*
 * Callback LocalFileList fires with the normalized path after each setPath.
 */
package com.quatenix.filemanager;

public interface OnPathChangedListener
{
    void onChanged(final String path);
}
