/*
 * Lets the user create, view, edit and remove a public share link for one cloud file on the GCS
 * server, and copy or send that link. The launching intent supplies the file id and any existing
 * link token. If a token is given, the server is queried and the screen is filled from the answer.
 * The fields isValid, accessType, allowDownload and accessOpen hold the link state shared by the
 * click listeners, the server callbacks and updateDisplay(). updateDisplay() redraws the screen
 * from that state after each change. On back, the current token, or null after removal, is
 * returned to the caller.
 */
package com.quatenix.office.gcs.cloud;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatenix.filemanager.utils.FmUtil;
import com.quatenix.office.Logger;
import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.ResponseUtil;
import com.quatenix.office.gcs.server.ShareUrlInfoResponse;
import com.quatenix.office.gcs.server.ShareUrlResponse;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareUrlActivity extends AppCompatActivity {

    /**
     * Layout and view ids for the custom action bar, set in onCreate() before the bar is built.
     */
    private int actionbarLayoutRes;
    private int previousButtonId;
    private int titleTextRes;
    private int titleViewId;
    private String fileId;
    private String fileName;
    /**
     * Token part of the share link only; the full link shown, copied and sent is always baseUrl +
     * shareUrl. It is null when no link exists or after removal.
     */
    private String shareUrl;
    /**
     * Server address followed by "/share/", set once in onCreate().
     */
    private String baseUrl;
    /**
     * Sent to the server as the link's access level. It is one of "VIEW", "VIEW_SHARE" or
     * "WRITE_SHARE", or whatever the server reports back.
     */
    private String accessType = "VIEW";
    private boolean allowDownload = false;
    private boolean accessOpen = false;
    /**
     * True while a live link exists. It decides what updateDisplay() shows and whether the
     * create/remove button creates or removes.
     */
    private boolean isValid = false;
    private DateFormat dateFormatter;
    private TextView textUrl;
    private TextView btnSelectShareType;
    private TextView btnCreateOrRemoveUrl;
    private TextView btnCopyUrl;
    private TextView btnSendUrl;
    private TextView btnChangeSetting;
    private TextView postDate;
    private TextView expireDate;
    private CheckBox checkCanDownload;
    private CheckBox checkNonmemberCanView;

    /**
     * Lower-case file extensions for which sharing is offered; isShareEnabledFile() matches
     * against it.
     */
    private static final Set<String> SHARE_ENABLED_EXTS;

    static {
        String[] validExts = {
            "doc", "docx", "hwp", "hml", "hwpml",
            "xls", "xlsx",
            "ppt", "pptx",
            "txt", "pdf",
            "ndoc", "nppt", "nxls"
        };

        // Wrapped as unmodifiable so the shared static set cannot be changed by callers at run
        // time.
        Set<String> exts = new HashSet<>(Arrays.asList(validExts));
        SHARE_ENABLED_EXTS = Collections.unmodifiableSet(exts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_url);

        dateFormatter = FmUtil.getDefaultDateFormatter();

        baseUrl = GcsServer.getServerUrl(this) + "/share/";

        // Without a launching intent there is no file to share, so the screen closes at once.
        Intent data = getIntent();
        if (data == null) {
            finish();
            return;
        }

        actionbarLayoutRes = R.layout.actionbar_popup;
        previousButtonId = R.id.actionbar_popup_left;
        titleTextRes = R.string.share;
        titleViewId = R.id.actionbar_popup_title;

        // Extras read by key: "fileId" is used when creating a link, "shareUrl" is an existing
        // token or null, and "filename" controls which share types are offered.
        fileId = data.getStringExtra("fileId");
        shareUrl = data.getStringExtra("shareUrl");
        fileName = data.getStringExtra("filename");

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        // The custom bar layout must be set before the findViewById calls below, because the back
        // button and title live inside it.
        bar.setCustomView(actionbarLayoutRes);
        bar.setDisplayShowTitleEnabled(false);

        View leftView = findViewById(previousButtonId);
        leftView.setOnClickListener(previousClickListener);

        View titleView = findViewById(titleViewId);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(titleTextRes);
        }

        setActionbarPadding0();

        btnCreateOrRemoveUrl = (TextView)findViewById(R.id.btn_create_or_remove_url);
        btnCreateOrRemoveUrl.setOnClickListener(btnCreateOrRemoveUrlClickListener);

        textUrl = (TextView)findViewById(R.id.text_url);

        btnSelectShareType = (TextView)findViewById(R.id.btn_select_share_type);
        btnSelectShareType.setOnClickListener(btnSelectShareTypeClickListener);
        checkCanDownload = (CheckBox)findViewById(R.id.check_can_download);
        checkCanDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkboxes only update the fields; nothing reaches the server until create
                // or change-setting is pressed.
                allowDownload = isChecked;
            }
        });

        checkNonmemberCanView = (CheckBox)findViewById(R.id.check_nonmember_can_view);
        checkNonmemberCanView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                accessOpen = isChecked;
            }
        });

        btnCopyUrl = (TextView)findViewById(R.id.btn_copy_url);
        btnCopyUrl.setOnClickListener(btnCopyUrlClickListener);

        btnSendUrl = (TextView)findViewById(R.id.btn_send_url);
        btnSendUrl.setOnClickListener(btnSendUrlClickListener);

        btnChangeSetting = (TextView)findViewById(R.id.btn_change_setting);
        btnChangeSetting.setOnClickListener(btnChangeSettingClickListener);

        postDate = (TextView)findViewById(R.id.post_date);

        expireDate = (TextView)findViewById(R.id.expire_date);

        // Runs first with isValid false, so the screen shows the "create" state until any lookup
        // below returns.
        updateDisplay();

        if (shareUrl != null) {
            Logger.d("shareurl : %s", shareUrl);
            // Loads the settings of an existing link asynchronously; updateDisplay() is called
            // again when the answer arrives.
            getShareURLInfo();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the activity contributes no menu entries.
        return true;
    }

    /**
     * Removes the horizontal gap around the custom action bar view so it can span the full width.
     */
    private void setActionbarPadding0() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            if (customView != null) {
                // The custom view's parent is the bar container that holds the content insets and
                // padding.
                View actionbarRoot = (View)customView.getParent();

                try {
                    // Looked up by reflection, so the call works only on containers that have
                    // setContentInsetsAbsolute(int, int). When the method is absent or not
                    // accessible, the exception is ignored and only the padding change below
                    // applies.
                    Method m = actionbarRoot.getClass().getMethod(
                            "setContentInsetsAbsolute", int.class, int.class);
                    m.invoke(actionbarRoot, 0, 0);
                } catch (NoSuchMethodException ignore) {
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException ignore) {
                }

                int topPadding = actionbarRoot.getPaddingTop();
                int bottomPadding = actionbarRoot.getPaddingBottom();
                // Zeroes left and right padding but keeps top and bottom.
                actionbarRoot.setPadding(0, topPadding, 0, bottomPadding);
            }
        }
    }

    /**
     * Offers the share types in a popup anchored to the type button. Choosing one only sets
     * accessType locally; it is sent later by create or change-setting.
     */
    private void showShareType() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1);

        adapter.add(getResources().getString(R.string.common_share));
        adapter.add(getResources().getString(R.string.view_share));

        // Write sharing is not offered for PDF files, or when fileName is null. For example,
        // "a.pdf" gets two entries and "a.docx" gets three.
        if (fileName != null && !Util.getFileExtention(fileName).toLowerCase().equals("pdf")) {
            adapter.add(getResources().getString(R.string.write_share));
        }

        final ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAdapter(adapter);
        popup.setAnchorView(btnSelectShareType);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    String shareTypeLabel = (String) parent.getItemAtPosition(position);
                    btnSelectShareType.setText(shareTypeLabel);

                    // The choice is found by comparing the chosen label with the localized strings
                    // rather than by position, because the list has two or three entries depending
                    // on the file.
                    if (shareTypeLabel.equals(getResources().getString(R.string.common_share))) {
                        accessType = "VIEW";
                        btnSelectShareType.setTag(accessType);
                    } else if (shareTypeLabel.equals(getResources().getString(R.string.view_share))) {
                        accessType = "VIEW_SHARE";
                        btnSelectShareType.setTag(accessType);
                    } else if (shareTypeLabel.equals(getResources().getString(R.string.write_share))) {
                        accessType = "WRITE_SHARE";
                        btnSelectShareType.setTag(accessType);
                    }
                }

                // Dismissed whatever the position, so the popup always closes after a tap.
                popup.dismiss();
            }
        });
        popup.show();
    }

    View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the current token back to the caller. After a removal this is null, which
            // tells the caller the link is gone.
            Intent result = new Intent();
            result.putExtra("shareUrl", shareUrl);
            setResult(RESULT_OK, result);
            finish();
        }
    };

    View.OnClickListener btnCreateOrRemoveUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One button toggles the link. Without a valid link it creates one; otherwise it
            // removes the current one. Its label is set by updateDisplay() from
            // isValid.
            if (!isValid) {
                Logger.d("fileid: %s, accessType: %s, download: %s, view: %s ",
                        fileId, accessType, allowDownload, accessOpen);
                createShareUrl();
            }
            else {
                removeShareURL();
            }
        }
    };

    View.OnClickListener btnSelectShareTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showShareType();
        }
    };

    View.OnClickListener btnCopyUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shareUrl != null)
                copyUrl();
        }
    };

    View.OnClickListener btnSendUrlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shareUrl != null) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares the full link as plain text through the system chooser, which is given no
                // title.
                sendIntent.putExtra(Intent.EXTRA_TEXT, baseUrl + shareUrl);
                Intent chooser = Intent.createChooser(sendIntent, null);
                startActivity(chooser);
            }
        }
    };

    View.OnClickListener btnChangeSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Changing settings needs an existing token; the current type and checkbox values are
            // sent together.
            if (shareUrl != null) {
                updateShareUrl();
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void copyUrl() {
        // Below API 11 only the older text clipboard exists. Newer versions store the link as a
        // ClipData labelled "Copied Text".
        if(Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(baseUrl + shareUrl);
        } else  {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", baseUrl + shareUrl);
            clipboard.setPrimaryClip(clip);
        }
        Toast clsToast = Toast.makeText(this, R.string.message_copied_to_clipboard, Toast.LENGTH_LONG);
        clsToast.show();
    }

    /**
     * Rebuilds the screen from isValid and the setting fields. It must be called after any of them
     * change, or the button label and menu fall out of step.
     */
    private void updateDisplay() {
        if (!isValid) {
            btnCreateOrRemoveUrl.setText(R.string.share_url_generation);
            // INVISIBLE hides the option block but keeps its space in the layout.
            textUrl.setText("");
            ((LinearLayout)findViewById(R.id.othermenu)).setVisibility(View.INVISIBLE);
        }
        else {
            textUrl.setText(baseUrl + shareUrl);

            btnSelectShareType.setTag(accessType);

            // An accessType outside the three known values leaves the type button's label
            // unchanged.
            if (accessType.equals("VIEW")) {
                btnSelectShareType.setText(R.string.common_share);
            }
            else if (accessType.equals("VIEW_SHARE")) {
                btnSelectShareType.setText(R.string.view_share);
            }
            else if (accessType.equals("WRITE_SHARE")) {
                btnSelectShareType.setText(R.string.write_share);
            }

            btnCreateOrRemoveUrl.setText(R.string.share_url_release);

            // setChecked fires the checkbox listeners, which write the same values back to the
            // fields.
            checkCanDownload.setChecked(allowDownload);
            checkNonmemberCanView.setChecked(accessOpen);

            ((LinearLayout)findViewById(R.id.othermenu)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server for a new link using the current fileId, type and checkbox values. On
     * success, stores the returned token and switches the screen to the valid state.
     */
    private void createShareUrl() {
        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)getApplication();
        GcsServer server = app.getGcsServer();

        String progressMsg = getResources().getString(R.string.message_wait);
        final ProgressDialog progressDlg =
                Util.createSimpleSpinnerProgressDialog(this, progressMsg);

        // The dialog is shown before the server check and is dismissed only in the callbacks.
        progressDlg.show();

        if (server != null) {
            server.createShareUrl(fileId, accessType, allowDownload, accessOpen, new Callback<ShareUrlResponse>() {
                @Override
                public void onResponse(Call<ShareUrlResponse> call, Response<ShareUrlResponse> response) {
                    progressDlg.dismiss();

                    // handleServerResponseError returns true when it has handled an error
                    // response. Only on false is the body read.
                    if (!ResponseUtil.handleServerResponseError(response, ShareUrlActivity.this, R.string.msg_fail_shareurl)) {
                        shareUrl = response.body().data.getShareUrl().toString();
                        isValid = true;

                        try {
                            // The server sends the dates as strings of epoch milliseconds. Any
                            // parse or formatting failure, such as a null or non-numeric value,
                            // blanks both date fields together rather than showing one of them.
                            postDate.setText(
                                    dateFormatter.format(new Date(Long.parseLong(response.body().data.getPostDate()))));
                            expireDate.setText(
                                    dateFormatter.format(new Date(Long.parseLong(response.body().data.getExpireDate()))));
                        } catch (Exception e) {
                            postDate.setText("");
                            expireDate.setText("");
                        }

                        updateDisplay();
                        Logger.d("result ; %s", response.isSuccessful());
                        Logger.d("result ; %s", response.message());
                    }
                }

                @Override
                public void onFailure(Call<ShareUrlResponse> call, Throwable throwable) {
                    Logger.d("exception : %s", throwable);
                    progressDlg.dismiss();
                    showMessagePopupWindow(R.string.information, R.string.msg_fail_shareurl);
                }
            });
        }
    }

    /**
     * Sends the changed type and checkbox values for the existing token. The server may answer
     * with a different token, which replaces shareUrl.
     */
    private void updateShareUrl() {
        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)getApplication();
        GcsServer server = app.getGcsServer();

        String progressMsg = getResources().getString(R.string.message_wait);
        final ProgressDialog progressDlg =
                Util.createSimpleSpinnerProgressDialog(this, progressMsg);

        progressDlg.show();

        if (server != null) {
            server.updateShareUrl(shareUrl, accessType, allowDownload, accessOpen, new Callback<ShareUrlResponse>() {
                @Override
                public void onResponse(Call<ShareUrlResponse> call, Response<ShareUrlResponse> response) {
                    progressDlg.dismiss();

                    if (!ResponseUtil.handleServerResponseError(response, ShareUrlActivity.this, R.string.msg_urlshare_update_fail)) {
                        shareUrl = response.body().data.getShareUrl().toString();

                        // Sets the link text directly instead of calling updateDisplay(); isValid
                        // stays true, so the rest of the screen is already correct.
                        textUrl.setText(baseUrl + response.body().data.getShareUrl().toString());

                        try {
                            postDate.setText(
                                    dateFormatter.format(new Date(Long.parseLong(response.body().data.getPostDate()))));
                            expireDate.setText(
                                    dateFormatter.format(new Date(Long.parseLong(response.body().data.getExpireDate()))));
                        } catch (Exception e) {
                            postDate.setText("");
                            expireDate.setText("");
                        }

                        Logger.d("result ; %s", response.isSuccessful());
                        Logger.d("result ; %s", response.message());
                    }
                }

                @Override
                public void onFailure(Call<ShareUrlResponse> call, Throwable throwable) {
                    Logger.d("exception : %s", throwable);
                    progressDlg.dismiss();
                    showMessagePopupWindow(R.string.information, R.string.msg_urlshare_update_fail);
                }
            });
        }
    }

    /**
     * Deletes the link on the server and, on success, returns the screen to the "create" state.
     */
    private void removeShareURL() {

        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)getApplication();
        GcsServer server = app.getGcsServer();

        String progressMsg = getResources().getString(R.string.message_wait);
        final ProgressDialog progressDlg =
                Util.createSimpleSpinnerProgressDialog(this, progressMsg);

        // Built before the request so it can be shown from the callback without building it there.
        final Toast toast = Toast.makeText(this, R.string.share_the_URL_has_been_disabled, Toast.LENGTH_LONG);

        progressDlg.show();

        if (server != null) {
            server.removeShareUrl(shareUrl, new Callback<ShareUrlResponse>() {
                @Override
                public void onResponse(Call<ShareUrlResponse> call, Response<ShareUrlResponse> response) {
                    progressDlg.dismiss();

                    if (!ResponseUtil.handleServerResponseError(response, ShareUrlActivity.this, R.string.msg_urlshare_remove_fail)) {
                        toast.show();
                        // Clearing the token also disables copy, send and change-setting, since
                        // each of those checks shareUrl for null.
                        shareUrl = null;
                        isValid = false;
                        updateDisplay();

                        Logger.d("result ; %s", response.isSuccessful());
                        Logger.d("result ; %s", response.message());
                    }

                }

                @Override
                public void onFailure(Call<ShareUrlResponse> call, Throwable throwable) {
                    Logger.d("exception : %s", throwable);
                    progressDlg.dismiss();
                    showMessagePopupWindow(R.string.information, R.string.msg_urlshare_remove_fail);
                }
            });
        }
    }

    /**
     * Fetches the state of the token passed in the intent. A "VALID" status copies the server's
     * settings and file name into the fields; any other status discards the token so the user can
     * create a new link.
     */
    private void getShareURLInfo(){
        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)getApplication();
        GcsServer server = app.getGcsServer();

        String progressMsg = getResources().getString(R.string.message_wait);
        final ProgressDialog progressDlg =
                    Util.createSimpleSpinnerProgressDialog(this, progressMsg);

        progressDlg.show();

        if (server != null) {
            server.getShareUrlInfo(shareUrl, new Callback<ShareUrlInfoResponse>() {
                @Override
                public void onResponse(Call<ShareUrlInfoResponse> call, Response<ShareUrlInfoResponse> response) {
                    progressDlg.dismiss();

                    // Returns without touching the fields on an error response, leaving the
                    // initial "create" state on screen.
                    if (ResponseUtil.handleServerResponseError(response, ShareUrlActivity.this, R.string.msg_urlshare_lookup_fail))
                        return;

                    if (response.body().data.getStatus().equals("VALID")){
                        Logger.d("%s", response.body().data.toString());
                        allowDownload = response.body().data.getAllowDownload();
                        accessOpen = response.body().data.getAccessOpen();
                        accessType = response.body().data.getAccessType();
                        // Replaces the intent's file name with the server's. This also changes
                        // whether showShareType() offers write sharing.
                        fileName = response.body().data.getFileName();
                        isValid = true;

                        try {
                            postDate.setText(
                                    dateFormatter.format(new Date(Long.parseLong(response.body().data.getPostDate()))));
                            expireDate.setText(
                                    dateFormatter.format(new Date(Long.parseLong(response.body().data.getExpireDate()))));
                        } catch (Exception e) {
                            postDate.setText("");
                            expireDate.setText("");
                        }

                        // A file whose type cannot be shared closes the screen. updateDisplay()
                        // below still runs before the activity finishes.
                        if (!isShareEnabledFile(fileName))
                            finish();
                    }
                    else{
                        shareUrl = null;
                        fileName = null;
                        isValid = false;
                    }

                    updateDisplay();

                    Logger.d("result ; %s", response.isSuccessful());
                    Logger.d("result ; %s", response.message());
                }

                @Override
                public void onFailure(Call<ShareUrlInfoResponse> call, Throwable throwable) {
                    Logger.d("exception : %s", throwable);
                    progressDlg.dismiss();
                    showMessagePopupWindow(R.string.information, R.string.msg_urlshare_lookup_fail);
                }
            });
        }
    }

    /**
     * Tells whether a file may be shared by its extension. Null or empty names give false.
     * Otherwise the lower-cased extension from Util.getFileExtention must be in
     * SHARE_ENABLED_EXTS; for example, "Report.DOCX" gives "docx" and is allowed, while
     * "photo.png" is not.
     */
    public static boolean isShareEnabledFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }

        String ext = Util.getFileExtention(fileName).toLowerCase();
        return SHARE_ENABLED_EXTS.contains(ext);
    }

    /**
     * Resolves both string resource ids and shows them in a MessagePopupWindow; the callbacks use
     * it to report network failures.
     */
    private void showMessagePopupWindow(int titleID, int msgID) {
        String title = getResources().getString(titleID);
        String msg = getResources().getString(msgID);
        MessagePopupWindow popupWindow = new MessagePopupWindow(this);
        popupWindow.setTitle(title);
        popupWindow.setMessage(msg);
        popupWindow.show();
    }
}
