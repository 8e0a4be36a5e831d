/*
 * Saves a local file to the cloud server once the user has logged in, and returns the saved
 * location to the caller. The upload first fetches user info, then sends the file and turns the
 * reply into a success bundle, an overwrite prompt or an error popup. The launching intent is kept
 * in a field so that an overwrite retry through saveOverwriteCloud can send the same file again.
 * The result is preset to canceled, and only a successful upload changes it.
 */
package com.quatenix.office.gcs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.PopupWindow;

import com.quatenix.office.Logger;
import com.quatenix.office.OverwriteDialogFragment;
import com.quatenix.office.R;
import com.quatenix.office.gcs.SaveApi;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.ResponseUtil;
import com.quatenix.office.gcs.server.ServerResponse;
import com.quatenix.office.gcs.server.UploadResponse;
import com.quatenix.office.gcs.server.UserInfoResponse;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs LoginActivity first, then uploads the file from the "filepath" extra into the "parentId"
 * folder taken from the "additionalinfo" extra. It ends with RESULT_OK and a bundle holding href,
 * resourceno, userId, parentId and cloud ("gcs"), or otherwise with RESULT_CANCELED.
 */
public class CloudSaveActivity extends AppCompatActivity implements SaveApi {
    /**
     * Set in onCreate and reused by onActivityResult and saveOverwriteCloud, so the same extras
     * drive every attempt.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent result = new Intent();
        // Any finish before a successful upload therefore reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED, result);

        intent = getIntent();

        if (intent == null) {
            finish();
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            startActivityForResult(i, REQUEST_LOGIN);
        }
    }

    /**
     * Same value 1012 that CloudFragment uses for its login request.
     */
    private static final int REQUEST_LOGIN = 1012;

    @Override
    protected void onResume() {
        // No content view is set, so transitions are turned off on entry here and on exit in
        // finish.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
            // Only the value "T" means save-as and gives isOverwrite false; any other value, such
            // as "F", gives isOverwrite true.
            boolean isOverwrite = !intent.getStringExtra("issaveas").equals("T");
            upload(intent, isOverwrite);

        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_LOGIN) {
            finish();
        }

        // The base class gets every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void upload(Intent intent, boolean isOverwrite) {
        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplication();
        final GcsServer server = app.getGcsServer();

        final ProgressDialog dialog = Util.createSimpleWaitDialog(this);
        dialog.show();
        // User info is fetched before each upload; uploadImpl runs only when ResponseUtil reports
        // that it did not handle the response.
        server.getUserInfo(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                dialog.dismiss();

                boolean handled = ResponseUtil.handleServerResponseError(response, CloudSaveActivity.this, R.string.msg_save_file_failed);
                if (!handled)
                    uploadImpl(intent, isOverwrite);
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                dialog.dismiss();
                // On a network failure the result stays canceled and the activity finishes once
                // the popup is dismissed.
                showMessageDialog(R.string.msg_save_file_failed, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });

            }
        });
    }


    /**
     * Requires the "filepath" extra and an "additionalinfo" bundle holding "parentId".
     */
    private void uploadImpl(final Intent intent, boolean isOverwrite) {
        String progressMsg = getResources().getString(R.string.message_wait);
        final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(this, progressMsg);
        progressDlg.show();

        String filepath = intent.getStringExtra("filepath");

        Bundle additionalInfo = intent.getBundleExtra("additionalinfo");
        final String parentId = additionalInfo.getString("parentId");

        Logger.d("save file path : %s", filepath);

        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplication();
        final GcsServer server = app.getGcsServer();

        server.upload(filepath, parentId, isOverwrite, new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                progressDlg.dismiss();

                // A missing response or body shows a popup with no dismiss listener, so this path
                // leaves the activity open.
                if (response == null || response.body() == null) {
                    showMessageDialog(R.string.msg_save_file_failed, null);

                } else {
                    UploadResponse res = response.body();

                    int errorCode = res.getErrorCodeInt();
                    boolean handled = ResponseUtil.handleServerResponseErrorSimple(errorCode, CloudSaveActivity.this);
                    if (!handled) {
                        // Success needs both the success flag and the success error code; a true
                        // flag with any other code falls to the branches below.
                        if (res.success && errorCode == ServerResponse.ERROR_CODE_SUCCESS) {
                            Logger.d("upload success: %s", response.body().success);
                            Logger.d("upload success: %s", response.body().data.toString());

                            Bundle info = new Bundle();
                            info.putString("href", response.body().data.getName());
                            info.putString("resourceno", response.body().data.getFileld());
                            // userId comes from the server's cached user info; every shown path
                            // reaches this point only after getUserInfo has been called in upload.
                            info.putString("userId", server.getCachedUserInfo().getUserId());
                            info.putString("parentId", parentId);
                            // the next Save of the document reads it to upload here again
                            info.putString("cloud", "gcs");

                            Intent result = new Intent();
                            result.putExtra("additionalinfo", info);
                            setResult(Activity.RESULT_OK, result);

                            finish();
                        } else if (errorCode == ServerResponse.ERROR_CODE_DUPLICATED_FILE_EXIST) {
                            Logger.d("@@@333");
                            OverwriteDialogFragment frag = new OverwriteDialogFragment();
                            Bundle args = new Bundle();

                            frag.setArguments(args);
                            frag.show(getSupportFragmentManager(), "overwrite");

                        } else {
                            Logger.d("upload exception: %s", response.body().exception);
                            showMessageDialog(R.string.msg_save_file_failed, new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable throwable) {
                progressDlg.dismiss();

                Logger.d("exception : %s", throwable);
                showMessageDialog(R.string.msg_save_file_failed, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * With a null listener, dismissing the popup has no effect on the activity.
     */
    private void showMessageDialog(
            int messageId, PopupWindow.OnDismissListener dismissListener) {
        MessagePopupWindow popupWindow = new MessagePopupWindow(this);
        popupWindow.setTitle(R.string.information);
        popupWindow.setMessage(messageId);
        if (dismissListener != null)
            popupWindow.setOnDismissListener(dismissListener);

        popupWindow.show();
    }

    /**
     * Repeats the whole flow, user info check included, with the same intent and overwrite forced
     * to true.
     */
    @Override
    public void saveOverwriteCloud() {
        upload(intent, true);
    }

    /**
     * Finishes with the current result, which is still canceled unless an upload succeeded.
     */
    @Override
    public void finishActivity() {
        finish();
    }
}
