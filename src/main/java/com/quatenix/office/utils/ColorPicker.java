/*
 * A colour chooser wired on attach from child views of its own layout. These are a grid of
 * swatches, a detailed panel holding a ColorPaletteView with a preview swatch and an RGB code, and
 * apply, clear and more buttons. Grid picks and palette releases go to onColorSelected, the clear
 * cell or button goes to onClearColorSelected, and the more cell or button switches to detailed
 * mode. When setOtherViewId names another view in the window, showing the picker hides that view,
 * and hiding or applying swaps them back. setVisibility reports only VISIBLE and GONE changes to
 * the listener.
 */
package com.quatenix.office.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenix.office.ColorPickerAdapter;
import com.quatenix.office.R;

public class ColorPicker extends LinearLayout {
    /**
     * May be null; every callback checks it first, so without a listener only mode switching and
     * the preview still work.
     */
    private ColorPickerListner listener;
    /**
     * Zero means no partner view, and then both the apply button and hideColorPicker leave the
     * visibility unchanged.
     */
    private int otherViewId = 0;

    public interface ColorPickerListner {
        void onColorSelected(ColorPicker colorPicker, int color);

        void onClearColorSelected(ColorPicker colorPicker);

        void onShowColorPicker(ColorPicker colorPicker);

        void onHideColorPicker(ColorPicker colorPicker);
    }

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(ColorPickerListner listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Expects the children with these ids to exist by the time it is attached. Each attach
        // creates a new adapter and new handlers, replacing the earlier ones.
        GridView colorGrid = (GridView) findViewById(R.id.color_grid);
        ColorPickerAdapter adapter = new ColorPickerAdapter(getContext());
        colorGrid.setAdapter(adapter);

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
                // Grid cells carry their ColorPickerAdapter.ColorItem as the tag: a colour, the
                // clear cell or the more-colours cell.
                ColorPickerAdapter.ColorItem item = (ColorPickerAdapter.ColorItem) v.getTag();
                // The more-colours cell is checked first, so it switches mode even when no
                // listener is set.
                if (item.isComplex()) {
                    setDetailedMode();
                } else if (listener != null && item.isClear()) {
                    listener.onClearColorSelected(ColorPicker.this);
                } else if (listener != null) {
                    listener.onColorSelected(ColorPicker.this, item.getColor());
                }
            }
        };

        colorGrid.setOnItemClickListener(onItemClickListener);

        View applyButton = findViewById(R.id.btn_fontstyle_apply);
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherViewId != 0) { // 호출한 View 를 지정한경우만 자신을 가리고, 다시 표시한다.
                    setVisibility(View.GONE);
                    // Searched from the root view, so the partner can be anywhere in the same
                    // window, not only inside this picker.
                    View v = getRootView().findViewById(otherViewId);
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        View clearColorButton = findViewById(R.id.btn_clear_color);
        clearColorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClearColorSelected(ColorPicker.this);
                }
            }
        });

        View detailedModeButton = findViewById(R.id.btn_show_detailed_panel);
        detailedModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setDetailedMode();
            }
        });

        ColorPaletteView palette = (ColorPaletteView) findViewById(R.id.color_palette);
        // colorChanged updates the preview on every move, while colorSelected reaches the listener
        // only on release.
        palette.setColorCallback(new ColorPaletteView.ColorCallback() {
            @Override
            public void colorSelected(View view, int color) {
                if (listener != null) {
                    listener.onColorSelected(ColorPicker.this, color);
                }
            }

            @Override
            public void colorChanged(View view, int color) {
                View selectedColorView = findViewById(R.id.selected_color_view);
                selectedColorView.setBackgroundColor(color);

                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);

                TextView view2 = (TextView) findViewById(R.id.selected_color_code_view);
                // Two lower-case hex digits per channel: 0xFF3366CC gives "RGB : 33 66 cc".
                String text = String.format("RGB : %02x %02x %02x", r, g, b);
                view2.setText(text);
            }
        });
    }

    public void setOtherViewId(int id) {
        this.otherViewId = id;
    }

    @Override
    public void setVisibility(int visibility) {
        // The superclass is updated first, so the listener already sees the new visibility;
        // INVISIBLE calls no listener method.
        super.setVisibility(visibility);
        if (listener != null) {
            if (visibility == View.VISIBLE) {
                listener.onShowColorPicker(this);
            } else if (visibility == View.GONE) {
                listener.onHideColorPicker(this);
            }
        }
    }

    /**
     * Always makes the picker visible and notifies onShowColorPicker; the partner is hidden only
     * when otherViewId is set.
     */
    public void showColorPicker() {
        setVisibility(View.VISIBLE);

        if (otherViewId != 0) {
            View v = getRootView().findViewById(otherViewId);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when otherViewId is 0, so a picker without a partner stays visible.
     */
    public void hideColorPicker() {
        if (otherViewId != 0) {
            setVisibility(View.GONE);
            View v = getRootView().findViewById(otherViewId);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any state other than VISIBLE for the detailed panel, whether GONE or INVISIBLE, counts as
     * base mode.
     */
    public boolean isBaseMode() {
        return findViewById(R.id.color_picker_detailed_panel)
                .getVisibility() != View.VISIBLE;
    }

    public void setBaseMode() {
        findViewById(R.id.color_picker_detailed_panel)
                .setVisibility(View.GONE);
        findViewById(R.id.color_picker_base_panel)
                .setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the panels so exactly one of them is shown, the reverse of setBaseMode.
     */
    public void setDetailedMode() {
        findViewById(R.id.color_picker_detailed_panel)
                .setVisibility(View.VISIBLE);
        findViewById(R.id.color_picker_base_panel)
                .setVisibility(View.GONE);
    }
}
