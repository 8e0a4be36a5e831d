/*
 * Base for popups built from a layout resource. The constructor inflates the layout into rootView
 * and wraps it in a separate focusable PopupWindow, rootWindow, which is the window that show()
 * displays. Subclasses wire buttons by id with addCancelEventListener or addApplyEventListener
 * after calling super. The apply path calls the listener set through setOnClickListener and then
 * dismisses. show() centres the popup vertically over the editor view, or over the activity's
 * content view when there is no editor, and the Back key closes it.
 */
package com.quatenix.office.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatenix.office.Logger;
import com.quatenix.office.R;

public abstract class AbstractPopupWindow extends PopupWindow {
    protected Activity activity;
    protected View rootView;
    /**
     * The window that show() displays and the Back key dismisses; this object's own PopupWindow
     * state serves as the handle callers hold.
     */
    protected PopupWindow rootWindow;
    /**
     * Called by apply buttons with a null dialog and which 0; it may be null, in which case apply
     * only dismisses.
     */
    protected DialogInterface.OnClickListener listener;
    protected DialogInterface.OnDismissListener dismissListener;

    protected AbstractPopupWindow(Activity activity, int layoutResID) {
        super(activity);
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own layout params are not applied; the
        // WRAP_CONTENT sizes below decide the window size.
        rootView = inflater.inflate(layoutResID, null);

        rootWindow = new PopupWindow(rootView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        rootWindow.setFocusable(true);
        rootWindow.setTouchable(true);
        rootWindow.setOutsideTouchable(true);

        // The content view must be focusable in touch mode to receive key events, which the Back
        // listener below depends on.
        rootWindow.getContentView().setFocusableInTouchMode(true);
        rootWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Back is consumed and dismisses, on both its down and up events; every other
                // key returns false and keeps its normal handling.
                boolean result = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    rootWindow.dismiss();
                    result = true;
                    break;
                }
                return result;
            }
        });
    }

    /**
     * Makes the view with this id dismiss the popup without calling listener; an id not found in
     * the layout is ignored.
     */
    protected void addCancelEventListener(int id) {
        View v = rootView.findViewById(id);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootWindow.dismiss();
                }
            });
        }
    }

    /**
     * Makes the view with this id call listener, if set, and then dismiss. Because the dialog
     * argument is null, the listener must not use it. An id not found in the layout is ignored.
     */
    protected void addApplyEventListener(int id) {
        View v = rootView.findViewById(id);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(null, 0);
                    }
                    rootWindow.dismiss();
                }
            });
        }
    }

    protected CharSequence getString(int id) {
        return activity.getResources().getString(id);
    }

    public void setTitle(int id) {
        setTitle(getString(id));
    }

    /**
     * Requires the inflated layout to hold a TextView with id title.
     */
    public void setTitle(CharSequence titleStr) {
        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(titleStr);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Worked example: container height 1000, popup height 300 and container top 50 give y = (1000
     * - 300) / 2 + 50 = 400, placed at x 0 with Gravity.TOP. measure(0, 0) passes UNSPECIFIED
     * specs, so the popup's natural height is used. Any exception is logged and the popup is not
     * shown.
     */
    public void show() {
        try {
            View rootWindowContainer = getActivityRootContentView();
            int containerRootHeight = rootWindowContainer.getMeasuredHeight();
            rootView.measure(0, 0);
            int myHeight = rootView.getMeasuredHeight();
            int position = (containerRootHeight - myHeight)/2;
            position += rootWindowContainer.getTop();
            rootWindow.showAtLocation(rootWindowContainer, Gravity.TOP, 0, position);
        } catch (Exception e) {
            Logger.d("show error .....");
        }

    }

    /**
     * Prefers the view with id editor and falls back to android.R.id.content.
     */
    private View getActivityRootContentView() {
        View v = activity.findViewById(R.id.editor);
        if (null == v) {
            v = activity.findViewById(android.R.id.content);

        }
        return v;
    }

    /**
     * Closes the displayed rootWindow first and then this window; exceptions are swallowed so
     * callers never see them.
     */
    @Override
    public void dismiss() {
        try {
            rootWindow.dismiss();
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Registered on rootWindow because that is the window show() displays; this object's own
     * dismiss listener is left unset.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        rootWindow.setOnDismissListener(listener);
    }
}
