/*
 * A confirmation popup on the confirm_popup_window layout, with apply and cancel buttons and an
 * optional content view. Positioning and dismissal come from AbstractPopupWindow.
 */
package com.quatenix.office.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.quatenix.office.R;

public class ConfirmPopupWindow extends AbstractPopupWindow {
    public ConfirmPopupWindow(Activity activity) {
        super(activity, R.layout.confirm_popup_window);
        addCancelEventListener(R.id.btn_cancel);
        addApplyEventListener(R.id.btn_apply);
    }

    /**
     * Each non-null call adds one more child to content_layout. A null call hides the content area
     * but leaves earlier children in place.
     */
    public void setView(View v) {
        if (v != null) {
            rootView.findViewById(R.id.content_area).setVisibility(View.VISIBLE);
            FrameLayout contentLayout = (FrameLayout) rootView.findViewById(R.id.content_layout);
            contentLayout.addView(v);
        } else {
            rootView.findViewById(R.id.content_area).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the button handlers set in the constructor. Apply then no longer dismisses by
     * itself, so applyListener must call dismiss on its dialog argument to close the popup. Cancel
     * dismisses by itself only when cancelListener is null.
     */
    public void setOnClickListener(final DialogInterface.OnClickListener applyListener,
                                   final DialogInterface.OnClickListener cancelListener) {
        // Handed to both listeners; its dismiss and cancel both close this popup.
        final DialogInterface dialog = new DialogInterface() {
            @Override
            public void dismiss() {
                ConfirmPopupWindow.this.dismiss();
            }

            @Override
            public void cancel() {
                ConfirmPopupWindow.this.dismiss();
            }
        };

        View btnApply = rootView.findViewById(R.id.btn_apply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applyListener != null) {
                    // which is always 0 for both buttons, so a listener shared between them cannot
                    // tell them apart by that argument.
                    applyListener.onClick(dialog, 0);
                }
            }
        });

        View btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, 0);
                } else {
                    dismiss();
                }
            }
        });
    }
}
