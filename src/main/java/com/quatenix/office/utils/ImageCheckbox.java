/*
 * An ImageButton that keeps a checked flag and adds state_checked to its drawable state, so a
 * state-list image or background can draw both looks. setChecked and toggle change the flag, and
 * only a real change makes the view rebuild its drawable state.
 */
package com.quatenix.office.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * Image button with a checked state. Clicking does not toggle it: callers set the state through
 * setChecked, and the image and background show it through state_checked.
 */
public class ImageCheckbox extends ImageButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked = false;

    public ImageCheckbox(Context context) {
        super(context);
    }

    public ImageCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value is skipped, so setting the same state twice costs no drawable
        // refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so that mergeDrawableStates has room for state_checked in
        // the array the superclass builds.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
