/*
 * Adds the color picker layout to a container. The apply button calls
 * MainActivity.styleClickHandler, and the picker reports choices to the listener given in
 * onCreate. The class keeps the target id so callers can read it back.
 */
package com.quatenix.office;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quatenix.office.utils.ColorPicker;

public class FontColorView {

    private Activity activity;
    private int rId;
    private ColorPicker.ColorPickerListner listener;
    private int selectedColor;

    public void onCreate(Activity activity, ViewGroup container, int rId, ColorPicker.ColorPickerListner listener) {
        this.activity = activity;
        this.listener = listener;
        this.rId = rId;
        // White is set here, and nothing in this class changes it afterwards, so getSelectedColor
        // always returns white.
        this.selectedColor = Color.WHITE;

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        LinearLayout view = (LinearLayout)layoutInflater.inflate(R.layout.color_picker, container, false);
        container.addView(view);

        view.findViewById(R.id.btn_fontstyle_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)FontColorView.this.activity).styleClickHandler(view);
            }
        });

        ColorPicker pickView = (ColorPicker)view.findViewById(R.id.color_picker);
        pickView.setListener(this.listener);
    }

    public int getSelectedColor() {
        return this.selectedColor;
    }

    public int getTargetId() {
        return rId;
    }

}
