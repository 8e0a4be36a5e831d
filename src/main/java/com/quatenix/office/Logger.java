package com.quatenix.office;

import android.util.Log;

/**
 * Debug logging through android.util.Log, tagged with the calling class, method and line.
 */
public class Logger {
    private static final String TAG = "QuatenixOffice";

    /**
     * Logs a formatted message. With no args the text is logged as it is, since callers pass
     * paths that may hold '%'.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, getTag(1) + " " + (args == null || args.length == 0 ? format : String.format(format, args)));
    }

    public static void e(Throwable e) {
        Log.e(TAG, getTag(1), e);
    }

    /**
     * The caller's place as "Class.method:line"; depth 0 is the method that calls getTag,
     * 1 that method's caller, and so on.
     */
    public static String getTag(int depth) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        int index = Math.min(depth + 1, stack.length - 1);
        StackTraceElement element = stack[index];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName() + ":" + element.getLineNumber();
    }
}
