/*
 * Form helpers that return null intents and an empty server name, so callers must handle both.
 */
package com.quatenix.office.nform;

import android.content.Context;
import android.content.Intent;

public class FormUtil {

	public static Intent createFormOpenIntent(Context parent, Intent requestIntent) {
		return null;
	}

	public static String getFormServerName() {
		return "";
	}

	public static Intent createNewFormIntent(Context parent) {
		return null;
	}
}
