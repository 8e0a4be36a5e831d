/*
 * Static entry points for notices and app pages whose bodies are empty. The only logic is a
 * factory that returns a new listener with an empty callback, and a version lookup that always
 * returns null.
 */
package com.quatenix.office.notice;

import android.app.Activity;

public class NoticeManager {

    public static void onCreate(Activity activity) {}

    public static void onResume(Activity activity, NewNoticeListener listener) {}

    public static void onDestory(Activity activity) {}


    /**
     * Builds a new listener object on each call; its callback ignores the sender and the count it
     * receives.
     */
    public static NewNoticeListener createNewNoticeViewerStarter(final Activity activity) {
        NewNoticeListener newNoticeListener = new NewNoticeListener() {
            @Override
            public void newNoticeCountReceived(Activity sender, int newNoticesCount) {}
        };

        return newNoticeListener;
    }

    /**
     * Always null, so callers comparing version names must handle a missing value.
     */
    public static String getLatestVersionName(Activity context) {
        return null;
    }

    public static void startShowAllAppsActivity(Activity mainActivity) {}

    public static void startCustomerCenterActivity(Activity mainActivity) {}

    public static void startPrivacyPolicyActivity(Activity mainActivity) {}


    /**
     * Implemented by the listener the factory above returns; it receives the sending activity and
     * a count.
     */
    public interface NewNoticeListener {
        void newNoticeCountReceived(Activity sender, int newNoticesCount);
    }
}
