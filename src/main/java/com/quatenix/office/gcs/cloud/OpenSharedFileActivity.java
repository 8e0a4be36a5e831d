/*
 * Opens a file from a share link that arrives as a synapoffice URI. The last path segment is taken
 * as the share id, and the server is asked for the share's info. A valid, open share is downloaded
 * into the cache and handed to MainActivity. Otherwise LoginActivity runs first, and a RESULT_OK
 * return starts the download. A spinner stays up through this chain; each failure dismisses it and
 * shows a popup whose dismissal finishes the activity.
 */
package com.quatenix.office.gcs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.PopupWindow;

import com.quatenix.office.Logger;
import com.quatenix.office.MainActivity;
import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.FileDownloadCallback;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.ResponseUtil;
import com.quatenix.office.gcs.server.ShareUrlInfoResponse;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenSharedFileActivity extends AppCompatActivity {
  /**
   * onActivityResult starts the download only when this code and RESULT_OK both match.
   */
  private static final int REQUEST_LOGIN = 1012;

  /**
   * Share id from the URI; set before getShareURLInfo and read again by openSharedFile, including
   * after a login round trip.
   */
  String shareUrl = null;
  /**
   * Share metadata passed to MainActivity as "additionalinfo"; it stays null until the info call
   * succeeds.
   */
  Bundle cloudInfo = null;
  ProgressDialog progressDlg;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transparent);

    progressDlg = Util.createSimpleSpinnerProgressDialog(this,
        getResources().getString(R.string.message_wait));
    progressDlg.show();
    Intent intent = getIntent();
    if (intent == null) {
      showDownloadFailLater();
    }else {
      handleSynapofficeIntent();
    }
  }

  @Override
  protected void onDestroy() {
    // Dismissing here keeps the dialog's window from outliving the activity.
    if (progressDlg.isShowing())
      progressDlg.dismiss();
    super.onDestroy();
  }

  @Override
  public void finish() {
    super.finish();
    // Zero animations keep the exit of this transparent screen invisible.
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled login or any other request code ends in the failure popup, which finishes the
    // activity.
    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
      openSharedFile();
    } else {
      progressDlg.dismiss();
      showMessagePopupWindow(R.string.information, R.string.msg_download_fail);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void handleSynapofficeIntent() {
    Intent i = getIntent();

    if (i != null) {
      Uri data = i.getData();

      if (data != null) {
        String scheme = data.getScheme();

        if (scheme != null && scheme.equals("synapoffice")) {
          String shareUrl = data.getLastPathSegment();
          if (shareUrl != null) {
            this.shareUrl = shareUrl;
            getShareURLInfo();
            return;
          }
        }
      }
    }
    // Reached when the data is missing, the scheme differs, or there is no path segment.
    showDownloadFailLater();
  }

  /**
   * The popup is posted through the root layout view to run 1000 ms later, after onCreate has
   * returned.
   */
  private void showDownloadFailLater() {
    progressDlg.dismiss();
    findViewById(R.id.layout_transparent).postDelayed(new Runnable() {
      @Override
      public void run() {
        showMessagePopupWindow(R.string.information, R.string.msg_download_fail);
      }}, 1000);
  }

  public void openSharedFile() {
    final Activity activity = this;
    // Downloads go to a cloud_temp folder inside the app cache directory.
    File downloadDir = new File(getCacheDir(), "cloud_temp");
    QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplicationContext();
    GcsServer gcsServer = app.getGcsServer();
    gcsServer.downloadSharedFileAsync(shareUrl, downloadDir, new FileDownloadCallback() {
      @Override
      public void downloadFinished(FileDownloadResult downloadResult) {
        progressDlg.dismiss();

        // Only errorCode 0 with a local file counts as success; in any other case the activity
        // stays open until the popup is dismissed.
        if (downloadResult.errorCode == 0 && downloadResult.localFile != null) {
          Intent intent = new Intent(activity, MainActivity.class);
          intent.setAction(Intent.ACTION_VIEW);
          intent.putExtra("filepath", downloadResult.localFile.getAbsolutePath());
          intent.putExtra("additionalinfo", cloudInfo);
          // updateLocalPath may return a different Intent, so quatenixOpenShare is added after the
          // call, on the returned one.
          intent = Util.updateLocalPath(activity, intent);
          intent.putExtra("quatenixOpenShare", true);
          activity.startActivity(intent);
          OpenSharedFileActivity.this.finish();
        } else {
          showMessagePopupWindow(R.string.information, R.string.msg_download_fail);
        }
      }
    });
  }

  private void getShareURLInfo() {
    QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplication();
    GcsServer server = app.getGcsServer();
    if (server == null) {
      return;
    }
    final Activity activity = this;
    server.getShareUrlInfo(shareUrl, new Callback<ShareUrlInfoResponse>() {
      @Override
      public void onResponse(Call<ShareUrlInfoResponse> call, Response<ShareUrlInfoResponse> response) {
        if (response == null || response.body() == null) {
          progressDlg.dismiss();
          showMessagePopupWindow(R.string.information, R.string.msg_download_fail);
          return;
        }
        
        int errorCode = response.body().getErrorCodeInt();
        // A true return means the code was treated as an error, and the download is abandoned.
        if (ResponseUtil.handleServerResponseErrorSimple(errorCode, OpenSharedFileActivity.this)) {
          progressDlg.dismiss();
          showMessagePopupWindow(R.string.information, R.string.msg_download_fail);
          return;
        }

        // A share that is unsuccessful or not in status "VALID" gets the share-removed message
        // instead of the download-fail one.
        if (!response.body().success || !response.body().data.getStatus().equals("VALID")) {
          progressDlg.dismiss();
          showMessagePopupWindow(R.string.information, R.string.msg_share_remove);
          return;
        }

        Logger.d("%s", response.body().data.toString());
        
        cloudInfo = new Bundle();

        cloudInfo.putString("href", response.body().data.getFileName());
        cloudInfo.putString("resourceno", response.body().data.getFileId());
        cloudInfo.putBoolean("allowDownload", response.body().data.getAllowDownload());
        cloudInfo.putBoolean("accessOpen", response.body().data.getAccessOpen());
        cloudInfo.putString("accessType", response.body().data.getAccessType());
        cloudInfo.putString("shareUrl", shareUrl);

        // Open shares skip login; all others go through LoginActivity, whose result returns to
        // onActivityResult.
        if (response.body().data.getAccessOpen()) {
          openSharedFile();
        } else {
          Intent i = new Intent(activity, LoginActivity.class);
          startActivityForResult(i, REQUEST_LOGIN);
        }
      }

      @Override
      public void onFailure(Call<ShareUrlInfoResponse> call, Throwable t) {
        progressDlg.dismiss();
        showMessagePopupWindow(R.string.information, R.string.msg_download_fail);
        Logger.d("exception : %s", t);
      }
    });
  }

  private void showMessagePopupWindow(int titleID, int msgID) {
    String title =  getResources().getString(titleID);
    String msg = getResources().getString(msgID);

    MessagePopupWindow popupWindow = new MessagePopupWindow(this);
    popupWindow.setTitle(title);
    popupWindow.setMessage(msg);
    // Every popup shown here finishes the activity once dismissed, so each message ends the flow.
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        finish();
      }});
    popupWindow.show();
  }
}
