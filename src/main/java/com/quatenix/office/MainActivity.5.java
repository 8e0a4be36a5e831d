package com.quatenix.office;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.notice.NoticeManager;
import com.quatenix.office.persist.History;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.urlshare.UrlShareMenu;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.CustomSpinner;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.ProgramInfoDetailsDialogFragment;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Editor screen that dispatches action items and acts as the style manager for the open document.
 */
public class MainActivity extends AppCompatActivity
        implements ActionItemListener, StyleManager {

    private int documentType;

    private NativeQuatenixOffice nativeQuatenixOffice;
    private History history;

    private BookmarkController bookmarkController;
    private FrameLayout viewMainLayout;
    private CustomSurfaceView surface;
    private File cameraImagePath; //camera로 찍은 이미지 경로
    private File tempDirRoot;
    private GcsApi gcsApi;

    private RelativeLayout editorLayout;
    private SparseIntArray pageLayoutStatus = null;



    private FindReplaceView findReplaceView;

    private int timeMeasurementKey;

    /**
     * Every action-bar and menu click comes through here. The GCS layer gets the first chance at
     * the click, and the switch runs only when it declines. The method returns true in every case,
     * so the click always counts as consumed, even for ids that match no case.
     */
    @Override
    public boolean doItemClick(int itemId, Object view) {

        if (!gcsApi.menuItemClicked(this, itemId, view)) {
            switch (itemId) {

                case android.R.id.home:
                case R.id.menu_back: {
                    processBack();
                }
                break;

                case R.id.menu_undo: {

                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            37,
                            163,
                            299
                    );

                    Logger.d("[Undo/Redo] menu_undo...");
                    Logger.d("[Undo/Redo] hasUndo : " + nativeQuatenixOffice.hasUndo());
                    if (nativeQuatenixOffice.hasUndo()) {
                        // Any IME composition in progress is committed and input is restarted
                        // before undoing. Otherwise the keyboard would keep a composing region
                        // that points into text the undo is about to change.
                        CustomSurfaceView editor = (CustomSurfaceView) findViewById(R.id.custom_view);
                        editor.finishComposingText();
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.restartInput(editor);
                        nativeQuatenixOffice.undo();
                        showProgressDialog(R.string.message_wait);
                    }
                }
                break;

                case R.id.menu_redo: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            38,
                            164,
                            300
                    );
                    Logger.d("[Undo/Redo] menu_redo...");
                    Logger.d("[Undo/Redo] hasRedo : " + nativeQuatenixOffice.hasRedo());
                    if (nativeQuatenixOffice.hasRedo()) {
                        // Same IME reset as undo, for the same reason: the composing state must
                        // not outlive the text that redo rewrites.
                        CustomSurfaceView editor = (CustomSurfaceView) findViewById(R.id.custom_view);
                        editor.finishComposingText();
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.restartInput(editor);
                        nativeQuatenixOffice.redo();
                        showProgressDialog(R.string.message_wait);
                    }
                }
                break;

                case R.id.menu_fullscreen:
                case R.id.menu_reflow: {
                    // The mode is read before toggling, so the click code and timing describe the
                    // mode being left. A timing start is recorded only when switching out of
                    // reflow mode into the other view, and only on Naver, Works or NCS builds.
                    if (isReflowMode()) {
                        NHNService.sendNClicks(16);
                    } else {
                        NHNService.sendNClicks(17);
                        if (ConfigUtil.isNaverOrWorksOrNCS()) {
                            LoggingManager.setStartTime("word", "viewmode", "change", timeMeasurementKey);
                        }
                    }
                    nativeQuatenixOffice.reflowViewToggle();
                }
                break;

                case R.id.menu_slide_show: {
                    NHNService.sendNClicks(142);
                    toggleSlideShowMode();
                }
                break;

                case R.id.menu_style: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            18,
                            143,
                            283
                    );
                    // The read-only check comes after the click is counted, so blocked attempts
                    // are still reported.
                    if (isReadOnly()) {
                        Util.showReadOnlyWindow(this);
                        return true;
                    }

                    // The style button is a toggle. When opening, the editor is picked by
                    // priority: table selection first, then a shape selection on the surface, then
                    // text.
                    if (isStyleEditorVisible()) {
                        hideStyleEditor();
                    } else {
                        if (nativeQuatenixOffice.hasTableSelection()) {
                            showTableStyleEditor();
                        } else if (surface.hasShapeSelection()) {
                            showShapeStyleEditor();
                        } else {
                            // Type 3 documents also accept a cell selection or a bare caret. The
                            // keyboard is hidden before the editor opens, and when none of these
                            // is present a select-cell warning replaces the editor.
                            if (nativeQuatenixOffice.getDocumentType() == 3) {
                                if (nativeQuatenixOffice.hasCellSelection() || nativeQuatenixOffice.hasTextSelection() || nativeQuatenixOffice.hasCarret() || nativeQuatenixOffice.hasShapeSelection()) {
                                    surface.hideKeyboard();
                                    showTextStyleEditor();
                                    // Focus is cleared and the keyboard hidden a second time after
                                    // 150 ms, after showing the style editor. That way the delayed
                                    // pass runs once the editor has appeared and any focus change
                                    // it caused has happened. When nothing has focus, the sheet
                                    // input view is used for the window token.
                                    viewMainLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            View view = getCurrentFocus();
                                            if (view == null) {
                                                view = findViewById(R.id.sheet_input_text);
                                            }
                                            InputMethodManager mgr = (InputMethodManager)
                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (mgr != null && view != null) {
                                                view.clearFocus();
                                                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                            }
                                        }
                                    }, 150);

                                    return true;
                                } else {
                                    MessagePopupWindow popupWindow = new MessagePopupWindow(this);
                                    popupWindow.setTitle(R.string.information);
                                    popupWindow.setMessage(R.string.warning_select_cell);
                                    popupWindow.show();
                                    return true;
                                }
                            } else if (nativeQuatenixOffice.hasCarret() || nativeQuatenixOffice.hasTextSelection() || nativeQuatenixOffice.hasShapeSelection()) {
                                showTextStyleEditor();
                            } else {
                                MessagePopupWindow popupWindow = new MessagePopupWindow(this);
                                popupWindow.setTitle(R.string.information);
                                popupWindow.setMessage(R.string.warning_select_text);
                                popupWindow.show();
                            }
                        }
                    }
                }
                break;

                case R.id.menu_share: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            579,
                            603,
                            591
                    );

                    Intent intent = new Intent();
                    intent.putExtra("docType", nativeQuatenixOffice.getDocumentType());
                    intent.putExtra("fromNdrive", history.isNdrive());
                    // The share menu is told the document is unsaved under the same three
                    // conditions that block "send to".
                    intent.putExtra("notSaved", history.isTempFile(this) || history.isStream(this) || nativeQuatenixOffice.hasUnSavedChanges());
                    intent.putExtra("fileName", history.getFileName());
                    intent.putExtra("filePath", getDocumentFilePath());
                    intent.putExtra("additionalinfo", Util.getAdditionalInfo(getIntent()));
                    UrlShareMenu.show(this, intent);
                }
                break;

                case R.id.menu_paste:
                case R.id.menu_paste2: {
                    surface.onPaste();
                }
                break;

                case R.id.menu_cell_add_row_column: {
                    nativeQuatenixOffice.insertCellToCurrentPosition();
                }
                break;

                case R.id.menu_cell_remove_row_column: {
                    nativeQuatenixOffice.removeCellToCurrentPosition();
                }
                break;

                case R.id.menu_cell_find:
                case R.id.menu_replace: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            25,
                            151,
                            292
                    );
                    // Only the find view's visibility is toggled. The cell input, action bar,
                    // comment view and slide navigation are hidden, and the drawer locked, whether
                    // the find view is opening or closing.
                    boolean visible = findReplaceView.isVisible();
                    findReplaceView.setVisible(!visible);
                    closeCellInputArea(true);
                    getSupportActionBar().hide();
                    closeCommentView();
                    hideSlideNavigation();
                    setEnableSlideNavigation(false);
                }
                break;

                case R.id.menu_freeze_pane: {
                    ImageButton imgBtn = (ImageButton) findViewById(R.id.menu_freeze_pane);

                    // The icon is chosen from the state before the toggle. A frozen pane gets the
                    // plain icon because it is about to be unfrozen, and the other way round.
                    boolean freezed = nativeQuatenixOffice.getFreezeSheetPaneState();
                    if (freezed) {
                        imgBtn.setImageResource(R.drawable.actionbar_cellfix);
                    } else {
                        imgBtn.setImageResource(R.drawable.actionbar_cellfix_on);
                    }
                    nativeQuatenixOffice.freezeSheetPane(!freezed);
                }
                break;

                case R.id.menu_copy: {
                    surface.onCopy();
                }
                break;

                case R.id.menu_cut: {
                    surface.onCut();
                }
                break;

                case R.id.menu_delete: {
                    nativeQuatenixOffice.deleteSelected();
                }
                break;

                case R.id.menu_filter: {

                    if (isReadOnly()) {
                        Util.showReadOnlyWindow(this);
                        return true;
                    }

                    // An auto filter cannot be applied inside a table. Otherwise the button
                    // toggles the sheet's filter on or off.
                    if (nativeQuatenixOffice.hasTableCellSelection()) {
                        MessagePopupWindow popupWindow = new MessagePopupWindow(this);
                        popupWindow.setTitle(R.string.information);
                        popupWindow.setMessage(R.string.msg_cannot_apply_filter_on_table);
                        popupWindow.show();
                        return true;
                    }

                    if (nativeQuatenixOffice.hasFilterOnSheet()) {
                        NHNService.sendNClicks(291);
                        nativeQuatenixOffice.deleteAutoFilter();
                    } else {
                        NHNService.sendNClicks(290);
                        nativeQuatenixOffice.setAutoFilter();
                    }

                }
                break;

                case R.id.menu_view_auto_save: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            26,
                            152,
                            293
                    );
                    Intent i = new Intent(this, AutoSaveListActivity.class);
                    i.putExtra("tempDirRootName", history.getTempDirName());
                    i.putExtra("docType", nativeQuatenixOffice.getDocumentType());
                    startActivityForResult(i, 102);

                }
                break;

                case R.id.menu_saveas: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            27,
                            153,
                            294
                    );
                    if (isReadOnly()) {
                        Util.showReadOnlyWindow(this);
                        return true;
                    }

                    // The keyboard is raised before the save view opens, ready for the file name.
                    surface.showKeyboard();
                    showFileSaveView();
                }
                break;

                case R.id.menu_set_pw: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            450,
                            451,
                            452
                    );
                    // The current protection flags are passed in so the dialog can offer to change
                    // the existing read and write passwords.
                    boolean updateRead = nativeQuatenixOffice.isReadProtected();
                    boolean updateWrite = nativeQuatenixOffice.isWriteProtected();
                    showUpdatePasswordDialog(updateRead, updateWrite);
                }
                break;

                case R.id.menu_sendto: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            28,
                            154,
                            295
                    );
                    // Sending is allowed only for a file already saved at its path. Temp files,
                    // streams and documents with unsaved edits get a save warning instead.
                    if (history.isTempFile(this) || history.isStream(this) ||
                            nativeQuatenixOffice.hasUnSavedChanges()) {

                        MessagePopupWindow win = new MessagePopupWindow(this);
                        win.setTitle(R.string.information);
                        win.setMessage(R.string.warning_file_save);
                        win.show();

                    } else {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("application/octet-stream");

                        String filename = getDocumentFilePath();
                        Uri uri = Uri.fromFile(new File(filename));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, getString(R.string.share)));
                    }
                }
                break;

                case R.id.menu_thumbnail: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            29,
                            155,
                            0
                    );
                    // Type 1 documents get a thumbnail overlay added on top of the editor layout,
                    // and type 2 documents toggle the left drawer. Other types do nothing here
                    // beyond the click count.
                    if (documentType == 1) {

                        // Mode 2 of the custom action bar is taken as reflow. The thumbnail view
                        // is told, so it can return to the same mode.
                        boolean wasReflow = false;
                        ActionBar ab = getSupportActionBar();
                        CustomActionBarView bv = (CustomActionBarView) ab.getCustomView();
                        if (bv.getMode() == 2) {
                            wasReflow = true;
                        }

                        // The view is inflated with attachToRoot false so the layout's params come
                        // from editorLayout, then added explicitly.
                        WordThumbnailView wordThumbnailView = (WordThumbnailView) getLayoutInflater().inflate(R.layout.word_thumbnail, editorLayout, false);

                        wordThumbnailView.setBookmark(false);
                        wordThumbnailView.setWasReflow(wasReflow);
                        wordThumbnailView.setPageLayoutStatus(pageLayoutStatus);
                        wordThumbnailView.setBookmarkList(bookmarkController.getList());
                        File dir = new File(tempDirRoot, "thumbnail");
                        wordThumbnailView.setThumbnailDir(dir);
                        wordThumbnailView.setNativeQuatenixOffice(nativeQuatenixOffice);

                        editorLayout.addView(wordThumbnailView);

                    } else if (documentType == 2) {
                        hideSelectionContextMenu();

                        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
                        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            drawerLayout.closeDrawer(Gravity.LEFT);
                        } else {
                            drawerLayout.openDrawer(Gravity.LEFT);
                        }
                    }
                }
                break;

                case R.id.menu_slide_view_note: {
                    NHNService.sendNClicks(156);
                    nativeQuatenixOffice.getSlideNote(-1);
                }
                break;

                case R.id.menu_bookmark: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            30,
                            157,
                            0
                    );

                    // Bookmarks are ignored entirely on Quatenix All builds and only offered for
                    // documents opened from N Drive. An empty or absent bookmark list shows a
                    // message instead of the overlay.
                    if (ConfigUtil.isQuatenixAll()) {
                        // 시냅올에서는 북마크 기능 지원 안함.
                        return true;
                    }

                    if (!history.isNdrive()) {
                        MessagePopupWindow popup = new MessagePopupWindow(this);
                        popup.setTitle(R.string.information);
                        popup.setMessage(String.format(getResources().getString(R.string.bookmark_ndrive), getResources().getString(R.string.ndrive)));
                        popup.show();

                    } else {
                        if (bookmarkController == null || bookmarkController.getList().isEmpty()) {
                            MessagePopupWindow popup = new MessagePopupWindow(this);
                            popup.setTitle(R.string.information);
                            popup.setMessage(R.string.bookmark_empty);
                            popup.show();

                        } else {
                            // For type 2 documents the selection menu and an open slide drawer are
                            // closed, so the bookmark overlay is not covered by them.
                            if (documentType == 2) {
                                hideSelectionContextMenu();
                                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
                                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                    drawerLayout.closeDrawer(Gravity.LEFT);
                                }
                            }

                            boolean wasReflow = false;
                            ActionBar ab = getSupportActionBar();
                            CustomActionBarView bv = (CustomActionBarView) ab.getCustomView();
                            if (bv.getMode() == 2) {
                                wasReflow = true;
                            }

                            WordThumbnailView wordThumbnailView = (WordThumbnailView) getLayoutInflater().inflate(R.layout.word_thumbnail, editorLayout, false);

                            wordThumbnailView.setBookmark(true);
                            wordThumbnailView.setBookmarkList(bookmarkController.getList());
                            wordThumbnailView.setWasReflow(wasReflow);
                            wordThumbnailView.setNativeQuatenixOffice(nativeQuatenixOffice);

                            // Page layout status is passed only for type 1 documents; other types
                            // get null.
                            if (documentType == 1) {
                                wordThumbnailView.setPageLayoutStatus(pageLayoutStatus);
                            } else {
                                wordThumbnailView.setPageLayoutStatus(null);
                            }

                            File dir = new File(tempDirRoot, "thumbnail");
                            wordThumbnailView.setThumbnailDir(dir);

                            editorLayout.addView(wordThumbnailView);
                        }
                    }
                }
                break;

                case R.id.menu_document_info: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            31,
                            158,
                            296
                    );
                    showDocumentInfo();
                }
                break;

                case R.id.menu_program_info: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            32,
                            159,
                            297
                    );
                    showProgramInfo();
                }
                break;

                case R.id.menu_customercenter: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            516,
                            517,
                            518
                    );
                    NoticeManager.startCustomerCenterActivity(this);
                }
                break;

                case R.id.menu_show_version: {
                    ProgramInfoDetailsDialogFragment.show(this);
                }
                break;

                case R.id.menu_view_history_all: {
                    viewHistoryAll();
                }
                break;

                case R.id.menu_save_temp: {
                    autoSaveTemp(true, false);
                }
                break;

                case R.id.menu_enable_dump_undo: {
                    boolean curr = nativeQuatenixOffice.getEnableUndoDump();
                    nativeQuatenixOffice.setEnableUndoDump(!curr);
                }
                break;

                case R.id.menu_media_scan: {
                    String path = getDocumentFilePath();
                    File f = new File(path);
                    // A scan is requested only when the document path names an existing regular
                    // file, and it covers the parent directory.
                    if (f.exists() && f.isFile()) {
                        Util.mediaScanDir(this, f.getParentFile());
                    }
                }
                break;

                case R.id.menu_cell_unhide: {
                    nativeQuatenixOffice.showHiddenCell();
                }
                break;

                case R.id.menu_slide_delete_current_page: {
                    nativeQuatenixOffice.deleteSlidePage(-1);
                }
                break;
                case R.id.menu_insert_textbox: {
                    NHNService.sendNClicks(146);

                    int shapeType = -2;
                    surface.insertShape(shapeType, false);
                }
                break;
                case R.id.menu_insert_slide: {
                    NHNService.sendNClicks(449);
                    showSlideLayoutGrid(-2);
                }
                break;

                case R.id.menu_insert_image: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            21,
                            147,
                            286
                    );

                    Intent i;
                    // Before KitKat the generic content picker is used; from KitKat on, a pick
                    // against the MediaStore image collection is used. Both are limited to image
                    // MIME types.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        i = new Intent(Intent.ACTION_GET_CONTENT);
                    } else {
                        i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    i.setType("image/*");

                    // Request code 1 marks an image pick, 2 a camera capture and 102 the auto-save
                    // list. Results are matched by these values.
                    startActivityForResult(i, 1);
                }
                break;

                case R.id.menu_insert_camera: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            22,
                            148,
                            287
                    );

                    Intent i = new Intent();

                    // The capture file gets a millisecond timestamp so repeated shots do not
                    // overwrite each other. The path is kept in a field because, with EXTRA_OUTPUT
                    // set, the camera writes to that file and the result intent may carry no image
                    // data.
                    String path = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                    cameraImagePath = new File(Environment.getExternalStorageDirectory(), path);
                    Uri mImageCaptureUri = Uri.fromFile(cameraImagePath);
                    i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                    startActivityForResult(i, 2);
                }
                break;

                case R.id.menu_insert_shape: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            23,
                            149,
                            288
                    );

                    showShapeView();
                }
                break;

                case R.id.menu_insert_memo: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            24,
                            150,
                            289
                    );

                    // A memo needs a text selection in type 1 documents and a cell selection in
                    // type 3 documents. Other types open the comment view with no selection check.
                    boolean noSelection = (nativeQuatenixOffice.getDocumentType() == 1
                            && !nativeQuatenixOffice.hasTextSelection())
                            || (nativeQuatenixOffice.getDocumentType() == 3
                            && !nativeQuatenixOffice.hasCellSelection());
                    if (noSelection) {
                        MessagePopupWindow popupWindow = new MessagePopupWindow(this);
                        popupWindow.setTitle(R.string.information);

                        // Any type other than 1 that reaches here is type 3, so the cell warning
                        // applies.
                        int message = nativeQuatenixOffice.getDocumentType() == 1
                                ? R.string.warning_select_text
                                : R.string.warning_select_cell;

                        popupWindow.setMessage(message);
                        popupWindow.show();
                    } else {
                        showCommentView("", "");
                    }
                }
                break;

            }
        }

        return true;
    }

    /**
     * Opens the left slide drawer without checking document type or lock mode.
     */
    public void showSlideNavigation() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void hideSlideNavigation() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * The drawer can be swiped open only when enabling and the document is type 2. Every other
     * case locks it closed, which also closes it if it is open.
     */
    private void setEnableSlideNavigation(boolean enable) {
        int lockMode;

        if (enable && documentType == 2) {
            lockMode = DrawerLayout.LOCK_MODE_UNLOCKED;
        } else {
            lockMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        drawerLayout.setDrawerLockMode(lockMode);
    }

    private void initSpinner(CustomSpinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Util.addAll(adapter, items);

        // The items are copied into a new ArrayList because Arrays.asList returns a fixed-size
        // view of the array.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(items));
        spinner.setItems(list);
        spinner.setListener(fontSelectionListener);
    }

    /**
     * Flags are only ORed in. Flags already set on the view are never cleared here.
     */
    private void setPaintFlag(TextView view, int paintFlag) {
        int flag = view.getPaintFlags();
        view.setPaintFlags(flag | paintFlag);
    }

    /**
     * The caret is shown at once. The visible style panels are refreshed after 200 ms, and while
     * any panel is refreshed the soft keyboard is disabled.
     */
    private void updateStyleView() {
        surface.showCarret();
        viewMainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The surface may be gone by the time the delayed refresh runs.
                if (surface != null) {
                    View fontStyle = viewMainLayout.findViewById(R.id.font_style);
                    View paraStyle = viewMainLayout.findViewById(R.id.para_style);

                    if (fontStyle != null && fontStyle.getVisibility() == View.VISIBLE) {
                        // 현재 스타일을 얻은 경우에만 정보 업데이트
                        if (surface.getCurrentStyle()) {
                            surface.showCarret();
                            final TextStyle info = surface.getTextStyle();
                            updateFontStyleView(fontStyle, info);
                        }

                        // 스타일 편집기가 보이는 동안 키보드 비활성화
                        surface.setEnableKeyboard(false);
                    }

                    if (paraStyle != null && paraStyle.getVisibility() == View.VISIBLE) {
                        ParaStyle paraStyleSpec = surface.getParaStyle();
                        updateParaStyleView(paraStyle, paraStyleSpec);

                        // 스타일 편집기가 보이는 동안 키보드 비활성화
                        surface.setEnableKeyboard(false);
                    }

                    ShapeStyleEditor shapeStyle = (ShapeStyleEditor) viewMainLayout.findViewById(R.id.shape_style_editor);
                    // The shape editor is refreshed, and the keyboard disabled, only when the
                    // current shape style could be read.
                    if (shapeStyle != null &&
                            shapeStyle.getVisibility() == View.VISIBLE) {
                        if (surface.getCurrentShapeStyle()) {
                            shapeStyle.setShapeStyle(surface.getShapeStyle());
                            surface.setEnableKeyboard(false);
                        }
                    }
                }
            }
        }, 200);
    }

}
