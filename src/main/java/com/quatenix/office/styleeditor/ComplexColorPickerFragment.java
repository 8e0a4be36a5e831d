/*
 * Shows a color palette with swatches for the initial color and the color currently being
 * previewed. Each palette selection logs a click event chosen by the edit context and pushes the
 * color to the target fragment right away. Tapping the old-color swatch reverts both the preview
 * and the target to the initial color. The close button logs an event and asks the parent fragment
 * to go back. When the fragment pauses or its view is destroyed, the last palette selection is
 * added to the target's color history.
 */
package com.quatenix.office.styleeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenix.office.ColorView;
import com.quatenix.office.R;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.style.Styles;
import com.quatenix.office.utils.ColorPaletteView;
import com.quatenix.office.utils.Util;

public class ComplexColorPickerFragment extends BaseFragment {

	/**
	 * Argument keys; KEY_STYLE_CONTEXT holds a style-type constant that is compared against the
	 * Styles.ChangeSelectedStyleType_* values.
	 */
	public static final String KEY_INITIAL_COLOR_SETTED = "initialColorSetted";
	public static final String KEY_INITIAL_COLOR = "initialColor";
	public static final String KEY_STYLE_CONTEXT = "fontColor";

	private int initialColor;
	private boolean initialColorSetted;
	private int selectedColor;
	/**
	 * True once a palette selection has happened since the view was created; it gates the
	 * color-history update.
	 */
	private boolean selectedColorValid;
	private int editContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.style_editor_color_complex,
				container, false);

		// Arguments must be present; missing keys fall back to 0 or false, so an unset initial
		// color reads as 0.
		Bundle args = getArguments();
		initialColor = args.getInt(KEY_INITIAL_COLOR, 0);
		initialColorSetted = args.getBoolean(KEY_INITIAL_COLOR_SETTED, false);
		editContext = args.getInt(KEY_STYLE_CONTEXT, 0);

		// Without an initial color, the old swatch keeps its layout default.
		if( initialColorSetted )
		{
			ColorView oldColor = (ColorView)root.findViewById(R.id.style_editor_old_color_view);
			oldColor.setColor(initialColor);
		}

		ColorPaletteView.ColorCallback callback = new ColorPaletteView.ColorCallback() {
			@Override
			public void colorSelected(View v, int color) {

				// The target fragment must be set by whoever opens this picker, and the parent
				// must be a StyleEditorMainFragment, or these casts fail.
				BaseFragment target = (BaseFragment)getTargetFragment();

				StyleEditorMainFragment parent = (StyleEditorMainFragment) getParentFragment();

				// Font color uses one set of event codes, and background and border color share
				// another; any other context logs nothing but still applies the color.
				if (editContext == Styles.ChangeSelectedStyleType_FontColor) {

					NHNService.sendNClicks(parent._nativeQuatenixOffice
							.getDocumentType(), 68, 203, 368);

				} else if (editContext == Styles.ChangeSelectedStyleType_BackgroundColor || editContext == Styles.ChangeSelectedStyleType_BorderColor) {

					NHNService.sendNClicks(parent._nativeQuatenixOffice
							.getDocumentType(), 104, 239, 406);

				}

				// The color goes in the index parameter, with style type -1 and value 1.
				target.updateSelfStyleValue(-1, color, 1);

				// Remembered only so onPause and onDestroyView can record it in the target's color
				// history.
				selectedColor = color;
				selectedColorValid = true;
			}

			@Override
			public void colorChanged(View v, int color) {
				// A color change only updates the preview swatch; the target is not changed until
				// colorSelected runs.
				ColorView newColor = (ColorView)getView().findViewById(R.id.style_editor_new_color_view);
				newColor.setColor(color);
			}

		};

		ColorPaletteView palette = (ColorPaletteView)root.findViewById(R.id.color_palette) ;
		palette.setColorCallback(callback);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverting does not touch selectedColor, so the restored initial color is not
				// added to history.
				if( v.getId() == R.id.style_editor_old_color_view )
				{
					ColorView newColor = (ColorView)getView().findViewById(R.id.style_editor_new_color_view);
					newColor.setColor(initialColor);

					BaseFragment target = (BaseFragment)getTargetFragment();
					target.updateSelfStyleValue(-1, initialColor, 1);
				}
				else if( v.getId() == R.id.close_button )
				{
					StyleEditorMainFragment parent = (StyleEditorMainFragment)getParentFragment();
					if (editContext == Styles.ChangeSelectedStyleType_FontColor){

					NHNService.sendNClicks(parent._nativeQuatenixOffice.getDocumentType(), 67, 202, 367) ;

					}else if (editContext == Styles.ChangeSelectedStyleType_BackgroundColor || editContext == Styles.ChangeSelectedStyleType_BorderColor){


					NHNService.sendNClicks(parent._nativeQuatenixOffice.getDocumentType(), 103, 238, 405) ;

					}
					parent.onBackPressed();
				}
			}
		};

		// The new swatch and the root match no branch, so clicks on them do nothing; on the root,
		// the listener makes it clickable, which keeps taps from falling through to views beneath.
		root.findViewById(R.id.style_editor_new_color_view).setOnClickListener(listener);
		root.findViewById(R.id.style_editor_old_color_view).setOnClickListener(listener);
		root.findViewById(R.id.close_button).setOnClickListener(listener);

		root.setOnClickListener(listener);

		// Reset on every view creation so a color chosen under an earlier view is not recorded
		// again.
		selectedColor = 0;
		selectedColorValid = false;

		Util.disableMultiTouchViews((ViewGroup)root);
		return root;
	}

	@Override
	public void onPause() {
		if( selectedColorValid )
		{
			// The target must be a SimpleColorPickerFragment here, which is narrower than the
			// BaseFragment cast used when applying colors.
			SimpleColorPickerFragment frag = (SimpleColorPickerFragment)getTargetFragment();
			frag.addColorHistory(selectedColor);
		}

		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if( selectedColorValid )
		{
			SimpleColorPickerFragment frag = (SimpleColorPickerFragment)getTargetFragment();
			frag.addColorHistory(selectedColor);
		}

		super.onDestroyView();
	}
}
