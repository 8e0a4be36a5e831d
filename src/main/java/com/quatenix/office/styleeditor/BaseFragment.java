/*
 * Style-editor fragments inherit no-op update hooks from this base, plus a lookup of the hosting
 * activity as a StyleManager.
 */
package com.quatenix.office.styleeditor;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	protected final StyleManager getStyleManager() {
		Activity activity = getActivity();

		if ( activity instanceof StyleManager )
			return (StyleManager)activity;

		// A detached fragment has a null activity, which also fails the instanceof test, so
		// callers get null in that case too.
		return null;
	}

	public void updateState(Object state) {
	}

	public void updateSelfStyleValue(int styleType, int index, int value) {
	}

	public void updateSelfStyleValue(int styleType, String str) {
	}

}
