/*
 * Groups the hooks into popup-menu handling, the show-mode (view sharing) lifecycle, save and
 * path-selection intents, opening a cloud file, and forwarding of app events and activity results.
 */
package com.quatenix.office.gcs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.ViewGroup;

import com.quatenix.office.FileSaveDialog;
import com.quatenix.office.MainActivity;
import com.quatenix.office.appevent.AppEvent;

/**
 * Cloud-storage hooks the office UI calls without knowing the backend. GcsApiEmptyImpl does
 * nothing; QuatenixGcsApiImpl talks to GcsServer.
 */
public interface GcsApi {
    void initView(Activity activity);
    void preparePopupMenu(Activity activity, Menu menu);
    boolean menuItemClicked(Activity activity, int itemId, Object item);
    void beginShowMode(Activity activity);
    boolean isShowMode();
    void endShowMode(Activity activity, Runnable onCompletion, boolean transition);
    void updateSaveAsActivity(ViewGroup linearLayout);
    Intent showSelectPathActivity(Intent i);
    Intent showCloudSelectPathActivity(FragmentActivity activity, String currentPath);
    void save(Intent saveIntent, MainActivity activity, int requestCode);
    void saveAs(Intent reFileSaveCall, FileSaveDialog fileSaveDlg, int requestCode);
    void openCloudFile(Activity context, Bundle extras);
    void handleAppEvent(@NonNull AppEvent event);
    /**
     * A false result means the implementation did not consume the activity result.
     */
    boolean handleActivityResult(@NonNull Activity context, int requestCode, int ret, @Nullable Intent data);
    /**
     * true lets the caller continue; QuatenixGcsApiImpl returns false after starting domain setup.
     */
    boolean checkDomain(@NonNull Activity activity);
}
