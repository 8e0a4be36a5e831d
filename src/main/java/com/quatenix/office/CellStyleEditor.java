/*
 * Mirrors the formatting of the current selection in a panel of checkboxes, alignment radio
 * buttons, color swatches and font spinners, and sends the user's changes to the native engine as
 * a numeric change code with a value. init runs on attach: it wires the controls found under
 * editor_area to this view and fills the spinners. updateStatus pushes a style event into the
 * controls without going through the click handlers, while onClick and onSpnnerClicked carry
 * changes the other way. The two color swatches share one ColorPicker, so colorMode records which
 * swatch opened it and decides where the chosen color is applied.
 */
package com.quatenix.office;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quatenix.office.appevent.CellStyleEvent;
import com.quatenix.office.utils.ColorPicker;
import com.quatenix.office.utils.CustomSpinner;

import java.util.Arrays;

/**
 * Toolbar panel that edits the style of the current selection. updateStatus mirrors the
 * selection's style in the controls, and each user change is sent to nativeQuatenixOffice.
 * nativeQuatenixOffice must be set before any control is tapped, because every handler calls it
 * directly.
 */
public class CellStyleEditor extends LinearLayout implements View.OnClickListener, CustomSpinner.SpinnerClickListener {

    /**
     * These are the values of colorMode, which starts at 0 and so matches neither until a color
     * swatch or its label is tapped.
     */
    private static final int COLOR_MODE_TEXT = 1;
    private static final int COLOR_MODE_BG = 2;

    private int colorMode;

    /**
     * These are the names the font spinner starts with; updateStatus can add a name that is not
     * listed here.
     */
    private final String[] FONT_NAMES = new String[] { "serif", "sans-serif", "monospace", "arial", "times", "courier" };
    /**
     * These are the sizes offered at first; when the selection has a size that is missing, such as
     * 15, updateStatus adds it.
     */
    private final String[] FONT_SIZES = new String[] { "8", "9", "10", "11", "12", "13", "14", "18", "24", "36" };

    private AttachDetachListener attachDetachListener;
    private NativeQuatenixOffice nativeQuatenixOffice;

    public CellStyleEditor(Context context) {
        super(context);
    }

    public CellStyleEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CellStyleEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Children are looked up by id here rather than in the constructors, so they must already be
     * present when the view is attached. The picker starts hidden and is shown by onClick.
     */
    private void init() {
        setClickListener((ViewGroup) findViewById(R.id.editor_area));
        
        ColorPicker picker = (ColorPicker) findViewById(R.id.cell_color_picker);
        picker.setOtherViewId(R.id.editor_area);
        // The picker reports back here: selecting and clearing are routed through colorMode, and
        // showing or hiding needs no action.
        picker.setListener(new ColorPicker.ColorPickerListner() {
            
            @Override
            public void onShowColorPicker(ColorPicker colorPickerView) {}
            
            @Override
            public void onHideColorPicker(ColorPicker colorPickerView) {}
            
            @Override
            public void onColorSelected(ColorPicker colorPickerView, int color) {
                updateColor(color);
            }

            @Override
            public void onClearColorSelected(ColorPicker colorPickerView) {
                clearColor();
            }
        });
        
        // font
        CustomSpinner font = (CustomSpinner) findViewById(R.id.btn_font);
        font.addAllItems(Arrays.asList(FONT_NAMES));
        
        // font size
        CustomSpinner font_size = (CustomSpinner) findViewById(R.id.btn_size);
        font_size.addAllItems(Arrays.asList(FONT_SIZES));
        
        picker.setVisibility(View.GONE);

        TextView bold = (TextView) findViewById(R.id.btn_bold);
        // The paint flags make the bold, strike and underline buttons show their own effect in
        // their labels.
        bold.setPaintFlags(bold.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        TextView strike = (TextView) findViewById(R.id.btn_strike);
        strike.setPaintFlags(strike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView underline = (TextView) findViewById(R.id.btn_underline);
        underline.setPaintFlags(underline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Walks the tree depth first and attaches this view as the listener of each matching control.
     * The order of the instanceof tests decides the branch for a view that matches several types.
     * CheckBox and RadioButton are Buttons, so they land in the Button branch and reach onClick. A
     * view matching no test is only logged and gets no listener.
     */
    private void setClickListener(ViewGroup root) {
        int size = root.getChildCount();
        for (int i = 0; i < size; ++i) {
            View child = root.getChildAt(i);
            if (child instanceof CustomSpinner) {
            	Logger.d("CustomSpinner");
                ((CustomSpinner) child).setListener(this);
            } else if (child instanceof Button) {
            	Logger.d("CompoundButton ...");
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
            	Logger.d("ViewGroup");
                setClickListener((ViewGroup) child);
            } else if (child instanceof ColorView) {
            	Logger.d("ColorView");
                child.setOnClickListener(this);
            } else if (child instanceof ImageButton) {
            	Logger.d("ImageButton");
            	child.setOnClickListener(this);
            } else {
            	Logger.d("???");
            }
        }
    }
    
    public void setNativeQuatenixOffice(NativeQuatenixOffice nativeQuatenixOffice) {
        this.nativeQuatenixOffice = nativeQuatenixOffice;
    }
    
    public void setAttachDetachListener(AttachDetachListener listener) {
        this.attachDetachListener = listener;
    }
    
    /**
     * A style whose valid flag is false leaves every control as it was. setChecked does not fire
     * click listeners, so mirroring the state here sends nothing back to the engine.
     */
    public void updateStatus(CellStyleEvent newStyle) {
    	if (newStyle.getValid()) {
    		
    		setChecked(R.id.btn_bold, newStyle.getBold());
    		setChecked(R.id.btn_italic, newStyle.getItalic());
    		setChecked(R.id.btn_underline, newStyle.getUnderline());
    		setChecked(R.id.btn_strike, newStyle.getStrike());
    		
            // The code order matches the radio ids: 1 is left, 3 is center and 2 is right, the
            // same codes onClick sends. For example, a value of 3 checks the center button, and a
            // value none of them matches, such as 0, clears the group.
            setRadioGroupChecked(R.id.cell_align_horizontal, new int[] { 1, 3, 2 }, new int[] { 
            		R.id.btn_cell_align_left, R.id.btn_cell_align_center, R.id.btn_cell_align_right
            }, newStyle.getHorizontalAlign());
            
            // The vertical codes 0, 1 and 3 map to top, middle and bottom, matching what onClick
            // sends.
            setRadioGroupChecked(R.id.cell_align_vertical, new int[] { 0, 1, 3 }, new int[] {
                    R.id.btn_cell_align_top, R.id.btn_cell_align_middle, R.id.btn_cell_align_bottom
            }, newStyle.getVerticalAlign());
            
            IColorView bg = (IColorView) findViewById(R.id.btn_background);
            // Each swatch changes only when its own valid flag is set; otherwise it keeps the
            // color it showed before.
            if (newStyle.getCellColorValid()) {
                bg.setColor(newStyle.getCellColor());
            }
            IColorView fontColor = (IColorView) findViewById(R.id.btn_font_color);
            if (newStyle.getFontColorValid()) {
                fontColor.setColor(newStyle.getFontColor());
            }
            
            int fontSize = newStyle.getFontSize();
            // A size of 0 or less leaves the spinner alone; a positive size is selected and also
            // added to the spinner's list.
            if (fontSize > 0) {
                CustomSpinner size = (CustomSpinner) findViewById(R.id.btn_size);
                size.setCurrentSelected(String.valueOf(fontSize));
                size.addItem(String.valueOf(fontSize));
            }
            
            String fontName = newStyle.getFontName();
            // A null or empty name keeps the previous font selection.
            if (fontName != null && !fontName.equals("")) {
                CustomSpinner font = (CustomSpinner) findViewById(R.id.btn_font);
                font.setCurrentSelected(fontName);
                font.addItem(fontName);
            }
    	}
    }
    
    private void setChecked(int viewId, boolean checked) {
        CompoundButton view = (CompoundButton) findViewById(viewId);
        view.setChecked(checked);
    }
    
    /**
     * Checks the first radio button whose code in values equals currentValue. values and radioIds
     * are parallel arrays of the same length.
     */
    private void setRadioGroupChecked(int groupId, int[] values, int[] radioIds, int currentValue) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == currentValue) {
                setChecked(radioIds[i], true);
                return;
            }
        }
        
        ((RadioGroup) findViewById(groupId)).clearCheck();
    }
    
    /**
     * Applies a picked color to whichever swatch colorMode names. It sends code 5 for text or 6
     * for background, with the color and a flag of 1, and then repaints that swatch. colorMode
     * must have been set by onClick first.
     */
    private void updateColor(int color) {
        int changeType = 0;
        int colorViewId = 0;

		if (colorMode == COLOR_MODE_TEXT) {
			changeType = 5;
			colorViewId = R.id.btn_font_color;
		} else if (colorMode == COLOR_MODE_BG) {
			changeType = 6;
			colorViewId = R.id.btn_background;
		}
		
		nativeQuatenixOffice.changeSelectedStyle(changeType, color, 1);
		IColorView v = (IColorView) findViewById(colorViewId);
		v.setColor(color);
    }
    
    /**
     * Uses the same routing as updateColor, but sends 0 for both the color and the flag, and
     * returns the swatch to its unset state.
     */
    private void clearColor() {
        int changeType = 0;
        int colorViewId = 0;

        if (colorMode == COLOR_MODE_TEXT) {
            changeType = 5;
            colorViewId = R.id.btn_font_color;
        } else if (colorMode == COLOR_MODE_BG) {
            changeType = 6;
            colorViewId = R.id.btn_background;
        }
        
        nativeQuatenixOffice.changeSelectedStyle(changeType, 0, 0);
        IColorView v = (IColorView) findViewById(colorViewId);
        v.resetColor();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Removing this view from its parent detaches it, which runs onDetachedFromWindow and
            // the detach listener.
            case R.id.btn_complate: {
                ((ViewGroup) getParent()).removeView(this);
            } break;

            case R.id.btn_bold: {
                // CompoundButton toggles itself before calling its click listener, so isChecked
                // already holds the new state. Bold and italic send 1 for on and 0 for off.
                int value = ((CheckBox) view).isChecked() ? 1 : 0;
                nativeQuatenixOffice.changeSelectedStyle(1, value, 0);
            } break;
            case R.id.btn_italic: {
                int value = ((CheckBox) view).isChecked() ? 1 : 0;
                nativeQuatenixOffice.changeSelectedStyle(2, value, 0);
            } break;
            case R.id.btn_underline: {
                // Underline and strike use the opposite encoding: a checked box sends 0 and an
                // unchecked box sends 17.
                int value = ((CheckBox) view).isChecked() ? 0 : 17;
                nativeQuatenixOffice.changeSelectedStyle(3, value, 0);
            } break;
            case R.id.btn_strike: {
                int value = ((CheckBox) view).isChecked() ? 0 : 17;
                nativeQuatenixOffice.changeSelectedStyle(4, value, 0);
            } break;
            
            case R.id.btn_font_color:
            // The swatch and its label both open the shared picker. colorMode is set first so that
            // updateColor and clearColor know which swatch to change.
            case R.id.btn_font_color_label: {
            	colorMode = COLOR_MODE_TEXT;
                ColorPicker picker = (ColorPicker) findViewById(R.id.cell_color_picker);
                picker.showColorPicker();
            } break;
            
            case R.id.btn_background:
            case R.id.btn_background_label: {
            	colorMode = COLOR_MODE_BG;
                ColorPicker picker = (ColorPicker) findViewById(R.id.cell_color_picker);
                picker.showColorPicker();
            } break;
                
            // These alignment codes must stay in step with the arrays in updateStatus.
            case R.id.btn_cell_align_left: {
                nativeQuatenixOffice.changeSelectedStyle(8, 1, 0);
            } break;
            case R.id.btn_cell_align_center: {
                nativeQuatenixOffice.changeSelectedStyle(8, 3, 0);
            } break;
            case R.id.btn_cell_align_right: {
                nativeQuatenixOffice.changeSelectedStyle(8, 2, 0);
            } break;
            
            case R.id.btn_cell_align_top: {
                nativeQuatenixOffice.changeSelectedStyle(9, 0, 0);
            } break;
            case R.id.btn_cell_align_middle: {
                nativeQuatenixOffice.changeSelectedStyle(9, 1, 0);
            } break;
            case R.id.btn_cell_align_bottom: {
                nativeQuatenixOffice.changeSelectedStyle(9, 3, 0);
            } break;
            
        }
    }

    /**
     * Font names are passed through unchanged. A size string that is not a number, or is not above
     * 0, is dropped; for example, "12" sends code 7 with 12 and a flag of 1.
     */
    @Override
    public void onSpnnerClicked(CustomSpinner spinner, String str) {
        switch (spinner.getId()) {
            case R.id.btn_font: {
                nativeQuatenixOffice.changeSelectedFontName(str);
            } break;
            
            case R.id.btn_size: {
                try {
                    int size = Integer.parseInt(str);
                    if (size > 0) {
                        nativeQuatenixOffice.changeSelectedStyle(7, size, 1);
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            } break;
            
        }
    }
    
    /**
     * init runs on every attach, before the attach listener is told, so the listeners and spinner
     * items are set up each time the panel is added.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
        if (attachDetachListener != null) {
            attachDetachListener.onAttach(this);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachDetachListener != null) {
            attachDetachListener.onDetach(this);
        }
    }
    
    /**
     * Lets the owner learn when the panel enters or leaves the window, including when the
     * completion button removes it.
     */
    public interface AttachDetachListener {
        void onAttach(CellStyleEditor view);
        void onDetach(CellStyleEditor view);
        
    }

}
