/*
 * Sets up process-wide services when the app starts and acts as the file manager's viewer and
 * action listener. display turns a chosen path into a URI and opens it in MainActivity, while each
 * folder and save action only sends a usage event.
 */
package com.quatenix.office;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.quatenix.filemanager.IFileViewer;
import com.quatenix.filemanager.OnFileManagerActionListener;
import com.quatenix.filemanager.utils.FmUtil;
import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.CookieUtil;
import com.quatenix.office.utils.Util;

import java.io.File;

public class OfficeApplication extends Application implements IFileViewer, OnFileManagerActionListener {
    @Override
    public void onCreate() {
        // Runs once per process before any activity, so the date format, native statics, cell
        // function database, cookies and logging are set up before any screen uses them.
        super.onCreate();
        FmUtil.setDateTimeFormat("yyyy-MM-dd HH:mm");
        NativeQuatenixOffice.initStatic(this);
        Util.initCellFunctionDB(this);
        CookieUtil.init(this);
        LoggingManager.appInit(this);
    }

    @Override
    public void display(Activity activity, String path) {
        Uri uri;
        // isQuatenixAll opens the path as a file URI. Otherwise the URI string stored in History for
        // that path is used.
        if (ConfigUtil.isQuatenixAll()) {
            uri = Uri.fromFile(new File(path));
        } else {
            uri = Uri.parse(History.getUriString(path));
        }

        Intent intent = new Intent(activity, MainActivity.class);
        intent.setData(uri);
        // Started from the caller's activity, so no new-task flag is needed.
        activity.startActivity(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        // Below that API level nothing runs here, not even the superclass call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.onTrimMemory(level);
            LoggingManager.appTrimMemory(this, level);
        }
    }

    @Override
    public void previous(int docType) {
        // Each file manager action reports the document type along with three fixed codes.
        NHNService.sendNClicks(docType, 122, 254, 434);
    }

    @Override
    public void parentFolder(int docType) {
        NHNService.sendNClicks(docType, 123, 255, 435);
    }

    @Override
    public void checkFolder(int docType) {
        NHNService.sendNClicks(docType, 124, 256, 436);
    }

    @Override
    public void selectFolder(int docType) {
        NHNService.sendNClicks(docType, 125, 257, 437);
    }

    @Override
    public void saveAsPhone(int docType) {
        NHNService.sendNClicks(docType, 126, 258, 438);
    }
}
