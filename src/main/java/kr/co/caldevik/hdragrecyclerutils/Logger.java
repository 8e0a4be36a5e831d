package kr.co.caldevik.hdragrecyclerutils;

import android.util.Log;

/**
 * Debug logging for the drag-sort recycler view through android.util.Log.
 */
public class Logger {
    private static final String TAG = "HDragRecycler";

    public static void d(String format, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? format : String.format(format, args));
    }
}
