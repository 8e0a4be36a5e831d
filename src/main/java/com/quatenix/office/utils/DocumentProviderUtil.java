package com.quatenix.office.utils;

import android.content.Context;

import java.io.File;

/**
 * File checks for documents that may live on storage this app cannot write to, such as a removable
 * card that is only reachable through the system document provider.
 */
public class DocumentProviderUtil {

    /**
     * An existing file must be writable itself; for a file not yet created, its folder must exist
     * and be writable.
     */
    public static boolean isFileWriteble(Context context, File file) {
        if (file == null) {
            return false;
        }

        if (file.exists()) {
            return file.isFile() && file.canWrite();
        }

        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.isDirectory() && parent.canWrite();
    }
}
