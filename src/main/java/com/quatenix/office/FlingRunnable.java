/*
 * Works with CustomSurfaceView, which owns this runnable and hands it the NativeQuatenixOffice
 * used for scrolling. Image drawing on the view is turned off while a fling runs and turned back
 * on when it stops.
 */
package com.quatenix.office;

import android.widget.Scroller;

/**
 * Runs a vertical fling by reposting itself every 20 ms and sending the scroller's Y change since
 * the last step to the native scroll. setNativeQuatenixOffice must be called before begin.
 */
class FlingRunnable implements Runnable {

    private CustomSurfaceView view;
    private Scroller scroller;
    private int prevValue;
    private NativeQuatenixOffice nativeQuatenixOffice;

    FlingRunnable(CustomSurfaceView view) {

        this.view = view;
        scroller = new Scroller(view.getContext());
        end();
    }

    public void run() {

        if (scroller.isFinished()) {

            endInternal();

        } else if (!scroller.computeScrollOffset()) {

            endInternal();

        } else {

            // Only the change since the last step is sent. For example, Y values of 50 and then 80
            // send 50 and then 30.
            int deltaY = scroller.getCurrY() - prevValue;

            if (deltaY != 0) {

                nativeQuatenixOffice.scrollDistance(0, deltaY);
                prevValue = scroller.getCurrY();
            }

            // Runs again every 20 ms until the scroller finishes. The last run turns drawing back
            // on instead of posting again.
            view.postDelayed(this, 20);
        }
    }

    public void setNativeQuatenixOffice(NativeQuatenixOffice nativeQuatenixOffice) {

        this.nativeQuatenixOffice = nativeQuatenixOffice;
    }

    public void begin(float velocityY) {

        end();
        view.setEnableDrawImage(false);

        Logger.d("fling velocity : %5.4f", velocityY);

        prevValue = 0;
        // Only 60% of the velocity is used. For example, 1000 gives a fling of 600 starting from
        // 0, with no limit on Y.
        int power = (int)(velocityY * 0.6f);
        scroller.fling(0, 0, 0, power, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        view.post(this);
    }

    public void end() {

        // Removes any pending step, so after end() no step scrolls again until begin posts the
        // runnable again.
        view.removeCallbacks(this);
        prevValue = 0;

        // If the fling was cut short, drawing is turned back on here, because run will not reach
        // its own end branch.
        if (!scroller.isFinished()) {
            endInternal();
        }

        scroller.forceFinished(true);
    }

    private void endInternal() {
        view.setEnableDrawImage(true);
    }
}
