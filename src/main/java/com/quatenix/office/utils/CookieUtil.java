/*
 * Static helpers around the WebView CookieManager. On versions below Lollipop, persisting and
 * syncing go through CookieSyncManager, so init must run first. On Lollipop and later, flush is
 * used. Both addCookie variants write cookies and then call save(false). The single-URL variant
 * and clearAll always wipe the whole cookie store and block the calling thread for a second first,
 * and the array variant does the same when its write cannot be confirmed.
 */
package com.quatenix.office.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.quatenix.office.Logger;

public final class CookieUtil {
    private CookieUtil() {
    }

    /**
     * CookieSyncManager.getInstance, used by save, startSync and stopSync on older versions,
     * requires createInstance to have been called, so this must run before them.
     */
    public static void init(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
            Logger.d("init cookie CookieSyncManager");
        } else {
            Logger.d("init cookie do nothing");
        }
    }

    public static void save(boolean wait) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager cookie = CookieManager.getInstance();
            cookie.flush();
            Logger.d("cookie flush");
        }

        // With wait true, the caller is blocked for one second after sync or flush. An interrupt
        // ends the wait early.
        if (wait) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    public static void startSync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
    }

    public static void stopSync() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    /**
     * Each URL gets the value either directly, when it has no cookies yet, or prepended to its
     * existing string. For example, existing "sid=1; lang=en" with value "uid=7" is written as
     * "uid=7; sid=1; lang=en".
     */
    public static void addCookie(@NonNull String url[], @NonNull String value) {
        CookieManager cookie = CookieManager.getInstance();
        cookie.setAcceptCookie(true);
        boolean success = true;
        for (String cookieUrl : url) {
            String currCookie = cookie.getCookie(cookieUrl);
            // A value already present as a whole entry in the existing cookie string is not
            // added again.
            if (currCookie == null || currCookie.isEmpty()) {
                cookie.setCookie(cookieUrl, value);
            } else if (!hasCookie(currCookie, value)) {
                String newCookie = value + "; " + currCookie;
                cookie.setCookie(cookieUrl, newCookie);
            }

            currCookie = cookie.getCookie(cookieUrl);
            // The value is checked by exact entry after re-reading. A value holding its own
            // semicolon, such as "uid=7; Path=/", never equals a single entry, so it always takes
            // the reset path below.
            if (!hasCookie(currCookie, value)) {
                success = false;
            }
        }
        
        if (!success) {
            // 쿠키 설정이 확인되지 않으면 모든 쿠키를 지우고 다시 설정합니다.
            cookie.removeAllCookie();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // ignore
            }
            for (String cookieUrl : url) {
                cookie.setCookie(cookieUrl, value);
            }
        }

        save(false);
    }

    public static void addCookie(@NonNull String url, @NonNull String value) {
        CookieManager cookie = CookieManager.getInstance();
        cookie.setAcceptCookie(true);
        // This variant always wipes all cookies first, then sets each semicolon piece separately.
        // For example, "a=1; b=2" becomes setCookie calls with "a=1" and " b=2", the leading space
        // kept.
        cookie.removeAllCookie();
        try {
            Thread.sleep(1000); 
        } catch (InterruptedException e) {
        }
        String[] cookies = value.split(";");
        for (String co : cookies) {
            cookie.setCookie(url, co);
        }
        save(false);
    }

    /**
     * Matches whole entries after trimming. For example, in "a=1; b=2", "b=2" matches but "b=20"
     * and "b" do not. Null cookies give false.
     */
    private static boolean hasCookie(String cookies, String value) {
        if (cookies == null) {
            return false;
        }
        for (String part : cookies.split(";")) {
            if (part.trim().equals(value.trim())) {
                return true;
            }
        }
        return false;
    }

    public static void clearAll() {
        // Blocks for one second after clearing and does not call save.
        CookieManager cookie = CookieManager.getInstance();
        cookie.removeAllCookie();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
    }
}
