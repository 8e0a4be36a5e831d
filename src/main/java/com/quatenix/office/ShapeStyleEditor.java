/*
 * Panel that edits the style of the selected shape: fill and line colors, line width, dash type,
 * vertical text alignment and z-order. Each user action goes straight to the native engine through
 * changeSelectedStyle with a numeric style code. The ShapeStyle held here is mainly read to
 * refresh the controls; only vertical alignment is also written back into it. Controls are wired
 * and refreshed on attach, and refreshed again when the view becomes visible or gets a new style.
 * One shared ColorPicker serves both color buttons, and currColorViewId records which button it is
 * editing.
 */
package com.quatenix.office;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quatenix.office.style.ShapeStyle;
import com.quatenix.office.utils.BackKeyHandleView;
import com.quatenix.office.utils.ColorPicker;
import com.quatenix.office.utils.CustomImageSpinner;
import com.quatenix.office.utils.CustomSpinner;

import java.util.ArrayList;
import java.util.Arrays;

public class ShapeStyleEditor extends LinearLayout implements View.OnClickListener, BackKeyHandleView {
	// native line dash style codes, in the order of LINE_TYPE_IMAGES
	private static final int[] LINE_TYPES = {
		0,
		1,
		7,
		2,
		4,
		3,
		5,
		6, 
	};
	
	private static final int[] LINE_TYPE_IMAGES = {
		R.drawable.form_linelist_01_icon,
		R.drawable.form_linelist_02_icon,
		R.drawable.form_linelist_03_icon,
		R.drawable.form_linelist_04_icon,
		R.drawable.form_linelist_05_icon,
		R.drawable.form_linelist_06_icon,
		R.drawable.form_linelist_07_icon,
		R.drawable.form_linelist_08_icon
	}; 
	
	private ShapeStyle 				shapeStyle;
	private UserSelectionChangeListener changeListener;
	private NativeQuatenixOffice 		nativeQuatenixOffice;
	/**
	 * Id of the color button the picker is editing. showColorSelector sets it and
	 * hideColorSelector resets it to 0; colorSelected and colorCleared send a style only when it
	 * matches one of the two color buttons.
	 */
	private int 					currColorViewId;
	
	public interface UserSelectionChangeListener {
		public void userSelectionChanged(ShapeStyle shapeStyle);
	}	
	
	public ShapeStyleEditor(Context context) {
		super(context);
	}

	public ShapeStyleEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Sets this view as the click handler for the buttons below, fills the width and dash
	 * spinners, and hooks up the color picker. Views are looked up by id, so the layout must
	 * already contain them.
	 */
	private void init() {
 		int[] clickIds = {
			R.id.btn_complate,
			R.id.btn_shape_background,
			R.id.btn_shape_line_color,
			R.id.btn_shape_zorder_front,
			R.id.btn_shape_zorder_back,
			R.id.btn_shape_zorder_front_most,
			R.id.btn_shape_zorder_back_most,
			R.id.btn_v_align_top,
			R.id.btn_v_align_middle,
			R.id.btn_v_align_bottom,
		};
		
		for( int clickId : clickIds ) {
			findViewById(clickId).setOnClickListener(this);	
		}	
		
		initSpinner(R.id.btn_shape_line_width,
				new String[] {"0.5", "0.75", "1", "1.5", "2", "3", "5", "9"},
				new CustomSpinner.SpinnerClickListener() {

					@Override
					public void onSpnnerClicked(CustomSpinner spnner,  String clickedItem) {
						int shapeLineWidht = -1;
						try {
							float shapeLineWidth_f = Float.parseFloat( clickedItem );
							// Width is sent in hundredths: "1.5" gives 150 and "0.75" gives 75,
							// while text that fails to parse sends -1.
							shapeLineWidht = (int)( shapeLineWidth_f * 100 ); 
						} catch( NumberFormatException ex ) {				
						}					
						// 13: line width style code
						nativeQuatenixOffice.changeSelectedStyle(13, shapeLineWidht, 1);
						
					} 
			
		});
		
		CustomImageSpinner lineStyle = (CustomImageSpinner)findViewById(R.id.btn_shape_line_type);
		lineStyle.setListener(new CustomImageSpinner.SpinnerClickListener() {

			@Override
			public void onSpnnerClicked(CustomImageSpinner spnner, int clickedItem) {
				
				// 14: line dash type style code
				nativeQuatenixOffice.changeSelectedStyle(14, clickedItem, 1);
				
			}
			
		});
		
		// Each dash code is added together with the icon at the matching index.
		for( int lineStyleId = 0; lineStyleId < LINE_TYPES.length; lineStyleId ++ )
		lineStyle.addItem(LINE_TYPES[lineStyleId], LINE_TYPE_IMAGES[lineStyleId]);
		
		ColorPicker colorPicker = (ColorPicker) findViewById(R.id.color_picker);
		colorPicker.setOtherViewId(R.id.shape_style_editor_main);
		colorPicker.setListener(new ColorListener());
		
	}
	

	private void initSpinner(int viewId, String[] items, CustomSpinner.SpinnerClickListener listener) {
		CustomSpinner spinner = (CustomSpinner) findViewById(viewId);
		spinner.setListener(listener);
		spinner.setItems(new ArrayList<String>(Arrays.asList(items)));

	}	
	
	public ShapeStyle getShapeStyle() {
		return shapeStyle;
	}
	
	/**
	 * Refreshes the controls at once only when visible; a hidden editor is refreshed by
	 * dispatchVisibilityChanged when it is shown.
	 */
	public void setShapeStyle(ShapeStyle shapeStyle) {
		this.shapeStyle = shapeStyle;
		if( this.getVisibility() == View.VISIBLE ) {
			updateUI();
		}
	}	

	public UserSelectionChangeListener getChandeListener() {
		return changeListener;
	}
	
	public void setUserSelectionChangeListener(UserSelectionChangeListener changeListener) {
		this.changeListener = changeListener;
	}
	
	public void setNativeQuatenixOffice(NativeQuatenixOffice nativeQuatenixOffice) {
		this.nativeQuatenixOffice = nativeQuatenixOffice;
	}
	
	/**
	 * Passes the current style, which may be null, to the registered listener if there is one.
	 */
	public void fireUserSelectionChanged() {
		if( changeListener != null ) {
			changeListener.userSelectionChanged(shapeStyle);
		}
	}
	
	@Override
	protected void dispatchVisibilityChanged(View changedView, int visibility) {
		super.dispatchVisibilityChanged(changedView, visibility);
		if( visibility == View.VISIBLE ) {
			updateUI();
		}
	}
	
	/**
	 * Does nothing until a style has been set.
	 */
	private void updateUI() {
		if( shapeStyle != null ) {
			String NONE = getResources().getText(R.string.style_none).toString(); 
			String sizeText = NONE;
			if( shapeStyle.hasLineWidth() ) {
				int size = shapeStyle.getLineWidth();
				// A negative width, like a missing one, leaves the none label in place. Otherwise
				// the raw integer is shown, so 150 becomes "150".
				if( size >= 0 ) {
					sizeText = Integer.toString(size);
				}
				
			}
			((CustomSpinner)findViewById(R.id.btn_shape_line_width)).setCurrentSelected(sizeText);
			
			// The line color swatch is filled only when a width is shown; with no width it is
			// reset even if the style has a line color.
			boolean hasLineColor = ( !sizeText.equals( NONE ) && shapeStyle.hasLineColor() ); 
			
			// Forcing the top byte to 0xFF makes the swatch opaque, so 0x00336699 is shown as
			// 0xFF336699.
			setColor(R.id.btn_shape_background, shapeStyle.hasFillColor(), shapeStyle.getFillColor() | 0xFF000000);
			setColor(R.id.btn_shape_line_color, hasLineColor, shapeStyle.getLineColor() | 0xFF000000);
			
			CustomImageSpinner spinner = (CustomImageSpinner)findViewById(R.id.btn_shape_line_type);
			spinner.setCurrentSelected(shapeStyle.getLineDasheStyle());
			
			// Only codes 0, 1 and 3 check a radio button, and any other code clears the group. A
			// style without alignment leaves the group as it was.
			if( shapeStyle.hasVerticalAlign() ) {
		 		int vAlign = shapeStyle.getVerticalAlign();
				int btnId = 0;
				// vertical align codes: 0 top, 1 middle, 3 bottom
				if( vAlign == 0 ) {
					btnId = R.id.btn_v_align_top;
				} else if( vAlign == 1 ) {
					btnId = R.id.btn_v_align_middle;
					
				} else if( vAlign == 3 ) {
					btnId = R.id.btn_v_align_bottom;
				}
				
				if( btnId != 0 ) {
					RadioButton button = (RadioButton) findViewById(btnId);
					button.setChecked(true);
				} else {
					RadioGroup group = (RadioGroup) findViewById(R.id.shape_align_vertical);
					group.clearCheck();
				}
			}
			
		}
	}
	
	private void setColor(int viewId, boolean set, int color) {
		IColorView colorView = (IColorView) findViewById(viewId);
		if( set ) {
			colorView.setColor(color);
		} else {
			colorView.resetColor();
		}		
	}
	
	/**
	 * Runs init on each attach, then syncs the controls with the current style.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		init();
		updateUI();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch( id ) {
		case R.id.btn_complate:
			tryClose();
			break;
		case R.id.btn_shape_background:
			// -1 is passed when the style has no fill color. This branch, like the line color and
			// alignment cases, needs shapeStyle to have been set.
			int backgroundColor = -1;
			if( shapeStyle.hasFillColor() ) {
				backgroundColor = shapeStyle.getFillColor();
			}
			showColorSelector(v.getId(), backgroundColor);
			break;
		case R.id.btn_shape_line_color:
			int lineColor = -1;
			if( shapeStyle.hasLineColor() ) {
				lineColor = shapeStyle.getLineColor();
			}			
			showColorSelector(v.getId(), lineColor);	
			break;
		// 9: vertical align style code
		case R.id.btn_v_align_top:
			// Alignment is both sent to the engine and stored in shapeStyle, so a later updateUI
			// keeps the chosen button checked.
			nativeQuatenixOffice.changeSelectedStyle(9, 0, 1);
			shapeStyle.setVerticalAlign(true, 0);
			break;
		case R.id.btn_v_align_middle:
			nativeQuatenixOffice.changeSelectedStyle(9, 1, 1);
			shapeStyle.setVerticalAlign(true, 1);
			break;
		case R.id.btn_v_align_bottom:
			nativeQuatenixOffice.changeSelectedStyle(9, 3, 1);
			shapeStyle.setVerticalAlign(true, 3);
			break;
		// 15: z-order style code
		case R.id.btn_shape_zorder_front:
			nativeQuatenixOffice.changeSelectedStyle(15, 1, 1);
			break;
		case R.id.btn_shape_zorder_back:
			nativeQuatenixOffice.changeSelectedStyle(15, 3, 1);
			break;
		case R.id.btn_shape_zorder_front_most:
			nativeQuatenixOffice.changeSelectedStyle(15, 2, 1);
			break;
		case R.id.btn_shape_zorder_back_most:
			nativeQuatenixOffice.changeSelectedStyle(15, 4, 1);
			break;
		default:
			break;				
		}
		
	}
	
	/**
	 * Called after the picker reports a color. It updates the swatch of the button in
	 * currColorViewId and sends code 6 or 12 with flag 1.
	 */
	private void colorSelected(int baseColor) {
		ColorView view = (ColorView) findViewById(currColorViewId);
		view.setColor(baseColor);
		// 6: fill color, 12: line color
		if( currColorViewId == R.id.btn_shape_background ) {
			nativeQuatenixOffice.changeSelectedStyle(6, baseColor, 1);
			
		} else if( currColorViewId == R.id.btn_shape_line_color ) {
			nativeQuatenixOffice.changeSelectedStyle(12, baseColor, 1);
			
		}
	}

	
	/**
	 * Clearing sends the same style code with value 0 and flag 0 instead of 1.
	 */
	private void colorCleared() {
		ColorView view = (ColorView) findViewById(currColorViewId);
		view.resetColor();
		
		if( currColorViewId == R.id.btn_shape_background ) {
			nativeQuatenixOffice.changeSelectedStyle(6, 0, 0);
			
		} else if( currColorViewId == R.id.btn_shape_line_color ) {
			nativeQuatenixOffice.changeSelectedStyle(12, 0, 0);
		}
		
	}
	
	/**
	 * Remembers which button opened the picker, so the chosen color goes to the matching style.
	 */
	private void showColorSelector(int colorViewId, int defaultColor) {
		currColorViewId = colorViewId;
		ColorPicker picker = (ColorPicker) findViewById(R.id.color_picker);
		picker.showColorPicker();
	}
	
	private void hideColorSelector() {
		currColorViewId = 0;
		ColorPicker picker = (ColorPicker) findViewById(R.id.color_picker);
		picker.hideColorPicker();
	}
	
	/**
	 * Back and done share this order: a picker in a sub mode first returns to base mode, and a
	 * picker in base mode is hidden. Only when the picker is hidden is the editor removed from its
	 * parent, which must be a ViewGroup.
	 */
	public void tryClose() {
		ColorPicker colorPicker = (ColorPicker) findViewById(R.id.color_picker);
		if( colorPicker.getVisibility() == View.VISIBLE ) {
			if( !colorPicker.isBaseMode() ) {
				colorPicker.setBaseMode();
			} else {
				this.hideColorSelector();
				
			}
		} else {
			((ViewGroup)this.getParent()).removeView(this);
		}		
	}
	
	@Override
	public void backKeyPressed() {
		tryClose();
	}
	
	/**
	 * Forwards picker choices to colorSelected and colorCleared, and ignores show and hide events.
	 */
	private class ColorListener implements ColorPicker.ColorPickerListner {

		@Override
		public void onShowColorPicker(ColorPicker picker) {
		}

		@Override
		public void onHideColorPicker(ColorPicker picker) {
		}

		@Override
		public void onColorSelected(ColorPicker picker, int color) {
			colorSelected(color);
			
		}

		@Override
		public void onClearColorSelected(ColorPicker picker) {
			colorCleared();
		}
		
	}
}
