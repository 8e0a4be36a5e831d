/*
 * Holds one shared int constant, REQUEST_CODE_SAVE_FILE, equal to 1.
 */
package com.quatenix.office;

public class EditorIntents {

	public static final int REQUEST_CODE_SAVE_FILE = 1;

}
