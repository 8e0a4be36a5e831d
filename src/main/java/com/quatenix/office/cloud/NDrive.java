/*
 * Builds the synapdrive URIs used to hand open, save and bookmark requests to an external drive
 * app, and sends the user to an install page when that app is missing. createOpenUri picks one of
 * two URI shapes by ConfigUtil.isWorks(), and isNdriveInstalled probes for a handler of that same
 * URI. startNdriveOrMoveToInstallPage falls back to requestInstallNDrive when a launch finds no
 * activity. Install screens are started for result with REQUEST_INSTALL_NDRIVE so the caller's
 * onActivityResult can recognise the return.
 */
package com.quatenix.office.cloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quatenix.office.utils.ConfigUtil;

public class NDrive {
    public static final int REQUEST_INSTALL_NDRIVE = 3000;

    public static final String AUTHORITY_OFFICE_OPEN = "officeopen";
    public static final String AUTHORITY_OFFICE_SAVE = "officesave";
    public static final String AUTHORITY_OFFICE_BOOKMARK = "officebookmark";
    public static final String PARAM_VERSION_KEY = "version";
    public static final String PARAM_VERSION_VALUE = "10";

    public static Uri createOpenUri() {
        Uri uri;

        if(ConfigUtil.isWorks()) {
            Uri.Builder builder = new Uri.Builder();
            int api = 4;
            builder.scheme("synapdrive").authority("drive")
                    .appendPath("open")
                    .appendQueryParameter("version", api + "")
                    .appendQueryParameter("fileOption", "doc");
            uri = builder.build();
        } else {
            uri = createUri(AUTHORITY_OFFICE_OPEN);
        }

        return uri;
    }

    private static Uri createUri(String authority) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("synapdrive")
                .authority(authority)
                .appendQueryParameter(PARAM_VERSION_KEY,
                        PARAM_VERSION_VALUE);
        return builder.build();
    }

    public static Uri createSaveUri() {
        return createUri(AUTHORITY_OFFICE_SAVE);
    }

    public static Uri createBookmarkUri() {
        return createUri(AUTHORITY_OFFICE_BOOKMARK);
    }

    public static boolean isNdriveInstalled(Activity activity) {
        // The probe uses the open URI, so which app counts as installed follows the same
        // ConfigUtil.isWorks() choice.
        Uri uri = createOpenUri();
        // file open 테스트.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra("isbackground", "T");

        PackageManager mgr = activity.getPackageManager();
        // A null match or a match without activityInfo means no activity handles the VIEW intent.
        // Extras take no part in intent matching, so the isbackground extra does not change the
        // answer.
        ResolveInfo r = mgr.resolveActivity(intent, 0);
        if ( r == null || r.activityInfo == null) {
            return false;
        }
        return true;
    }

    public static void requestInstallNDrive(Activity activity) {
        // The first check that passes wins. If none of the three passes, nothing is launched.
        if (ConfigUtil.isNaver()) {
            execGooglePlay(activity, "com.nhn.android.ndrive");
        } else if (ConfigUtil.isWorks()) {
            execGooglePlay(activity, "com.gworks.oneapp.works");
        } else if (ConfigUtil.isNCS()) {
            execInstallNCS(activity);
        }
    }

    private static void execGooglePlay(Activity activity, String packageName) {
        final String GOOGLE_PLAY_MARKET = "market://details?id=";
        final String GOOGLE_PLAY_URL = "http://play.google.com/store/apps/details?id=";
        String[] googlePlayUri = {GOOGLE_PLAY_MARKET, GOOGLE_PLAY_URL};
        // Tries the market: scheme first. An ActivityNotFoundException moves on to the web URL,
        // and the break stops after the first launch that succeeds. If both fail, the method
        // returns silently.
        for (String uri : googlePlayUri) {
            try {
                Intent startPlayStore = new Intent();
                startPlayStore.setAction(Intent.ACTION_VIEW);
                startPlayStore.setData(Uri.parse(uri + packageName));
                activity.startActivityForResult(startPlayStore, REQUEST_INSTALL_NDRIVE);
            } catch (ActivityNotFoundException e) {
                continue;
            }
            break;
        }
    }

    private static void execInstallNCS(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://apps.drivevendor.example/drive/android/"));
        activity.startActivityForResult(intent, REQUEST_INSTALL_NDRIVE);
    }

    public static void startNdriveOrMoveToInstallPage(Activity activity, Intent intent, int requestCode) {
        try {
            // Only ActivityNotFoundException leads to the install page; the caller's intent and
            // requestCode are used unchanged otherwise.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            requestInstallNDrive(activity);
        }
    }
}
