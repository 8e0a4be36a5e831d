package com.quatenix.office.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on one click and drops the repeated taps that follow it within
 * MIN_CLICK_INTERVAL, so a double tap on a button runs its action once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;

        onSingleClick(v);
    }
}
