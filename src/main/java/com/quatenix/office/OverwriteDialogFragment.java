/*
 * Asks the user to confirm overwriting an existing file. Cancel closes the dialog and, when the
 * host activity implements SaveApi, finishes that activity. Apply saves over the path in the
 * filepath argument through a FileSaveDialog target fragment or, when the target is not a
 * FileSaveDialog, asks a SaveApi host to overwrite in the cloud; then it closes.
 */
package com.quatenix.office;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatenix.office.gcs.SaveApi;

public class OverwriteDialogFragment extends DialogFragment {

    private Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(getActivity(), R.style.AppThemeDialog);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A dim amount of zero leaves whatever is behind the dialog undimmed.
        params.dimAmount=0.0f;

        dialog.setContentView(R.layout.confirm_popup_window2);

        ((TextView)dialog.findViewById(R.id.title)).setText(R.string.information);
        dialog.findViewById(R.id.content_area).setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup frame = (ViewGroup) dialog.findViewById(R.id.content_layout);
        // Inflated against frame to get its layout params, but not attached until addView.
        TextView middle = (TextView) inflater.inflate(R.layout.confirm_popup_window2_message, frame, false);
        middle.setText(R.string.message_confirm_overwrite);
        frame.addView(middle);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if( getActivity() instanceof SaveApi ) {
                    SaveApi saveApi = (SaveApi)getActivity();
                    saveApi.finishActivity();
                }
            }
        });

        dialog.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getTargetFragment() instanceof FileSaveDialog) {
                    FileSaveDialog saveDlg = (FileSaveDialog) getTargetFragment();
                    // The caller must supply a filepath argument; with no arguments set, bundle is
                    // null and the next line throws.
                    Bundle bundle = getArguments();
                    String path = bundle.getString("filepath");
                    saveDlg.saveOverwrite(path);
                } else {
                    if( getActivity() instanceof SaveApi ) {
                        SaveApi saveApi = (SaveApi) getActivity();
                        saveApi.saveOverwriteCloud();
                    }
                }
                // Dismissed after the save call, whereas cancel dismisses before finishing the
                // activity.
                dismiss();
            }
        });

        return dialog;
    }
}
