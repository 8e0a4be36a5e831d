/*
 * Wraps another spinner selection listener and forwards only real changes of selection. The first
 * event and any event that reselects the same position are dropped. For example, selections 0, 0,
 * 2 forward only 2.
 */
package com.quatenix.office.utils;

import android.view.View;
import android.widget.AdapterView;

import com.quatenix.office.Logger;

public class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private AdapterView.OnItemSelectedListener listener;
    /**
     * -1 means no selection event has been seen yet.
     */
    private int lastIndex;

    public SpinnerOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
        lastIndex = -1;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Logger.d("item selected : [%s]", parent.getAdapter().getItem(position));

        if (lastIndex < 0) {
            // the first spinner event is skipped
        } else if (lastIndex == position) {
            // events for the same item are skipped
        } else if (this.listener != null) {
            listener.onItemSelected(parent, view, position, id);
        }
        // Recorded even for skipped events, so the next comparison is against what the spinner
        // actually shows.
        lastIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
