package com.quatenix.office;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {

    private boolean saved;
    private int documentType;

    private File tempDirRoot;

    private RelativeLayout editorLayout;
    private History history;
    private HistoryManager historyManager;


    private NativeQuatenixOffice nativeQuatenixOffice;

    private boolean deleteAutoSaveOnFinish;

    private BookmarkController bookmarkController;

    void documentSaved(final Intent newIntent) {
        String prevFilePath = history.getLocalFilePath();

        final String prevFileExt = Util.getFileSaveExtention(prevFilePath, documentType);
        Intent intent = newIntent;

        // Carry the current user id over when the new additional info has none.
        Bundle dstAdditionalinfo = Util.getAdditionalInfo(intent);
        Bundle srcAdditionalinfo = Util.getAdditionalInfo(getIntent());
        if (dstAdditionalinfo != null && srcAdditionalinfo != null) {
            String src_userid = srcAdditionalinfo.getString("userid");
            String dst_userid = dstAdditionalinfo.getString("userid");
            if (dst_userid == null && src_userid != null) {
                dstAdditionalinfo.putString("userid", src_userid);
                intent.putExtra("additionalinfo", dstAdditionalinfo);
            }
        }

        // The local path is updated only when additional info exists; otherwise "filepath" is read
        // unchanged.
        if (dstAdditionalinfo != null) {
            intent = Util.updateLocalPath(MainActivity.this, intent);
        }

        String filesavePath = intent.getStringExtra("filepath");
        String filesaveExt = Util.getFileSaveExtention(filesavePath, -1);

        // The previous extension is derived with the document type, the new one with -1, so a
        // "save as" to another format counts as a type change.
        boolean isTypeChange = !filesaveExt.equals(prevFileExt);

        File workDir = new File(tempDirRoot, "work");
        if(!workDir.exists ())
            workDir.mkdirs ();

        boolean isSaved = false;
        boolean needClear = true;

        // saved to NDrive
        boolean saveNdrive = intent.getBooleanExtra("saveNdrive", false);
        if (saveNdrive)
        {
            Bundle additionalinfo = Util.getAdditionalInfo(intent);
            String ndrive_path = intent.getStringExtra("filepath");
            if(additionalinfo != null) {
                String ndrive_file = null;
                Uri nDriveuri = Util.getUriFromBundle(intent);
                if (nDriveuri != null) {
                    ndrive_file = nDriveuri.getLastPathSegment();
                }
                // Copied into this activity's own intent because isReadOnly() reads
                // "additionalinfo" from getIntent() before falling back to the history.
                getIntent().putExtra("additionalinfo", additionalinfo);
                if (nDriveuri != null && ndrive_file != null) {
                    boolean isOpenNhnNcs = ConfigUtil.isNaverOrWorksOrNCS();
                    String n_drive_uri = nDriveuri.toString();

                    // Moving a local document to NDrive drops its bookmark.
                    if (!history.isNdrive()) {
                        nativeQuatenixOffice.setBookmark(null, isOpenNhnNcs);
                    }

                    if (!history.getUri().equals(n_drive_uri)) {
                        if (!isTypeChange) {
                            nativeQuatenixOffice.setBookmark(null, isOpenNhnNcs);
                            if (null != bookmarkController)
                                bookmarkController.clear ();

                            String currTempDirName = history.getTempDirName();
                            // The history is written twice: first still under the old URI but with
                            // a fresh timestamp temp dir name, then under the new URI with the
                            // current temp dir name restored. Swapping these steps would leave the
                            // open document's work files recorded under the wrong entry.
                            history.setTempDirName("" + System.currentTimeMillis());  // set new tempDir
                            historyManager.updateHistory(history);

                            if (ndrive_path !=  null) {
                                history.setLocalUri (ndrive_path);       // local file path
                            }
                            history.setUri(n_drive_uri);
                            history.setTempDirName(currTempDirName);   // recover old temp dir name
                            history.setAdditionalinfo(additionalinfo);
                            historyManager.updateHistory(history);

                            CustomActionBarView mCustomActionbar = (CustomActionBarView) getSupportActionBar().getCustomView();
                            mCustomActionbar.setTitle(getDocTitle());
                        }
                    } else {
                        if(!isTypeChange) {
                            history.setAdditionalinfo(additionalinfo);
                            if (ndrive_path !=  null) {
                                history.setLocalUri (ndrive_path);             // same uri, but additional info may have changed.
                            }
                            historyManager.updateHistory(history);
                        }
                    }
                }
            }
            isSaved = true;
            saved = true;
        } else {
                Logger.d("FileSave :: %s !!!", filesavePath);

                String filesavePathForScan = filesavePath.toLowerCase();
                int status = 0;
                String extension = getDocumentExtention(filesavePathForScan);
                NHNService.sendConvLog(this, false, true, extension, status);

                if (status == 0) {
                    String save_msg = "";

                    Uri savedUri = Uri.fromFile(new File(filesavePath));
                    String localpath = null;
                    // If decoding fails, localpath stays null and is stored as such.
                    try {
                        localpath = URLDecoder.decode(savedUri.toString(), "utf-8");
                    } catch (UnsupportedEncodingException e) {

                    } catch (IllegalArgumentException e) {
                        localpath = null;
                    }
                    save_msg = getString(R.string.msg_save_filename);

                    //notify file save
                    Toast toast = Toast.makeText(MainActivity.this, save_msg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();

                    // A PDF save from an NDrive document keeps the bookmark.
                    if (history.isNdrive() && !filesavePath.endsWith("pdf")) {
                        nativeQuatenixOffice.setBookmark(null, false);
                    }

                    if (!history.getUri().equals(savedUri.toString())) {
                        if (!isTypeChange) {
                            final String currTempDirName = history.getTempDirName();

                            if (!history.isStream(MainActivity.this)) {
                                // Stream documents skip the first write, so only the record under
                                // the new URI is stored.
                                history.setTempDirName("" + System.currentTimeMillis());  // set new tempDir
                                historyManager.updateHistory(history);
                            }
                            history.setUri(savedUri.toString());
                            history.setTempDirName(currTempDirName);   // recover old temp dir name
                            history.setLocalUri(localpath);       // decoded local file path
                            history.setDateTime(System.currentTimeMillis());
                            // A local save drops the additional info of the previous remote
                            // source.
                            history.setAdditionalinfo(null);
                            historyManager.updateHistory(history);
                            CustomActionBarView mCustomActionbar = (CustomActionBarView) getSupportActionBar().getCustomView();
                            mCustomActionbar.setTitle(getDocTitle());
                        } else {
                            // A type change under a different URI keeps the undo/redo stack, since
                            // clearing then depends on the user's choice in the reopen popup.
                            needClear = false;
                        }
                    }
                    isSaved = true;
                    saved = true;
                }
        }

        // Same format stays in this editor; a changed format writes an auto save and offers to
        // reopen the file as a new document.
        if (!isTypeChange){
            // Clear UNDO/REDO Stack
            if (isSaved && needClear) {
                nativeQuatenixOffice.clearUndoRedo();
            }
            // Rebuilt from the temp dir name that was restored above, so it points at the current
            // document's cache directory.
            tempDirRoot = new File(getCacheDir(), history.getTempDirName());
            Util.deleteTempFileNumberFile (tempDirRoot);
            updateActionBarToNormalMode();
            if(isSaved) {
                deleteAutoSaveOnFinish = true;
            }
        } else {
            // The intent was reassigned above, so the listeners capture these single-assignment
            // copies instead.
            Intent tempIntent = intent;
            final boolean success = isSaved;
            final boolean clearUndo = needClear;
            autoSaveTemp();
            final ConfirmPopupWindow2 popup = new ConfirmPopupWindow2(MainActivity.this);
            popup.setTitle(R.string.information);
            popup.setMessage(R.string.msg_reopen_file);
            popup.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NHNService.sendNClicks(documentType, 474, 485, 496);

                    popup.disableButtons();
                    historyManager.updateHistory(history);
                    // reopen the saved file in a new activity
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before finish() so the auto save just made by autoSaveTemp()
                            // is not marked for deletion when this activity ends.
                            deleteAutoSaveOnFinish = false;
                            Intent newIntent = new Intent(MainActivity.this, MainActivity.class);
                            newIntent.putExtras(tempIntent);
                            Uri u = Uri.fromFile(new File(filesavePath));
                            newIntent.setData(u);
                            newIntent.setAction(Intent.ACTION_VIEW);
                            finish();
                            MainActivity.this.startActivity(newIntent);
                        }
                    };
                    // Buttons are disabled first so the popup cannot fire again during the
                    // one-second delay before this activity finishes and the saved file is
                    // reopened.
                    editorLayout.postDelayed(run, 1000);

                }
            });
            popup.setCancelButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NHNService.sendNClicks(documentType, 473, 484, 495);

                    // Clear UNDO/REDO Stack
                    if (success && clearUndo) {
                        nativeQuatenixOffice.clearUndoRedo();
                    }
                    tempDirRoot = new File(getCacheDir(), history.getTempDirName());
                    Util.deleteTempFileNumberFile (tempDirRoot);
                    updateActionBarToNormalMode();
                    popup.dismiss();
                }
            });
            popup.show();
        }
    }

    public boolean isReadOnly() {
        boolean isReadOnly = false;

        try {
            Bundle b = getIntent().getBundleExtra("additionalinfo");
            if (b == null) {
                b = history.getAdditionalinfo();
            }
            // Only an ownership of exactly "R" makes the document read-only; a missing bundle or
            // key leaves it editable.
            if (b != null && b.getString("ownership") != null) {
                if (b.getString("ownership").equals("R"))
                    isReadOnly = true;
            }
        } catch (RuntimeException e) {
            String msg = e.getMessage();
            // A bundle holding unknown parcelable types is treated as not read-only; any other
            // runtime error is rethrown.
            if (!msg.contains("Unmarshalling unknown type")) {
                throw e;
            }
        }
        return isReadOnly;
    }

    public void reflowViewToggle() {
        nativeQuatenixOffice.reflowViewToggle();
    }


}
