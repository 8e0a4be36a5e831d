package com.quatenix.office;

/**
 * Runs setEnableDrawImage with the flag fixed at construction.
 */
class EnableDrawImageRunnable implements Runnable {

    private boolean enable;
    private NativeQuatenixOffice nativeQuatenixOffice;

    EnableDrawImageRunnable(boolean enable) {
        this.enable = enable;
    }

    public void setNativeQuatenixOffice(NativeQuatenixOffice nativeQuatenixOffice) {
        this.nativeQuatenixOffice = nativeQuatenixOffice;
    }

    /**
     * setNativeQuatenixOffice must be called before this runs; otherwise the field is still null.
     */
    public void run() {

        nativeQuatenixOffice.setEnableDrawImage(enable);
    }
}
