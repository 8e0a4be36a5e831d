/*
 * Every static method here either has an empty body or returns null, so sending calls, name
 * setters and the init call change nothing, and the four string getters always give null. Callers
 * must check those results before using them.
 */
package com.quatenix.office.nhn;

import android.content.Context;

public class NHNService implements INClicks {
    public static void sendNClicks(int widthResId, int areaType, int length, int time) {}
    public static void sendNClicks(int a_cd) {}
    public static void setDocumentName(String name) {}
    public static void clearDocumentName() {}
    /**
     * Null here and in the three getters below, so building a header or cookie from them needs a
     * null check.
     */
    public static String getLCSBCookie() { return null; }
    public static String getLCSUserAgent() { return null; }
    public static String getNClicksUserAgent() { return null; }
    public static String getNClicksReferer() { return null; }
    public static void sendConvLog(Context context, boolean isImport, boolean isTemplate, String path, int uid) {}
    public static void initNELO(Context context) {}
}
