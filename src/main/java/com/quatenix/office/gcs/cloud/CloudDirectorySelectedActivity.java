/*
 * Lets the user pick a folder in cloud storage and returns it to the caller. onCreate builds a
 * custom action bar from optional intent extras, adds a CloudDirectoryList and loads the root (id
 * "0", path "/"). Each navigation from the list, by row tap or move-up, comes back through
 * _OnFileSelected into showCloudList. showCloudList fetches that folder's subfolders sorted by
 * name, then fills the list and sets its path. The list then calls _OnPathChanged, which updates
 * the label and the move-up button. The save button returns the chosen path and id with RESULT_OK.
 */
package com.quatenix.office.gcs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenix.filemanager.OnFileSelectedListener;
import com.quatenix.filemanager.OnPathChangedListener;
import com.quatenix.office.Logger;
import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.ResponseUtil;
import com.quatenix.office.gcs.server.StorageItem;
import com.quatenix.office.utils.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Response;

public class CloudDirectorySelectedActivity extends AppCompatActivity {
    /**
     * Request code checked in onActivityResult; a successful login result reloads from the root.
     */
    private static final int REQUEST_LOGIN = 1012;
    /**
     * Intent extra keys; each falls back to a default layout, view id or string in onCreate when
     * absent.
     */
    public static final String KEY_CLOSE_BUTTON_ID = "close_button_id";
    public static final String KEY_TITLE_TEXT_RES = "title_text";
    public static final String KEY_TITLE_TEXT_VIEW_ID = "title_view_id";
    public static final String KEY_SELECT_BUTTON_TEXT_RES = "select_text";
    public static final String KEY_ACTIONBAR_LAYOUT = "actionbar_layout";

    /**
     * Type, sort and order values sent with every folder request in showCloudList.
     */
    public static final String TYPE_FOLDER="FOLDER";
    public static final String SORT_NAME="NAME";
    public static final String ORDER_ASC="ASC";

    private int closeButtonId;
    private int titleTextRes;
    private int titleViewId;
    private int selectButtonTextRes;
    private int actionbarLayoutRes;

    private CloudDirectoryList list;
    private OnPathChangedListener _OnPathChanged= new OnPathChangedListener() {
        @Override
        public void onChanged(String path) {
            // Shows only the last segment. For "/a/b/", last is 4 and first is 2, giving "b". For
            // "/", first is -1, so the whole "/" is shown.
            int last = path.lastIndexOf('/');
            int first = path.lastIndexOf('/', last - 1);
            String folderName = path;
            if (first >= 0) {
                folderName = path.substring(first + 1, last);
            }
            TextView selectedPathText = ((TextView)findViewById(R.id.sd_save_path));
            selectedPathText.setText(folderName);
            // Enabled only while the list has a parent id to pop.
            findViewById(R.id.move_to_parent).setEnabled(list.canMoveUp());
        }
    };
    private OnFileSelectedListener _OnFileSelected = new OnFileSelectedListener() {
        @Override
        public void onSelected(String fileId, String filePath) {
            Logger.d("file selected path : %s", filePath);
            // Both row taps and move-up land here; the list's contents and path change only after
            // the fetch succeeds.
            showCloudList(fileId, filePath);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sd_directory_list);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        actionbarLayoutRes = intent.getIntExtra(KEY_ACTIONBAR_LAYOUT, R.layout.actionbar3);
        closeButtonId = intent.getIntExtra(KEY_CLOSE_BUTTON_ID, R.id.actionbar_popup_left);
        titleTextRes = intent.getIntExtra(KEY_TITLE_TEXT_RES, R.string.filemanager_local_storage);
        titleViewId = intent.getIntExtra(KEY_TITLE_TEXT_VIEW_ID, R.id.actionbar_popup_title);
        selectButtonTextRes = intent.getIntExtra(KEY_SELECT_BUTTON_TEXT_RES, R.string.filemanager_save);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionbarLayoutRes);
        actionBar.setDisplayShowTitleEnabled(false);

        // These lookups come after setCustomView, so ids from the custom action bar layout can be
        // found.
        View leftView = findViewById(closeButtonId);
        leftView.setOnClickListener(mClickListener);

        View titleView = findViewById(titleViewId);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(titleTextRes);
        }
        // Needs the custom view already set, since it works on that view's parent.
        setActionbarPadding0();
        TextView btn = (TextView) findViewById(R.id.btn_directory_save);
        btn.setText(selectButtonTextRes);
        btn.setOnClickListener(mClickListener);
        findViewById(R.id.move_to_parent).setOnClickListener(mClickListener);

        // The list is created in code and placed between the top and bottom border views of the
        // RelativeLayout.
        list = new CloudDirectoryList(this);
        list.setOnPathChangedListener(_OnPathChanged);
        list.setOnFileSelected(_OnFileSelected);

        LinearLayout topWrapper = (LinearLayout)findViewById(R.id.top_wrapper);
        LinearLayout bottomWrapper = (LinearLayout)findViewById(R.id.bottom_wrapper);
        RelativeLayout.LayoutParams bodyParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bodyParam.addRule(RelativeLayout.ABOVE, R.id.bottom_wrapper_border);
        bodyParam.addRule(RelativeLayout.BELOW, R.id.top_wrapper_border);
        list.setLayoutParams(bodyParam);
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.sd_directory_list);

        rl.addView(list);

        ((TextView)findViewById(R.id.sd_save_path)).setText("/");

        list.setFocusable(true);
        list.setFocusableInTouchMode(true);

        showCloudList("0", "/");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) { // if login is success
            if(resultCode == Activity.RESULT_OK) {
                showCloudList("0", "/");
            } else
                finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu be shown, though no items are added here.
        return true;
    }


    /**
     * Removes the side insets around the custom action bar view. It calls
     * setContentInsetsAbsolute(0, 0) by reflection on the parent and skips a parent without that
     * method. It then zeroes the left and right padding and keeps the top and bottom.
     */
    private void setActionbarPadding0() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        View customView = actionBar.getCustomView();
        if (customView == null) return;
        View actionbarRoot = (View)customView.getParent();
        // padding
        try {
            Method m = actionbarRoot.getClass().getMethod("setContentInsetsAbsolute", Integer.TYPE, Integer.TYPE);
            m.invoke(actionbarRoot, Integer.valueOf(0), Integer.valueOf(0));
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
        }
        int pt = actionbarRoot.getPaddingTop();
        int pb = actionbarRoot.getPaddingBottom();
        actionbarRoot.setPadding(0, pt, 0, pb);
    }

    private void showCloudList(String fileId, final String path) {
        final QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)getApplication();
        GcsServer server = app.getGcsServer();

        String progressMsg = getResources().getString(R.string.message_wait);
        final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(this, progressMsg);
        progressDlg.show();

        // No request is made when the application has no server object.
        if (server != null) {

            server.getFolderItems(fileId, TYPE_FOLDER, ORDER_ASC, SORT_NAME, new retrofit2.Callback<StorageItem>() {
                @Override
                public void onResponse(Call<StorageItem> call, Response<StorageItem> response) {
                    progressDlg.dismiss();

                    // When ResponseUtil reports that it handled an error response, the list keeps
                    // its current contents.
                    boolean errorHandled = ResponseUtil.handleServerResponseError(response, CloudDirectorySelectedActivity.this, R.string.cloud);
                    if(errorHandled)
                        return;

                    Logger.d("StorageItem response : %s" , response.message() );
                    Logger.d("StorageItem response : %s" , response.isSuccessful() );

                    list.setItem(response.body().data);

                    list.setFocusable(true);
                    list.setFocusableInTouchMode(true);

                    // setPath runs after the items are set, so the path listener updates the label
                    // and move-up button for the newly loaded level.
                    list.setPath(path);
                }

                @Override
                public void onFailure(Call<StorageItem> call, Throwable t) {
                    Logger.d("exception", t);
                    // On failure only the spinner is dismissed; the list keeps showing the
                    // previous folder's rows.
                    progressDlg.dismiss();
                }
            });
        }
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing without a result leaves the caller with RESULT_CANCELED.
            if (v.getId() == closeButtonId) {
                finish();
            } else if (v.getId() == R.id.btn_directory_save) {
                String select = list.getSelectedPath();
                String selectFileId = list.getSelectedFileId();
                Logger.d("select id : %s ", selectFileId );
                Logger.d("select : %s ", select);
                // The choice is the highlighted row, or the current folder when no row is
                // highlighted; its path and id go back as the "path" and "fileId" extras.
                if (selectFileId != null) {
                    Intent intent = new Intent();
                    intent.putExtra("path", select);
                    intent.putExtra("fileId", selectFileId);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            } else if (v.getId() == R.id.move_to_parent) {
                // Moving up reloads through the list's file-selected listener, which calls
                // showCloudList for the parent id.
                list.moveUp();
            }
        }
    };
}
