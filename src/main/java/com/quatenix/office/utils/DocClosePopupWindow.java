/*
 * Shows a message and up to three buttons in an AbstractPopupWindow built from the three-button
 * layout. The message can be set from a string resource or from text. Each button found in the
 * layout gets a title and a handler; the handler calls the matching listener with a null dialog
 * and 0, then dismisses the window.
 */
package com.quatenix.office.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatenix.office.R;

public class DocClosePopupWindow extends AbstractPopupWindow {

	public DocClosePopupWindow(Activity activity) {
		super(activity, R.layout.three_btn_popup_window);
	}

	public void setMessage(int messageId) {
		setMessage(getString(messageId));
	}

	public void setMessage(CharSequence message) {
		TextView textTitle = (TextView)rootView.findViewById(R.id.message);
		textTitle.setText(message);
	}
	
	/**
	 * Each title id goes to setText, so it must be a valid string resource; a button that the
	 * layout does not contain is skipped along with its title and listener.
	 */
	public void setOnClickListener(int firstTitleId, final DialogInterface.OnClickListener firstListener,
			 int secondTitleId, final DialogInterface.OnClickListener seondListener,
			 int thirdTitleId, final DialogInterface.OnClickListener thirdListener) {
		Button firstButton = (Button)rootView.findViewById(R.id.btn_1st);
		
		if (firstButton != null) {
			firstButton.setText(firstTitleId);
			firstButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (firstListener != null) {
						// Every button passes the same null dialog and which value 0, so callers
						// can tell the buttons apart only by which listener runs.
						firstListener.onClick(null, 0);
					}
					// The window is dismissed after the listener runs, even when no listener was
					// given.
					rootWindow.dismiss();
				}
			});
		}
		
		Button secondButton = (Button)rootView.findViewById(R.id.btn_2nd);
		
		if (secondButton != null) {
			secondButton.setText(secondTitleId);
			secondButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (seondListener != null) {
						seondListener.onClick(null, 0);
					}
					rootWindow.dismiss();
				}
			});
		}
		
		Button thirdButton = (Button)rootView.findViewById(R.id.btn_3rd);
		
		if (thirdButton != null) {
			thirdButton.setText(thirdTitleId);
			thirdButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (thirdListener != null) {
						thirdListener.onClick(null, 0);
					}
					rootWindow.dismiss();
				}
			});
		}
	}
}
