/*
 * Provides static logging hooks for app start, document creation, pause, memory trimming and
 * timing. Every hook only writes a debug line, so none of them records anything.
 */
package com.quatenix.office.log;

import android.app.Activity;
import android.content.Context;

import com.quatenix.office.Logger;

public class LoggingManager implements ACEConstants {
	
	public static void appInit(Context context) {
		Logger.d("empty logging impl called");
	}
	
	public static void onCreateDocument(String docType) {
		Logger.d("empty logging impl called");
	}
	
	public static void onPause(Activity activity) {
		Logger.d("empty logging impl called");
	}

	public static void appTrimMemory(Context context, int level) {
		Logger.d("empty logging impl called");
	}
	
	
	/**
	 * Always returns 0, so every caller gets the same key, and setStartTime and sendTiming ignore
	 * it anyway.
	 */
	public static int getTimeMeasurementKey() {
		return 0;
	}
	
	public static void setStartTime(String screenName, String category, String actionName, int key) {
		Logger.d("empty logging impl called");	
	}
	
	public static void sendTiming(String screen, String category, String action, int key) {
		Logger.d("empty logging impl called");
	}



}
