/*
 * Lifecycle hooks that take a Context and do nothing, so any call to them has no effect.
 */
package com.quatenix.office.nhn;

import android.content.Context;

public class NHNClickLog {
    public static class Lifecycle {
        public static void onCreate(Context context) {}
        public static void onResume(Context context) {}
        public static void onPause(Context context) {}
        public static void onDestroy(Context context) {}
    }
}
