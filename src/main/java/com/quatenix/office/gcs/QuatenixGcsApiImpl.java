/*
 * Connects the office UI's cloud hooks to GcsServer, which it takes from the application object;
 * that object must be QuatenixOfficeGcsApplication or the casts throw. Both popup items read the
 * document's "resourceno" from MainActivity's additional-info bundle and fetch file info behind a
 * spinner. Sharing view enters view-sharing mode when a share URL exists, while URL sharing opens
 * ShareUrlActivity, checking master status first when a URL exists. viewShareMode and
 * viewShareController are shared by the show-mode methods and by event and result forwarding, and
 * endShowMode clears them only once the controller reports the end.
 */
package com.quatenix.office.gcs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quatenix.office.FileSaveDialog;
import com.quatenix.office.Logger;
import com.quatenix.office.MainActivity;
import com.quatenix.office.R;
import com.quatenix.office.appevent.AppEvent;
import com.quatenix.office.gcs.cloud.CloudDirectorySelectedActivity;
import com.quatenix.office.gcs.cloud.CloudSaveActivity;
import com.quatenix.office.gcs.cloud.DomainSettingActivity;
import com.quatenix.office.gcs.cloud.ShareUrlActivity;
import com.quatenix.office.gcs.server.FileDownloadCallback;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.MasterResponse;
import com.quatenix.office.gcs.server.ResponseUtil;
import com.quatenix.office.gcs.server.fileInfoResponse;
import com.quatenix.office.gcs.viewshare.ViewShareController;
import com.quatenix.office.gcs.viewshare.ViewShareMode;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuatenixGcsApiImpl implements GcsApi {

    public static final int MENU_GROUP_GCS = 4096;
    public static final int MENU_ITEM_SHARE_VIEW = 0x2000;
    /**
     * 4096 is 0x1000, a bit that 0x3000 already contains, so this works out to 0x3000 (12288).
     * MENU_ITEM_SHARE_VIEW (0x2000) carries no group bit.
     */
    public static final int MENU_SHARE_URL = MENU_GROUP_GCS | 0x3000;
    public static final String ERROR_DUPLICATE = "9";

    /**
     * Set by a successful share-view menu action or by beginShowMode. It is reset, together with
     * viewShareController, only inside endShowMode's completion runnable.
     */
    private boolean viewShareMode = false;
    /**
     * Null outside show mode. While it is null, handleAppEvent and handleActivityResult pass
     * nothing on, and endShowMode returns at once.
     */
    private ViewShareController viewShareController;

    public void initView(Activity activity) {
    }

    /**
     * The menu must hold both items: Menu.findItem returns null for an absent id, and setTitle on
     * that null would throw.
     */
    public void preparePopupMenu(Activity activity, Menu menu) {
        menu.findItem(R.id.menu_item_share_view).setTitle(R.string.begin_announced);
        menu.findItem(R.id.menu_share_url).setTitle(R.string.url_share);
    }

    /**
     * Returns true for both sharing items even though their work finishes later in server
     * callbacks, and false for any other id. activity must be a MainActivity for either item,
     * since both branches cast it.
     */
    public boolean menuItemClicked(final Activity activity, int itemId, Object arg) {
        if (itemId == R.id.menu_item_share_view) {
            final MainActivity m = (MainActivity) activity;
            Bundle bundle = m.getAdditionalInfoBundle();
            // A null bundle means the document has no cloud record yet, so the user is told to
            // upload first and the click still counts as handled.
            if (bundle == null) {
                MessagePopupWindow popupWindow = new MessagePopupWindow(m);
                popupWindow.setTitle(R.string.information);
                popupWindow.setMessage(R.string.available_later_uploaded_to_the_cloud_);
                popupWindow.show();
                return true;
            }

            // resourceno can be of any type and is turned into text. When it is absent, fileId
            // stays null and is still sent to getFileInfo.
            Object resno = bundle.get("resourceno");
            String fileId = null;
            if (resno != null) {
                fileId = resno.toString();
            }
            QuatenixOfficeGcsApplication application = (QuatenixOfficeGcsApplication) activity.getApplication();
            GcsServer gcsServer = application.getGcsServer();
            String message = m.getResources().getString(R.string.message_wait);
            final ProgressDialog progressDlg = com.quatenix.office.utils.Util.createSimpleSpinnerProgressDialog(m, message);
            progressDlg.show();

            // The spinner stays up until this callback, and each path through onResponse and
            // onFailure dismisses it.
            gcsServer.getFileInfo(fileId, new Callback<fileInfoResponse>() {

                @Override
                public void onResponse(Call<fileInfoResponse> call, Response<fileInfoResponse> response) {
                    // Success needs a non-null body with its success flag set. A missing body,
                    // which Retrofit gives for an error status, and a false flag both lead to the
                    // msg_info_fail popup.
                    boolean success = false;
                    if (response.body() != null) {
                        success = response.body().success;
                    }
                    if (success) {
                        fileInfoResponse.Data data = response.body().data;
                        String shareUrl = data.getShareUrl();
                        if (shareUrl != null) {
                            // A share URL is required for sharing. The flag and a fresh controller
                            // are set before MainActivity starts the mode, replacing any earlier
                            // controller.
                            viewShareMode = true;
                            viewShareController = new ViewShareController(activity);
                            m.startViewSharingMode(1, 0, 0);
                        } else {
                            MessagePopupWindow popupWindow = new MessagePopupWindow(m);
                            popupWindow.setTitle(R.string.information);
                            popupWindow.setMessage(R.string.you_must_create_a_shared_URL);
                            popupWindow.show();
                        }
                    } else {
                        showMessagePopup(activity, R.string.msg_info_fail);
                    }

                    progressDlg.dismiss();
                }

                @Override
                public void onFailure(Call<fileInfoResponse> call, Throwable throwable) {
                    progressDlg.dismiss();
                    showMessagePopup(activity, R.string.msg_info_fail);
                    Logger.d("exception : %s", throwable);
                }
            });
            return true;
        } else if (itemId == R.id.menu_share_url) {
            final MainActivity m = (MainActivity) activity;
            Bundle bundle = m.getAdditionalInfoBundle();
            if (bundle == null) {
                MessagePopupWindow popupWindow = new MessagePopupWindow(m);
                popupWindow.setTitle(R.string.information);
                popupWindow.setMessage(R.string.available_later_uploaded_to_the_cloud_);
                popupWindow.show();
                return true;
            }

            Object resno = bundle.get("resourceno");
            String fileId = null;
            if (resno != null) {
                fileId = resno.toString();
            }
            // The intent is built before the requests so the callbacks can add shareUrl and
            // filename to it as results arrive.
            final Intent intent = new Intent(m, ShareUrlActivity.class);
            intent.putExtra("fileId", fileId);
            String message = m.getResources().getString(R.string.message_wait);
            // The dialog is created here but shown only when a server is available.
            final ProgressDialog progressDlg = com.quatenix.office.utils.Util.createSimpleSpinnerProgressDialog(m, message);

            QuatenixOfficeGcsApplication application = (QuatenixOfficeGcsApplication) m.getApplication();
            final GcsServer gcsServer = application.getGcsServer();
            if (gcsServer != null) {
                progressDlg.show();

                gcsServer.getFileInfo(fileId, new Callback<fileInfoResponse>() {

                    @Override
                    public void onResponse(Call<fileInfoResponse> call, Response<fileInfoResponse> response) {
                        // When handleServerResponseError returns true, the response counts as
                        // reported and only the spinner is cleared.
                        if (ResponseUtil.handleServerResponseError(response, activity, R.string.msg_info_fail)) {
                            progressDlg.dismiss();
                            return;
                        }

                        boolean success = false;
                        if (response.body() != null) {
                            success = response.body().success;
                        }
                        if (success) {
                            final fileInfoResponse.Data data = response.body().data;
                            String shareUrl = data.getShareUrl();
                            String filename = data.getName();
                            // Both extras are put even when null, so ShareUrlActivity sees
                            // whichever values the server returned.
                            intent.putExtra("shareUrl", shareUrl);
                            intent.putExtra("filename", filename);
                            if (shareUrl != null) {
                                // With an existing URL, ShareUrlActivity opens only when the check
                                // returns success with data true. A non-master or unsuccessful
                                // check just closes the spinner with no message.
                                gcsServer.checkMaster(shareUrl, new Callback<MasterResponse>() {

                                    @Override
                                    public void onResponse(Call<MasterResponse> call, Response<MasterResponse> response) {
                                        if (ResponseUtil.handleServerResponseError(response, activity, R.string.msg_info_fail)) {
                                            progressDlg.dismiss();
                                            return;
                                        }

                                        if (response.body() != null && response.body().success) {
                                            if(response.body().data == true) { // 마스터이면
                                                m.startActivity(intent);
                                            }
                                        }

                                        progressDlg.dismiss();
                                    }

                                    @Override
                                    public void onFailure(Call<MasterResponse> call, Throwable throwable) {
                                        progressDlg.dismiss();
                                        showMessagePopup(activity, R.string.msg_info_fail);
                                        Logger.d("exception : %s", throwable);
                                    }
                                });
                            } else {
                                // Without a share URL the screen opens directly, skipping the
                                // master check.
                                progressDlg.dismiss();
                                m.startActivity(intent);
                            }
                        } else {
                            progressDlg.dismiss();
                            showMessagePopup(activity, R.string.msg_info_fail);
                        }
                    }

                    @Override
                    public void onFailure(Call<fileInfoResponse> call, Throwable throwable) {
                        progressDlg.dismiss();
                        showMessagePopup(activity, R.string.msg_info_fail);
                        Logger.d("exception : %s", throwable);
                    }
                });
            }
            return true;
        }
        return false;
    }

    public void beginShowMode(Activity activity) {
        // The flag is set before any lookup, so isShowMode reports true while the file-info
        // request is pending and even after it fails.
        this.viewShareMode = true;
        // An existing controller, such as one made by the share-view menu action, is reused rather
        // than replaced.
        if (this.viewShareController == null) {
            this.viewShareController = new ViewShareController(activity);
        }
        Intent i = activity.getIntent();
        // The IDs come from the launching intent's additional info here, not from MainActivity's
        // bundle as in menuItemClicked.
        Bundle bundle = com.quatenix.office.utils.Util.getAdditionalInfo(i);
        String fileId = null;
        String shareUrl = null;
        if (bundle != null) {

            Object resno = bundle.get("resourceno");
            if (resno != null) {
                fileId = resno.toString();
            }

            Object share = bundle.get("shareUrl");
            if (share != null) {
                shareUrl = share.toString();
            }
        }

        // A shareUrl extra starts sharing at once. Otherwise a resourceno triggers a file-info
        // lookup, and sharing starts with the URL it returns. With neither, the controller waits
        // as a participant. Example: additional info holding only resourceno 42 calls
        // getFileInfo("42").
        if (shareUrl != null) {
            this.viewShareController.begin(shareUrl);
        } else if (fileId != null) {
            // The application context must be QuatenixOfficeGcsApplication, or this cast throws.
            QuatenixOfficeGcsApplication application = (QuatenixOfficeGcsApplication) activity.getApplicationContext();
            final GcsServer server = application.getGcsServer();
            server.getFileInfo(fileId, new Callback<fileInfoResponse>() {

                @Override
                public void onResponse(Call<fileInfoResponse> call, Response<fileInfoResponse> response) {
                    if (ResponseUtil.handleServerResponseError(response, activity, R.string.msg_info_fail)) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        if (response.body().success) {
                            fileInfoResponse.Data data = response.body().data;
                            String shareUrl = data.getShareUrl();
                            // If the file has no share URL, nothing starts, yet viewShareMode
                            // stays true until endShowMode.
                            if (shareUrl != null) {
                                viewShareController.begin(shareUrl);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<fileInfoResponse> call, Throwable throwable) {
                    // Only a popup is shown; the mode flag and the controller are kept.
                    showMessagePopup(activity, R.string.msg_info_fail);
                }
            });
        } else {
            viewShareController.begin(ViewShareMode.PARTICIPANT_STAND_BY);
        }
    }

    public void showMessagePopup(Activity activity, int messageId) {
        MessagePopupWindow popupWindow = new MessagePopupWindow(activity);
        popupWindow.setTitle(R.string.information);
        popupWindow.setMessage(messageId);
        popupWindow.show();
    }

    public boolean isShowMode() {
        return viewShareMode;
    }

    public void endShowMode(final Activity activity, final Runnable callback, boolean transition) {
        // Outside show mode the call returns without running callback.
        if (!viewShareMode || viewShareController == null)
            return;

        // Runs the caller's callback first and then clears both fields, so the callback still sees
        // show mode as active.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.run();
                }

                viewShareMode = false;
                viewShareController = null;
            }
        };

        // State is cleared only when the controller invokes r, so isShowMode keeps returning true
        // until then. transition is passed through untouched.
        viewShareController.end(r, transition);
    }

    /**
     * linearLayout must contain all four views with these ids, since each lookup result is cast
     * and used directly.
     */
    public void updateSaveAsActivity(ViewGroup linearLayout) {
        ((RadioButton) linearLayout.findViewById(R.id.btn_load_cloud_quatenix)).setText(R.string.str_menu_cloud);
        ((RadioButton) linearLayout.findViewById(R.id.btn_load_local_quatenix)).setText(R.string.my_documents);
        ((TextView) linearLayout.findViewById(R.id.path_info_menu)).setText(R.string.str_menu_path);
        ((TextView) linearLayout.findViewById(R.id.path_info_quatenix_change_path)).setText(R.string.btn_change);
    }

    /**
     * Adds resource IDs, not text, for the action bar layout, title, close button and confirm
     * label, then returns the same intent it was given.
     */
    public Intent showSelectPathActivity(Intent i) {
        i.putExtra("actionbar_layout", R.layout.actionbar_popup);
        i.putExtra("title_view_id", R.id.actionbar_popup_title);
        i.putExtra("title_text", R.string.str_menu_path);
        i.putExtra("close_button_id", R.id.actionbar_popup_left);
        i.putExtra("select_text", R.string.text_save_confirm);
        return i;
    }

    /**
     * Example: currentPath "/docs" yields an intent for CloudDirectorySelectedActivity with path
     * "/docs" plus the extras added by showSelectPathActivity.
     */
    public Intent showCloudSelectPathActivity(FragmentActivity activity, String currentPath) {
        Intent i = new Intent(activity, CloudDirectorySelectedActivity.class);
        i.putExtra("path", currentPath);
        return showSelectPathActivity(i);
    }

    /**
     * Only the target class changes. The extras and action already on saveIntent go to
     * CloudSaveActivity, and its result returns to activity under requestcode.
     */
    public void save(Intent saveIntent, MainActivity activity, int requestcode) {
        saveIntent.setClass(activity, CloudSaveActivity.class);
        activity.startActivityForResult(saveIntent, requestcode);
    }

    @Override
    public void saveAs(Intent reFileSaveCall, FileSaveDialog fileSaveDlg, int requestcode) {
        // Retargets the intent the same way as save, but starts the activity through fileSaveDlg
        // rather than through its activity.
        reFileSaveCall.setClass(fileSaveDlg.getActivity(), CloudSaveActivity.class);
        fileSaveDlg.startActivityForResult(reFileSaveCall, requestcode);
    }

    @Override
    public void openCloudFile(Activity context, final Bundle extras) {
        // Without a resourceno the call does nothing, not even show a spinner.
        Object resourceno = extras.get("resourceno");
        if (resourceno != null) {
            final String fileId = resourceno.toString();

            // Downloads land in the cache directory under cloud_download_temp.
            final File appDir = new File(context.getCacheDir(), "cloud_download_temp");
            QuatenixOfficeGcsApplication application = (QuatenixOfficeGcsApplication) context.getApplicationContext();
            final GcsServer gcsServer = application.getGcsServer();
            String message = context.getResources().getString(R.string.message_wait);
            final ProgressDialog progressDlg = com.quatenix.office.utils.Util.createSimpleSpinnerProgressDialog(context, message);
            progressDlg.show();

            gcsServer.downloadFileAsync(fileId, appDir, new FileDownloadCallback() {
                @Override
                public void downloadFinished(FileDownloadResult result) {
                    // A nonzero errorCode or a missing file closes the spinner and stops without a
                    // message.
                    if (result.errorCode != 0 || result.localFile == null) {
                        progressDlg.dismiss();
                        return;
                    }

                    progressDlg.dismiss();

                    Intent intent = new Intent(context, com.quatenix.office.MainActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("filepath", result.localFile.getAbsolutePath());
                    // A copy of extras is extended, so the caller's bundle is left unchanged.
                    // Example: resourceno 42 saved as report.docx gives filepath as its absolute
                    // path, href "report.docx", resourceno "42" and cloud "gcs".
                    Bundle bundle = new Bundle(extras);
                    bundle.putString("href", result.localFile.getName());
                    bundle.putString("resourceno", fileId);
                    bundle.putString("cloud", "gcs");
                    intent.putExtra("additionalinfo", bundle);

                    // The intent returned by Util.updateLocalPath is the one started, not the one
                    // built above.
                    intent = com.quatenix.office.utils.Util.updateLocalPath(context, intent);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void handleAppEvent(@NonNull AppEvent event) {
        // Events are dropped while no controller exists.
        if (viewShareController != null) {
            viewShareController.handleAppEvent(event);
        }
    }

    @Override
    public boolean handleActivityResult(@NonNull Activity context, int requestCode, int ret, @Nullable Intent data) {
        // The controller decides whether it consumed the result; with no controller, false is
        // returned.
        if (viewShareController != null) {
            return viewShareController.handleActivityResult(context, requestCode, ret, data);
        }

        return false;
    }

    @Override
    public boolean checkDomain(@NonNull Activity activity) {
        // An invalid domain launches DomainSettingActivity for REQUEST_DOMAIN_INFO and returns
        // false, so the caller learns that setup is pending.
        boolean ret = GcsServer.isDomainValid(activity);
        if (!ret) {
            DomainSettingActivity.startForResult(activity, DomainSettingActivity.REQUEST_DOMAIN_INFO);
        }
        return ret;
    }

}
