/*
 * Hosts StyleEditorMainFragment with a fixed list of number strings and implements StyleManager
 * with empty methods, logging only updateStyle calls. The fragment is added only on first
 * creation, since after a restart the fragment manager restores it. Back presses reach the
 * fragment first.
 */
package com.quatenix.office.styleeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quatenix.office.Logger;
import com.quatenix.office.R;

public class StyleTestActivity extends AppCompatActivity implements StyleManager {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.style_editor_test_activity);

		if (savedInstanceState == null) {
			Fragment f = new StyleEditorMainFragment();
			Bundle args = new Bundle();
			// Passed under textItems; the trailing comma adds no element, so there are seven
			// values.
			args.putStringArray("textItems", new String[] {"10", "11", "12", "13", "14", "15", "16", });
			f.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.place_holder, f)
					.commit();
		}
		findViewById(R.id.place_holder).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
	}


	@Override
	public void requestTextStyle() {
	}

	@Override
	public void requestParaStyle() {
	}

	@Override
	public void requestShapeStyle() {
	}

	@Override
	public void requestStyleData() {
	}

	@Override
	public void updateStyle(int styleType, int value1, int value2) {
		Logger.d("updateStyle requested : %d  %d  %d", styleType, value1, value2);
	}

	@Override
	public void updateFontName(String fontName) {
	}

	@Override
	public void beginEditStyleMode() {
	}

	@Override
	public void endEditStyleMode() {
	}
	
	
	/**
	 * Uses the default behavior when no editor fragment is present or the fragment reports that it
	 * did not handle the press.
	 */
	@Override
	public void onBackPressed() {
		StyleEditorMainFragment frag = (StyleEditorMainFragment)getSupportFragmentManager().findFragmentById(R.id.place_holder);
		if (frag == null || !frag.onBackPressed()) {
			super.onBackPressed();
		}
	}

}
