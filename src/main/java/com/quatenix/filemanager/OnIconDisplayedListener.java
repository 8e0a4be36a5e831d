/*
 * Callback LocalFileList uses to set a file row's icon from its name.
 */
package com.quatenix.filemanager;

import android.widget.ImageView;

public interface OnIconDisplayedListener
{
    void setIconFromFilePath(ImageView icon, String fileName);
}
