/*
 * Tracks whether the soft keyboard is showing by comparing the display height with the measured
 * height of a content view on every global layout. A gap larger than a dimension threshold counts
 * as showing. Listeners are told only when the status flips. The constructor registers with the
 * view tree, and dispose unregisters, clears the listeners and drops the view and activity
 * references.
 */
package com.quatenix.office.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.quatenix.office.Logger;
import com.quatenix.office.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardStatusTracker implements ViewTreeObserver.OnGlobalLayoutListener {

	private List<Listener> listeners;
	private View contentsView;
	private Activity activity;
	
	/**
	 * Starts as UNKNOWN, which matches neither computed status, so the first layout always
	 * notifies listeners.
	 */
	private int keyboardStatus;
	private static final int STATUS_UNKNOWN = 0;
	private static final int STATUS_SHOWING = 1;
	private static final int STATUS_HIDDEN = 2;
	
	private int keyboardDetectSize;
	private Point point;
	
	@SuppressLint("NewApi")
	public KeyboardStatusTracker(Activity activityInstance, int contentsViewResourceId) {
		activity = activityInstance;
		// The view must already be in the activity's layout; a null here fails when the layout
		// listener is registered below.
		contentsView = activity.findViewById(contentsViewResourceId);
		listeners = new ArrayList<KeyboardStatusTracker.Listener>();
		keyboardStatus = STATUS_UNKNOWN;
		keyboardDetectSize = activity.getResources().getDimensionPixelSize(R.dimen.keyboard_showing_detect_size);
		contentsView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		point = new Point();
	}
	
	@Override
	public void onGlobalLayout() {
		int contentHeight = contentsView.getMeasuredHeight();
		int rootHeight = getAvailableDisplayHeight();
	
		Logger.d("screen height : %d %d", contentHeight, rootHeight);
		
		// For example a 1920 px display, 1100 px content and a 150 px threshold leave a 820 px
		// gap, so the status is showing.
		int currStatus = ((rootHeight - contentHeight) > keyboardDetectSize) ? STATUS_SHOWING : STATUS_HIDDEN;
		
		if (currStatus != keyboardStatus) {
			boolean showing = (currStatus == STATUS_SHOWING);
			keyboardStatus = currStatus;
			for (Listener l : listeners) {
				l.keyboardStatusChanged(showing);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private int getAvailableDisplayHeight() {
		int height;
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Older platforms only offer the deprecated getHeight; newer ones fill the reused Point to
		// avoid an allocation per layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = display.getHeight();
		}
		else {
			display.getSize(point);
			height = point.y;
		}
		
		return height;
	}
	
	public boolean isKeyboardShowing() {
		return keyboardStatus == STATUS_SHOWING;
	}
	
	public void addListener(Listener listener) {
		// Adding a listener twice is ignored, so each one is notified once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	public void dispose() {
		listeners.clear();
		if (contentsView != null) {
			// The removal method was renamed in later platform versions; the older name is used on
			// those releases.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				contentsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				contentsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		}
		activity = null;
		contentsView = null;
	}
	
	public interface Listener {
		public void keyboardStatusChanged(boolean showing);
	}
}
