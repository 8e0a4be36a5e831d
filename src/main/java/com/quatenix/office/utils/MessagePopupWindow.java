/*
 * Shows a message with one cancel button in an AbstractPopupWindow. The message is set from a
 * string resource or from text. The constructor registers the cancel button through
 * addCancelEventListener. setOnClickListener sets a new click handler on that button that calls
 * the listener with a null dialog and 0, then dismisses the popup.
 */
package com.quatenix.office.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.quatenix.office.R;

public class MessagePopupWindow extends AbstractPopupWindow {

	public MessagePopupWindow(Activity activity) {
		super(activity, R.layout.message_popup_window);
		
		addCancelEventListener(R.id.btn_cancel);
	}
	
	public void setMessage(int messageId) {
		setMessage(getString(messageId));
	}

	public void setMessage(CharSequence message) {
		TextView textTitle = (TextView)rootView.findViewById(R.id.message);
		textTitle.setText(message);
	}
	
	@Override
	public void setOnClickListener(final DialogInterface.OnClickListener listener) {
    	// The handler dismisses even when the listener is null, so the button always closes the
    	// popup.
    	rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(null, 0);
				}
				dismiss();
			}
		});
	}
}
