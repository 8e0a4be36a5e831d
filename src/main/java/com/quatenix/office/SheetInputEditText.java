/*
 * Cell-input edit text that, when Back is pressed while the keyboard owns input, asks MainActivity
 * to commit the edited cell data before the default back handling runs.
 */
package com.quatenix.office;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quatenix.office.utils.Util;

public class SheetInputEditText extends EditText {
    public SheetInputEditText(Context context) {
        super(context);
    }

    public SheetInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheetInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN commits, so one press commits once; the event still goes on to the
        // default handling either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Activity activity = Util.getActivity(getContext());
            if (activity instanceof MainActivity) {
                MainActivity a = (MainActivity) activity;
                a.updateSelectedCellData();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
