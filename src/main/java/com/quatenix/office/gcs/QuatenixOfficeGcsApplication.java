/*
 * Application subclass that owns the process's single GcsServer, created on first request. The
 * login queries go through getGcsServer, so they create the server if needed.
 */
package com.quatenix.office.gcs;

import android.support.annotation.NonNull;

import com.quatenix.office.OfficeApplication;
import com.quatenix.office.gcs.server.GcsServer;

public class QuatenixOfficeGcsApplication extends OfficeApplication {
    private GcsServer gcsServer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public boolean isLogined() {
        return getGcsServer().isLogined();
    }

    public void clearLoginInfo() {
        getGcsServer().clearLoginInfo();
    }

    /**
     * Synchronized so that concurrent first calls share one instance. After clearGcsServer, the
     * next call builds a fresh one.
     */
    @NonNull
    public synchronized GcsServer getGcsServer() {
        if (gcsServer == null) {
            gcsServer = new GcsServer(this);
        }
        return gcsServer;
    }

    public synchronized void clearGcsServer() {
        gcsServer = null;
    }
}
