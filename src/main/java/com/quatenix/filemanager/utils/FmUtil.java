/*
 * Static helpers that build date formatters, turn a file into its canonical absolute form, and
 * locate a documents folder on external storage. One static pattern field is shared by every
 * caller. setDateTimeFormat replaces that pattern, and getDefaultDateTimeFormatter falls back to a
 * fixed pattern when none was set. Each formatter method returns a new SimpleDateFormat.
 */
package com.quatenix.filemanager.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FmUtil {
    private static final String TAG = "FmUtil";

    /**
     * Static, so one pattern serves every caller. It stays null until setDateTimeFormat runs or
     * getDefaultDateTimeFormatter stores its fallback here.
     */
    private static String dateTimeFormat;

    public static void setDateTimeFormat(@NonNull String pattern) {
        dateTimeFormat = pattern;
    }

    public static DateFormat getDefaultDateTimeFormatter() {
        if (dateTimeFormat == null) {
            dateTimeFormat = "yyyy/MM/dd HH:mm";
        }

        // A new instance on each call, because SimpleDateFormat keeps mutable state and is not
        // safe to share across threads.
        return new SimpleDateFormat(dateTimeFormat);
    }

    public static DateFormat getDefaultDateFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static DateFormat getDateTimeFormatter(Context context) {
        String pattern = "yyyy/MM/dd a hh:mm";
        String localeDateFormat = null;
        if (!TextUtils.isEmpty(localeDateFormat)) {
            pattern = localeDateFormat;
        }
        return new SimpleDateFormat(pattern);
    }

    private static String getPattern(DateFormat format) {
        if (format instanceof SimpleDateFormat) {
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) format;
            return simpleDateFormat.toLocalizedPattern();
        }
        return null;
    }

    /**
     * Returns null for null input. The canonical form resolves symbolic links and '.' or '..'
     * segments. If resolving throws IOException, the input file itself is returned unchanged.
     */
    public static File getRealAbsolutePath(File file) {
        File absoluteFile = null;
        if (file != null) {
            try {
                absoluteFile = file.getCanonicalFile().getAbsoluteFile();
                Log.d(TAG, String.format("real path : [%s] [%s]", file.getAbsolutePath(), absoluteFile.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
                absoluteFile = file;
            }
        }
        return absoluteFile;
    }

    /**
     * Prefers an existing top-level folder named 'documents' in any letter case, such as
     * 'Documents' or 'DOCUMENTS', and takes the first match in listFiles order. Otherwise it falls
     * back to the public documents directory on KitKat and later, or to a 'Documents' child of
     * external storage on older versions. The fallback is not created here.
     */
    public static File getExternalDocumentsDirectory() {
        File documentsDir = null;

        File externalDir = Environment.getExternalStorageDirectory();
        File[] files = externalDir.listFiles();

        // listFiles gives null when the directory cannot be read, so the scan is skipped and the
        // fallback applies.
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    if (child.getName().toLowerCase().equals("documents")) {
                        documentsDir = child;
                        break;
                    }
                }
            }
        }

        if (documentsDir == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                documentsDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS);
            } else {
                documentsDir = new File(Environment.getExternalStorageDirectory(), "Documents");
            }
        }

        return documentsDir;
    }
}
