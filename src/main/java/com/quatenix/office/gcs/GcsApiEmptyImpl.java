/*
 * Implements GcsApi with no backend. The void hooks do nothing, and menuItemClicked, isShowMode
 * and handleActivityResult answer false. Both path-selection methods return null, and checkDomain
 * answers true.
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

public class GcsApiEmptyImpl implements GcsApi {

    @Override
    public void initView(Activity activity) {

    }

    @Override
    public void preparePopupMenu(Activity activity, Menu menu) {

    }

    @Override
    public boolean menuItemClicked(Activity activity, int itemId, Object arg) {
        return false;
    }

    @Override
    public void beginShowMode(Activity activity) {

    }

    @Override
    public boolean isShowMode() {
        return false;
    }

    @Override
    public void endShowMode(Activity activity, Runnable onCompletion, boolean transition) {

    }

    @Override
    public void updateSaveAsActivity(ViewGroup linearLayout) {

    }

    @Override
    public Intent showSelectPathActivity(Intent i) {
        // Unlike QuatenixGcsApiImpl, which fills in and returns the intent it is given, this
        // returns null, so callers must check before starting an activity with it.
        return null;
    }

    @Override
    public Intent showCloudSelectPathActivity(FragmentActivity activity, String currentPath) {
        return null;
    }

    @Override
    public void save(Intent saveIntent, MainActivity activity, int requestcode) {}

    @Override
    public void saveAs(Intent reFileSaveCall, FileSaveDialog fileSaveDlg, final int requestcode) {

    }

    @Override
    public void openCloudFile(Activity context, Bundle extras) {
    }

    @Override
    public void handleAppEvent(@NonNull AppEvent event) {
    }

    @Override
    public boolean handleActivityResult(@NonNull Activity context, int requestCode, int ret, @Nullable Intent data) {
        return false;
    }

    @Override
    public boolean checkDomain(@NonNull Activity activity) {
        // Always true, so callers using this implementation never open domain setup.
        return true;
    }
}
