package com.quatenix.office;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Asks for the document's read and write passwords and hands them to the engine with
 * tryUpdatePassword. Where the document already has a password (arguments "updateReadPassword",
 * "updateWritePassword") the current one is asked for as well. An empty new password leaves that
 * password as it is. The engine answers with a PasswordUpdateResult event, which the activity
 * passes to onUpdatePasswordResult: the dialog closes on success and shows the error otherwise.
 */
public class UpdatePasswordDialog extends DialogFragment {

    private Dialog dialog;
    private View contents;
    private boolean updateReadPassword;
    private boolean updateWritePassword;
    private int docType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            updateReadPassword = args.getBoolean("updateReadPassword", false);
            updateWritePassword = args.getBoolean("updateWritePassword", false);
            docType = args.getInt("docType", 0);
        }

        dialog = new Dialog(getActivity(), R.style.AppThemeDialog);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.0f;

        dialog.setContentView(R.layout.confirm_popup_window2);

        ((TextView) dialog.findViewById(R.id.title)).setText(R.string.update_password_title);
        dialog.findViewById(R.id.content_area).setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup frame = (ViewGroup) dialog.findViewById(R.id.content_layout);
        contents = inflater.inflate(R.layout.update_password, frame, false);
        frame.addView(contents);

        // The current password is asked for only where the document already has one.
        contents.findViewById(R.id.current_read_password).setVisibility(updateReadPassword ? View.VISIBLE : View.GONE);
        contents.findViewById(R.id.current_write_password).setVisibility(updateWritePassword ? View.VISIBLE : View.GONE);
        contents.findViewById(R.id.update_password_error).setVisibility(View.GONE);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialog.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPasswords();
            }
        });

        return dialog;
    }

    private String getInputText(int id) {
        EditText edit = (EditText) contents.findViewById(id);
        return edit.getText().toString();
    }

    private void applyPasswords() {
        NativeQuatenixOffice nativeQuatenixOffice = getNativeQuatenixOffice();
        if (nativeQuatenixOffice == null) {
            dismiss();
            return;
        }

        String currReadPw = updateReadPassword ? getInputText(R.id.current_read_password) : "";
        String newReadPw = getInputText(R.id.new_read_password);
        String currWritePw = updateWritePassword ? getInputText(R.id.current_write_password) : "";
        String newWritePw = getInputText(R.id.new_write_password);

        contents.findViewById(R.id.update_password_error).setVisibility(View.GONE);
        nativeQuatenixOffice.tryUpdatePassword(currReadPw, newReadPw, currWritePw, newWritePw);
    }

    private NativeQuatenixOffice getNativeQuatenixOffice() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getNativeQuatenixOffice();
        }
        return null;
    }

    /**
     * status is the packed result of tryUpdatePassword: the read password's code in the ones digit
     * and the write password's in the tens digit (NativeQuatenixOffice.UPDATE_PASSWROD_*).
     */
    public void onUpdatePasswordResult(int status) {
        int readResult = NativeQuatenixOffice.decodeUpdateReadPasswordResult(status);
        int writeResult = NativeQuatenixOffice.decodeUpdateWritePasswordResult(status);

        boolean readFailed = NativeQuatenixOffice.isUpdatePasswordFailed(readResult);
        boolean writeFailed = NativeQuatenixOffice.isUpdatePasswordFailed(writeResult);

        if (!readFailed && !writeFailed) {
            if (readResult == NativeQuatenixOffice.UPDATE_PASSWROD_SUCCESS
                    || writeResult == NativeQuatenixOffice.UPDATE_PASSWROD_SUCCESS) {
                Toast.makeText(getActivity(), R.string.update_password_success, Toast.LENGTH_SHORT).show();
            }
            dismiss();
            return;
        }

        int message;
        if (readFailed && readResult == NativeQuatenixOffice.UPDATE_PASSWROD_ERROR_INVALID_CURR_PASSWORD) {
            message = R.string.update_password_invalid_read_password;
        } else if (writeFailed && writeResult == NativeQuatenixOffice.UPDATE_PASSWROD_ERROR_INVALID_CURR_PASSWORD) {
            message = R.string.update_password_invalid_write_password;
        } else {
            message = R.string.update_password_failed;
        }

        if (contents != null) {
            TextView error = (TextView) contents.findViewById(R.id.update_password_error);
            error.setText(message);
            error.setVisibility(View.VISIBLE);
        }
    }
}
