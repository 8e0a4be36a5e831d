/*
 * Request code constants that identify file manager pick requests for activity results.
 */
package com.quatenix.filemanager;

public class FileManagerIntents
{
	public static final int REQUEST_CODE_PICK_FILE_OR_DIRECTORY = 1;
	public static final int REQUEST_CODE_GET_CONTENT = 2;
}
