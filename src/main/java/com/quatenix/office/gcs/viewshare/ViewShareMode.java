/*
 * Defines the four share modes as combinations of two flags, presenter and on, so callers test
 * isPresenter() and isOn() instead of matching constants. For example, PRESENTER_STAND_BY is
 * presenter but not on.
 */
package com.quatenix.office.gcs.viewshare;

/**
 * ViewShare Mode
 */
public enum ViewShareMode {
    PARTICIPANT_STAND_BY(false, false),
    PARTICIPANT_ON(false, true),
    PRESENTER_STAND_BY(true, false),
    PRESENTER_ON(true, true);

    ViewShareMode(boolean presenter, boolean on) {
        this.presenter = presenter;
        this.on = on;
    }

    private final boolean presenter;
    private final boolean on;

    public boolean isOn() {
        return on;
    }

    public boolean isPresenter() {
        return presenter;
    }
}
