package com.quatenix.office;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.quatenix.office.cloud.NDrive;
import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.DocumentProviderUtil;
import com.quatenix.office.utils.Language;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.io.File;

public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {
    private CustomSurfaceView surface;

    private History history;
    private boolean saved;
    private int documentType;
    private PopupWindow mDocInfoPopupWindow = null;

    private File tempDirRoot;
    private boolean deleteAutoSaveOnFinish;

    private NativeQuatenixOffice nativeQuatenixOffice;
    private GcsApi gcsApi;
    /**
     * Passed to stopAutoSave after a successful save so that an auto-save triggered by editing
     * does not run on an already saved document.
     */
    private Runnable autoSaveEdit = new Runnable() {
        @Override
        public void run() {
            Logger.d("auto save edit");
            autoSaveTemp();
        }
    };

    private void processBack() {
        boolean isThumbnail = false;
        boolean toBookmark = false;

        if (findViewById(R.id.word_thumbnail) != null) {
            isThumbnail = true;
            toBookmark = ((WordThumbnailView)
                    findViewById(R.id.word_thumbnail)).isBookmark();
        }

        // View-sharing mode takes precedence, so back leaves that mode before anything else is
        // closed or saved.
        if (nativeQuatenixOffice.isViewSharingMode()) {
            finishViewSharingMode(false);
        } else if (tryCleanView()) {
            if (isThumbnail) {
                if (toBookmark)
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(),
                            134, 275,
                            0);
                else
                    NHNService.sendNClicks(127);
            } else {
                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(),
                        36, 162,
                        298);
            }
        } else {
            boolean isEdited = nativeQuatenixOffice.hasUnSavedChanges();
            // A document opened from an auto-save counts as edited until it has been saved once,
            // even when the engine reports no unsaved changes. For example, loadAutoSave=true,
            // saved=false and no edits still shows the save dialog.
            if (!isEdited && (saved || !getIntent().getBooleanExtra("loadAutoSave", false))) {
                isEdited = false;
            } else {
                isEdited = true;
            }

            if (isEdited) NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(),
                    36, 162,
                    298);
            else NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(),
                    15, 141,
                    282);
            if (isEdited) {
                final Dialog dialog = new Dialog(MainActivity.this, R.style.AppThemeDialog);
                // A dim amount of 0 keeps the document behind the save dialog undimmed.
                dialog.getWindow().getAttributes().dimAmount = 0;

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.btn_saveas:
                                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(),
                                        138,
                                        279,
                                        446);
                                surface.showKeyboard();
                            {
                                dialog.dismiss();
                                showFileSaveView();
                            }
                            break;
                            case R.id.btn_not_save: {
                                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(),
                                        139,
                                        280,
                                        447);
                                // The flag is set before finish() so it is already in place while
                                // the activity shuts down.
                                deleteAutoSaveOnFinish = true;
                                dialog.dismiss();
                                finish();
                            }
                            break;
                            case R.id.btn_cancel: {
                                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(),
                                        140,
                                        281,
                                        448);

                                dialog.dismiss();
                            }
                            break;
                            case R.id.btn_save: {
                                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(),
                                        137,
                                        278,
                                        445);
                                dialog.dismiss();
                                // For a read-only document the Save button only dismisses the
                                // dialog.
                                if (!isReadOnly()) {
                                    // An encrypted or write-protected file in a non-N format needs
                                    // confirmation before it is saved. An N-format file is saved
                                    // straight away.
                                    if (nativeQuatenixOffice.isWriteProtected() && !nativeQuatenixOffice.isNFormat()) {
                                        ConfirmPopupWindow2 popup = new ConfirmPopupWindow2(MainActivity.this);
                                        popup.setTitle(R.string.information);
                                        popup.setMessage(R.string.warning_encrypted);
                                        popup.setApplyButtonMessage(R.string.btn_save);
                                        popup.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                saveFile();
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        popup.show();
                                    } else {
                                        saveFile();
                                    }
                                }
                            }
                            break;
                        }
                    }
                };

                dialog.setContentView(R.layout.save_confirm_popup);
                dialog.findViewById(R.id.btn_save).setOnClickListener(listener);
                dialog.findViewById(R.id.btn_saveas).setOnClickListener(listener);
                dialog.findViewById(R.id.btn_not_save).setOnClickListener(listener);
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
                // Cancelling with back or an outside touch closes the dialog like Cancel, but no
                // click event is logged.
                dialog.setCancelable(true);

                String path = history.getLocalFilePath();
                int iconId = Util.getIconFromFilePath(history.getUri());
                // a document kept only in the app's cache or files directory has not been saved by the user yet
                boolean newDoc = !((!path.isEmpty() && !path.startsWith(getCacheDir().getAbsolutePath()) && !path.startsWith(getFilesDir().getAbsolutePath()))
                        || history.isStream(MainActivity.this));
                File srcFile = new File(path);
                // Save (overwrite) is offered only for the listed formats, and only for a document
                // that is not new, not a stream and writable, and that lives on NDrive or a
                // save-enabled path. In every other case the button and its separator are removed,
                // leaving only Save As, Don't Save and Cancel.
                if ((iconId == R.drawable.file_docx ||
                        iconId == R.drawable.file_pptx ||
                        iconId == R.drawable.file_xlsx ||
                        iconId == R.drawable.file_txt ||
                        iconId == R.drawable.file_hml ||
                        iconId == R.drawable.file_ndoc ||
                        iconId == R.drawable.file_nppt ||
                        iconId == R.drawable.file_nxls) && !newDoc && (history.isNdrive() || Util.isSaveEnabledPath(this, srcFile)) && !history.isStream(MainActivity.this) &&
                        DocumentProviderUtil.isFileWriteble(this, srcFile)) {
                } else {
                    dialog.findViewById(R.id.btn_save).setVisibility(View.GONE);
                    dialog.findViewById(R.id.sep_btn_save).setVisibility(View.GONE);
                }
                // A new document has no file to overwrite, so the Save As button is relabelled as
                // plain Save.
                if(newDoc) {
                    TextView saveas = ((TextView) dialog.findViewById(R.id.btn_saveas));
                    saveas.setText(R.string.btn_save);
                }
                dialog.show();

            } else {
                finish();
            }
        }
    }
    /**
     * Returns true when back was used up closing a layer, and false when nothing was open.
     */
    public boolean tryCleanView() {
        boolean cleaned = true;
        // Short-circuiting closes at most one layer per back press, in this order: slide show,
        // navigation drawer, comment view, sub view, then the keyboard. The method returns false
        // only when none of them was open.
        if (!endSlideShowMode() && !tryCloseNavigation() && !closeCommentView() && !cleanSubView()) {
            if (tryCloseKeyboard()) {
                updateActionBarToNormalMode();
            } else {
                cleaned = false;
            }
        }
        return cleaned;
    }

    private boolean tryCloseNavigation() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_container);
        boolean closed = false;

        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
            closed = true;
        }

        return closed;
    }

    /**
     * Returns true only if the keyboard was showing and the input method service was available.
     * Focus and the caret are cleared so that editing state ends together with the keyboard.
     */
    public boolean tryCloseKeyboard() {
        boolean closed = false;

        if(surface.isKeyboardShowing()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(surface.getWindowToken(), 0);

                surface.clearFocus();
                nativeQuatenixOffice.clearCaret();
                closed = true;
            }
        }

        return closed;
    }

    public void saveFile() {
        // Save work files go under tempDirRoot/work, which is created on demand.
        File saveTempDir = new File(tempDirRoot, "work");
        if (!saveTempDir.exists()) {
            saveTempDir.mkdirs();
        }

        int result = surface.saveFilePath(
                history.getLocalFilePath(), saveTempDir.getAbsolutePath(), true);
        // A result of 3 shows the read-only message and a result of 2 does nothing further. Any
        // other value is treated as success, which updates auto-save and sets saved.
        if (result == 3) {
            MessagePopupWindow msgPopup = new MessagePopupWindow(MainActivity.this);
            msgPopup.setTitle(R.string.information);
            msgPopup.setMessage(R.string.message_can_not_save_read_only);
            msgPopup.show();
        } else if (result != 2) {
            surface.hideKeyboard();
            // Restart the periodic auto-save and cancel any pending edit-triggered auto-save,
            // since the file now matches the document.
            startAutoSavePeriod();
            stopAutoSave(autoSaveEdit);

            // An NDrive document is saved by handing the local file to an external save request
            // with request code 103. It goes through GCS when additionalinfo names "gcs" as the
            // cloud; otherwise the cloud defaults to "ndrive". Undo history is cleared only for
            // local saves.
            if (history.getUri().startsWith("ndrive")) {
                Uri uri = NDrive.createSaveUri();
                Intent saveIntent = new Intent();
                saveIntent.setAction(Intent.ACTION_VIEW);
                saveIntent.setData(uri);
                saveIntent.putExtra("filepath", history.getLocalFilePath());
                saveIntent.putExtra("issaveas", "F");
                saveIntent.putExtra("additionalinfo", history.getAdditionalinfo());
                Util.logIntent(getIntent(), "ndrive save request orig");
                Util.logIntent(saveIntent, "ndrive save request curr");
                if(history.getAdditionalinfo().getString("cloud", "ndrive").equals("gcs")) {
                    gcsApi.save(saveIntent, this, 103);
                } else {
                    startActivityForResult(saveIntent, 103);
                }
            } else {
                nativeQuatenixOffice.clearUndoRedo();
                updateActionBarToNormalMode();

                String message = getString(R.string.msg_save_filename);
                Toast t = Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 100);
                t.show();
            }
            // This is set for cloud saves too, before the upload result comes back. processBack
            // reads it to decide whether an auto-saved document still needs the save dialog.
            saved = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPreparePopupMenu(Menu menu) {
        gcsApi.preparePopupMenu(this, menu);

        CustomActionBarView customView = (CustomActionBarView)getSupportActionBar().getCustomView();
        // Types 1 and 2 get the thumbnail group, type 2 also gets the slide group, and type 3 gets
        // the cell group.
        boolean isThumbnail = documentType == 2 || documentType == 1;

        menu.setGroupVisible(R.id.menu_group_cell, documentType == 3);
        menu.setGroupVisible(R.id.menu_group_thumbnail, isThumbnail);
        menu.setGroupVisible(R.id.menu_group_slide, documentType == 2);

        String path = history.getLocalFilePath();
        menu.setGroupVisible(R.id.menu_group_gcs, ConfigUtil.isQuatenixAll());
        menu.setGroupVisible(R.id.menu_group_debug, false);
        menu.setGroupVisible(R.id.menu_group_deleted, false);
        setMenuItemVisible(menu, R.id.menu_replace, true);
        setMenuItemVisible(menu, R.id.menu_insert, true);
        setMenuItemEnabled(menu, R.id.menu_paste, customView.hasCopied());
        setMenuItemEnabled(menu, R.id.menu_delete, customView.getMode() == 12);
        // This is a case-sensitive suffix check on the local path.
        boolean isTxt = path.endsWith(".txt");
        if(isTxt) {
            setMenuItemVisible(menu, R.id.menu_thumbnail, false);
        }
        boolean isBookmarkEnable = false;
        if(ConfigUtil.isNaver() || ConfigUtil.isNCS())
            isBookmarkEnable = true;

        // Bookmarks appear only in Naver or NCS builds, and never for document type 3 or .txt
        // files.
        if(documentType == 3 || isTxt) {
            isBookmarkEnable = false;
        }
        setMenuItemVisible(menu, R.id.menu_bookmark, isBookmarkEnable);
        if(ConfigUtil.isDebug()) {
            MenuItem dumpUndoItem = menu.findItem(R.id.menu_enable_dump_undo);
            boolean isOn = nativeQuatenixOffice.getEnableUndoDump();
            String title = isOn ? "Disable Undo Dump" : "Enable Undo Dump";
            if(dumpUndoItem != null)
                dumpUndoItem.setTitle(title);
        }
        boolean hasCustomerCenter = ConfigUtil.isNaver() && Util.getLanguage(this).equals(Language.ko_KR);
        setMenuItemVisible(menu, R.id.menu_customercenter, hasCustomerCenter);
        setMenuItemVisible(menu, R.id.menu_set_pw,nativeQuatenixOffice.isNFormat());

        hideSlideNavigation();
        hideStyleEditor();

        // In QuatenixAll builds with document type 0, every item is hidden and then only the GCS
        // group is shown again. This has to run after all the other visibility settings, or they
        // would re-show items.
        if(ConfigUtil.isQuatenixAll() && documentType == 0) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                menu.getItem(i).setVisible(false);
            }
            // The loop above also hid the GCS group, so it is shown again here.
            menu.setGroupVisible(R.id.menu_group_gcs, ConfigUtil.isQuatenixAll());
        }

        updatePopupMenuState(menu, customView);
    }

    private void updatePopupMenuState(Menu menu, CustomActionBarView customView) {
        if (documentType == 1 && customView.getMode() != 2) {
        }
    }

    /**
     * A missing id is ignored, so one routine can serve menus that lack some items.
     */
    private void setMenuItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private void setMenuItemEnabled(Menu menu, int id, boolean enable) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(enable);
        }
    }

    private void setPopupMenuItemEnabled(Menu menu, int id, boolean enable) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setEnabled(enable);
        }
    }

    @Override
    public void onItemClicked(int id, Object item) {
        doItemClick(id, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is forwarded. Returning true consumes every item either way.
        if (item.getItemId() == android.R.id.home) {
            doItemClick(item.getItemId(), item);
        }
        return true;
    }

    private void setDocumentInfo(View docInfoView) {
        // Entries 0 to 4 are title, creator, created, modifier and modified time, so the array
        // must hold at least five entries.
        final String[] list = nativeQuatenixOffice.getDocumentInfoList();

        ((TextView) docInfoView.findViewById(R.id.docinfo_filename)).setText(getDocTitle());
        ((TextView) docInfoView.findViewById(R.id.docinfo_title)).setText(list[0]);
        ((TextView) docInfoView.findViewById(R.id.docinfo_creator)).setText(list[1]);
        ((TextView) docInfoView.findViewById(R.id.docinfo_created)).setText(Util.convertTimeString(list[2]));

        String emptyString = getString(R.string.docuinfo_msg_unsaved);
        // The last-modified fields are meaningless for a temp copy that is not a stream, so they
        // show the "unsaved" text.
        boolean isEmpty = history.isTempFile(this) && !history.isStream(this);
        String modifiedBy = isEmpty ? emptyString : list[3];
        String modifiedTime = isEmpty ? emptyString : Util.convertTimeString(list[4]);

        ((TextView) docInfoView.findViewById(R.id.docinfo_modifier)).setText(modifiedBy);
        ((TextView) docInfoView.findViewById(R.id.docinfo_modified)).setText(modifiedTime);
        boolean vmgcs = false;

        String filePath = history.getLocalFilePath();
        boolean sizefound = false;
        File f = new File(filePath);
        if(f.exists() && f.isFile()) {
            // Sizes of 1024 bytes or more are shown in KB, and sizes of 1024*1024 bytes or more in
            // MB. For example, 1536 bytes gives "1.50KB" and 3145728 bytes gives "3.00MB". An
            // empty file fails the > 0 check, so its size row is hidden.
            float value = ((float) f.length()) * 1.0f;
            String unit = "B";
            if(value >= (1024.0f * 1024.0f)) {
                value = (float) value / (1024.0f * 1024.0f);
                unit = "MB";
            }
            else if(value >= 1024.f) {
                value = (float) value / 1024.0f;
                unit = "KB";
            }

            if(value > 0.0f) {
                String filesize = String.format("%4.2f%s", value, unit);

                // Temp and stream documents show the "unsaved" text instead of a size.
                filesize = (history.isTempFile(this) || history.isStream(this)) ? getString(R.string.docuinfo_msg_unsaved) : filesize;
                ((TextView) docInfoView.findViewById(R.id.docinfo_filesize)).setText(filesize);
                sizefound = true;
            }

            String fname = f.getName().toLowerCase();
            // The file name is lower-cased first, so ".HWP" also matches and hides the modifier
            // and modified rows.
            vmgcs = fname.endsWith(".hml") || fname.endsWith(".hwp");
        }

        if(!sizefound) {
            docInfoView.findViewById(R.id.docinfo_filesize_wrapper).setVisibility(View.GONE);
        }

        if(vmgcs) {
            docInfoView.findViewById(R.id.docinfo_modifier_wrapper).setVisibility(View.GONE);
            docInfoView.findViewById(R.id.docinfo_modified_wrapper).setVisibility(View.GONE);
        }

        docInfoView.findViewById(R.id.btn_docinfo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the button is clicked, not when the listener is built. It
                // is only assigned after setDocumentInfo returns, so the listener must not capture
                // it earlier.
                mDocInfoPopupWindow.dismiss();
            }
        });
    }
    public void showDocumentInfo() {
        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View docInfoView = inflater.inflate(R.layout.document_info, null);

        // set document info
        setDocumentInfo(docInfoView);

        // make view
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        mDocInfoPopupWindow = new PopupWindow(docInfoView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        mDocInfoPopupWindow.setFocusable(true);
        mDocInfoPopupWindow.setTouchable(true);
        mDocInfoPopupWindow.setOutsideTouchable(true);

        // The content view must be focusable in touch mode to receive the back key while the popup
        // is open.
        mDocInfoPopupWindow.getContentView().setFocusableInTouchMode(true);
        mDocInfoPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(),
                            136, 277,
                            444);
                    mDocInfoPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        docInfoView.measure(0, 0);
        // show the popup at the center of the screen
        mDocInfoPopupWindow.showAtLocation(
                surface.getRootView(),
                Gravity.CENTER,
                0,
                0);
    }
    private void showProgramInfo() {
        Intent intent = new Intent(MainActivity.this, ProgramInfoActivity.class);
        intent.putExtra("docType", nativeQuatenixOffice.getDocumentType());
        startActivity(intent);
    }
    boolean saveDocument(String uriString) {
        File saveTempDir = new File(tempDirRoot, "work");
        if (!saveTempDir.exists()) {
            saveTempDir.mkdirs();
        }

        String orignExt = Util.getFileSaveExtention(history.getLocalFilePath(), documentType);
        // The target extension is taken from the URI alone (-1, no document type). It is compared
        // with the current file's save extension to tell saveFilePath whether the format is
        // unchanged.
        String saveAsExt = Util.getFileSaveExtention(uriString, -1);
        boolean sameExt = orignExt.equals(saveAsExt);

        int result = surface.saveFilePath(uriString, saveTempDir.getAbsolutePath(), sameExt);

        if (result == 1) {
            startAutoSavePeriod();
            stopAutoSave(autoSaveEdit);
        } else if (result == 3) {
            MessagePopupWindow msgPopup = new MessagePopupWindow(MainActivity.this);
            msgPopup.setTitle(R.string.information);
            msgPopup.setMessage(R.string.message_can_not_save_read_only);
            msgPopup.show();
        }
        // Save As counts as successful only for result 1. Unlike saveFile, a result other than 1,
        // 2 or 3 is not treated as a save.
        return result == 1;
    }
}
