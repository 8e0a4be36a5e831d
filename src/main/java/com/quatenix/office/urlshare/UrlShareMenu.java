/*
 * Offers one static entry point taking an activity and an intent, with an empty body.
 */
package com.quatenix.office.urlshare;

import android.app.Activity;
import android.content.Intent;

public class UrlShareMenu {

    /**
     * 아무 동작도 하지 않습니다.
     */
    public static void show(Activity activity, Intent intent) {
    }
}
