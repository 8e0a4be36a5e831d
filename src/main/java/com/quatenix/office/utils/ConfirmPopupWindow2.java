/*
 * Wraps an Android Dialog built from a fixed layout that holds a title, a content area and apply
 * and cancel buttons. The constructor sets up the window and makes both buttons close the popup
 * until callers replace their listeners. Callers then set the title, a message or a custom view,
 * and the buttons, and finally call show. Every button click goes through setButtonClickEvent,
 * which hands the caller's listener a small DialogInterface whose dismiss closes this wrapper.
 * setMessage and setView share one content container, and each call replaces what the other put
 * there.
 */
package com.quatenix.office.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.quatenix.office.R;

public class ConfirmPopupWindow2 {
    private Dialog dialog;
    private Activity activity;

    public ConfirmPopupWindow2(final Activity activity, boolean showNotification) {
        // The content view must be set before setOnClickListener at the end of this constructor,
        // because the buttons are looked up by id inside it.
        dialog = new Dialog(activity, R.style.AppThemeDialog);

        dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // When showNotification is false, FLAG_FULLSCREEN hides the status bar while the popup is
        // up.
        if (!showNotification) {
            dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        }

        LayoutParams params = dialog.getWindow().getAttributes();
        // A dim amount of zero keeps the screen behind the popup from being darkened.
        params.dimAmount = 0.0f;

        this.activity = activity;
        dialog.setContentView(R.layout.confirm_popup_window2);

        // Default action for both buttons. The DialogInterface it receives maps dismiss to this
        // wrapper's dismiss, so a new popup closes on either button.
        OnClickListener dismiss = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        setOnClickListener(dismiss, dismiss);
    }

    public ConfirmPopupWindow2(final Activity activity) {
        this(activity, true);
    }

    public void setView(View view) {
        // A null view hides the whole content area. Otherwise the content is cleared first, which
        // also removes a message set by setMessage.
        ViewGroup contentWrapper = dialog.findViewById(R.id.content_area);
        ViewGroup content = dialog.findViewById(R.id.content_layout);
        if (view == null) {
            contentWrapper.setVisibility(View.GONE);
        } else {
            content.removeAllViews();
            contentWrapper.setVisibility(View.VISIBLE);
            content.addView(view);
        }
    }

    /**
     * 
     * @param message resourceId
     */
    public void setMessage(int message) {
        // Resolves the string through the dialog's context, then takes the CharSequence path.
        CharSequence msgText = dialog.getContext().getString(message);
        setMessage(msgText);
    }

    public void setMessage(CharSequence message) {
        ViewGroup contentWrapper = dialog.findViewById(R.id.content_area);
        ViewGroup content = dialog.findViewById(R.id.content_layout);

        // If an earlier setMessage call left a message TextView, it is reused. Otherwise anything
        // setView added is cleared and the message layout is inflated. With attachToRoot true,
        // inflate returns content itself, so the lookup on child searches the container.
        TextView messageView = content.findViewById(R.id.message);
        if (messageView == null) {
            content.removeAllViews();
            View child = LayoutInflater.from(activity).inflate(R.layout.confirm_popup_window2_message, content, true);
            messageView = child.findViewById(R.id.message);
        }

        messageView.setText(message);
        // The content area is made visible again even if setView(null) hid it earlier.
        contentWrapper.setVisibility(View.VISIBLE);
    }

    public void setTitle(int title) {
        TextView titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);
    }

    public void setTitle(CharSequence title) {
        TextView textTitle = dialog.findViewById(R.id.title);
        textTitle.setText(title);
    }

    public void setOnClickListener(final OnClickListener applyListener, final OnClickListener cancelListener) {
        setApplyButtonClickListener(applyListener);
        setCancelButtonClickListener(cancelListener);
    }

    /**
     * The apply button reports BUTTON_POSITIVE as the which argument. The cancel button below
     * reports BUTTON_NEGATIVE.
     */
    public void setApplyButtonClickListener(final OnClickListener listener) {
        setButtonClickEvent(R.id.btn_apply, DialogInterface.BUTTON_POSITIVE, listener);
    }

    public void setCancelButtonClickListener(final OnClickListener listener) {
        setButtonClickEvent(R.id.btn_cancel, DialogInterface.BUTTON_NEGATIVE, listener);
    }

    /**
     * Each call replaces the button's previous click listener. A null clickListener is not checked
     * here, so the failure shows up only when the button is tapped.
     */
    private void setButtonClickEvent(final int buttonId, final int which, final OnClickListener clickListener) {
        final View btn = dialog.findViewById(buttonId);
        // Adapter passed to the caller's listener. cancel does nothing and dismiss closes this
        // wrapper, so a listener set with setOnDismissListener still runs.
        final DialogInterface dialogInterface = new DialogInterface() {
            @Override
            public void cancel() {
                // 호출하지 않습니다.
            }
            
            @Override
            public void dismiss() {
                ConfirmPopupWindow2.this.dismiss();
            }
        };
        
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(dialogInterface, which);
            }
        };
        
        btn.setOnClickListener(listener);
    }

    public void setApplyButtonMessage(int applyMessage) {
        TextView btn = dialog.findViewById(R.id.btn_apply);
        btn.setText(applyMessage);
    }

    public void setCancelButtonVisibility(boolean show) {
        int visibility;
        if (show) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        // The separator line is toggled along with the cancel button. An id missing from the
        // layout is skipped.
        View cancel = dialog.findViewById(R.id.btn_cancel);
        if (cancel != null) {
            cancel.setVisibility(visibility);
        }
        View sepLine = dialog.findViewById(R.id.sep_line);
        if (sepLine != null) {
            sepLine.setVisibility(visibility);
        }
    }

    public void show() {
        try {
            // Shows nothing when the activity is finishing. Any exception thrown by Dialog.show is
            // swallowed, so the popup may simply not appear.
            if (activity == null || !activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 특정 조건에 따라 창을 유지하면서 버튼을 막는 용도로 사용합니다.
     */
    public void disableButtons() {
        // Buttons are disabled in place. Their listeners and visibility are left as they are, and
        // the window stays open.
        View apply = dialog.findViewById(R.id.btn_apply);
        if (apply != null) {
            apply.setEnabled(false);
        }

        View cancel = dialog.findViewById(R.id.btn_cancel);
        if (cancel != null) {
            cancel.setEnabled(false);
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        // Replaces the Dialog's dismiss listener. It runs for closes from the buttons and from
        // dismiss().
        dialog.setOnDismissListener(listener);
    }
}
