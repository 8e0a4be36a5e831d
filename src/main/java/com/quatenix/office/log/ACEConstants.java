/*
 * Declares the screen, category and action names used as string arguments for timing and usage
 * logging, shared through an interface that LoggingManager implements.
 */
package com.quatenix.office.log;

public interface ACEConstants {
	
	//Screen
	public final static String SCREEN_HOME = "home";
	public final static String SCREEN_WORD = "word";
	public final static String SCREEN_LOADING = "loadingdoc";
	public final static String SCREEN_CELL = "cell";
	public final static String SCREEN_SLIDE = "slide";
	
	//category	
	public final static String CATEGORY_SCREEN = "screen";
	public final static String CATEGORY_DOCUMENT = "document";
	public final static String CATEGORY_SLIDESHOW = "slideshow";
	public final static String CATEGORY_VIEWMODE = "viewmode";
	
	//actions
	public final static String ACTION_OPEN = "open";
	public final static String ACTION_CHANGE = "change";

}
