package com.quatenix.office;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.quatenix.office.appevent.AppEvent;
import com.quatenix.office.appevent.BookmarkChangedEvent;
import com.quatenix.office.appevent.CellCommentTapedEvent;
import com.quatenix.office.appevent.CellFilterSelectedEvent;
import com.quatenix.office.appevent.CellRowColumnSelectEvent;
import com.quatenix.office.appevent.CellSelectedEvent;
import com.quatenix.office.appevent.CellSelectionBoundChangedEvent;
import com.quatenix.office.appevent.CellStyleEvent;
import com.quatenix.office.appevent.CommentAddedEvent;
import com.quatenix.office.appevent.DocumentOpenedEvent;
import com.quatenix.office.appevent.FindResultEvent;
import com.quatenix.office.appevent.InvalidCellPositionEvent;
import com.quatenix.office.appevent.LayoutPageAddedEvent;
import com.quatenix.office.appevent.LayoutPageRemovedEvent;
import com.quatenix.office.appevent.PasswordUpdateResultEvent;
import com.quatenix.office.appevent.ReflowLayoutEvent;
import com.quatenix.office.appevent.ReflowViewToggleEvent;
import com.quatenix.office.appevent.ReplaceAllResultEvent;
import com.quatenix.office.appevent.ReplaceResultEvent;
import com.quatenix.office.appevent.ScaleChangedEvent;
import com.quatenix.office.appevent.ScrollBeginedEvent;
import com.quatenix.office.appevent.ScrollEndedEvent;
import com.quatenix.office.appevent.ShapeSelectionBeginedEvent;
import com.quatenix.office.appevent.SheetCellChangedEvent;
import com.quatenix.office.appevent.SheetSelectedEvent;
import com.quatenix.office.appevent.ShowContextMenuEvent;
import com.quatenix.office.appevent.SlideLayoutThumbnailCreatedEvent;
import com.quatenix.office.appevent.SlideLayoutUpdatedEvent;
import com.quatenix.office.appevent.SlideNoteEvent;
import com.quatenix.office.appevent.SlidePageDeletedEvent;
import com.quatenix.office.appevent.SlidePageInsertedEvent;
import com.quatenix.office.appevent.SlidePageMovedEvent;
import com.quatenix.office.appevent.TempSavedEvent;
import com.quatenix.office.appevent.TextCopiedEvent;
import com.quatenix.office.appevent.TextInputBeginedEvent;
import com.quatenix.office.appevent.TextSelectionBeginedEvent;
import com.quatenix.office.appevent.ThumbnailCreatedEvent;
import com.quatenix.office.appevent.UndoRedoEndedEvent;
import com.quatenix.office.appevent.UpdateMemoEndedEvent;
import com.quatenix.office.appevent.WritePasswordUnlockResultEvent;
import com.quatenix.office.cloud.NDrive;
import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.styleeditor.StyleEditorMainFragment;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ClipBoard;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.FastScrollHandle;
import com.quatenix.office.utils.KeyboardStatusTracker;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.SlideLayoutAdapter;
import com.quatenix.office.utils.Util;

import java.io.File;

/**
 * Hosts the document surface and reacts to engine events in handleAppEvent, keeping the action
 * bar, sheet input area, slide navigation and bookmarks in step.
 */
public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {

    private ClipBoard clipBoard;
    private int timeMeasurementKey;
    private FindReplaceView findReplaceView;
    private CustomSurfaceView surface;
    private File tempDirRoot;
    private BookmarkController bookmarkController;
    private NativeQuatenixOffice nativeQuatenixOffice;
    private GcsApi gcsApi ;
    private History history;
    private NavigationListAdapter navigationListAdapter;
    private RelativeLayout editorLayout;
    private FrameLayout viewMainLayout;
    /**
     * While false, bookmark changes are not sent out in case 29. Page insert, delete and move
     * clear it.
     */
    private boolean syncBookmarkServer;
    private int documentType;
    private boolean isReflow;
    private boolean invalidFile;
    private boolean isTxt;
    /**
     * Both are -1 while no single cell is selected, as after a row or column selection or a
     * filter.
     */
    private int selectedCellRow;
    private int selectedCellCol;
    private Rect selectedCellBound;
    private SheetBarView sheetbarView;
    private KeyboardStatusTracker keyboardStatus;
    private SlideLayoutAdapter slideLayoutAdapter = null;

    /**
     * Posted with a 400 ms delay at reflow start and removed at reflow end.
     */
    private Runnable showReflowLayoutDialog = new Runnable() {
        @Override
        public void run() {
            showProgressDialog(R.string.message_wait);
        }
    };
    /**
     * Posted 300 ms after the caret is cleared. Cancelled when text input begins.
     */
    private Runnable caretClearedCallback = new Runnable() {
        @Override
        public void run() {
            updateActionBarToNormalMode();
        }
    };
    private Runnable autoSaveEdit = new Runnable() {
        @Override
        public void run() {
            Logger.d("auto save edit");
            autoSaveTemp();
        }
    };
    /**
     * True only around programmatic updates of the cell input text.
     */
    private boolean ignoreCellTextInputChange = false;

    /**
     * Dispatches one engine event by its integer type. Each case casts the event to a specific
     * class, so a type number and its event class must always travel together. Types with no case
     * are still forwarded to gcsApi at the end. The early returns in the open-result case skip
     * that forwarding.
     */
    private void handleAppEvent(AppEvent event) {
        Logger.d("app event [%s] (%d) received", event.getClass().getSimpleName(), event.getType());
        CustomActionBarView actionBarView = (CustomActionBarView) getSupportActionBar().getCustomView();

        switch (event.getType()) {
            case 1: {
                ThumbnailCreatedEvent e = (ThumbnailCreatedEvent)event;
                int pageIndex = e.getPageIndex();
                if (navigationListAdapter != null) {
                    navigationListAdapter.thumbnailCreated(pageIndex);
                }
                WordThumbnailView wordThumbnailView = getWordThumbnailView();
                if (wordThumbnailView != null) {
                    wordThumbnailView.thumbnailCreated(pageIndex);
                }
            }
            break;

            case 4: {
                DocumentOpenedEvent e = (DocumentOpenedEvent)event;
                Logger.d("DocumentOpened result : %d", e.getResultCode());
                int resultCode = e.getResultCode();

                // Any non-zero result hides the progress dialog right away. On success (0) it
                // stays until setup below finishes.
                if(resultCode != 0)
                    hideProgressDialog();
                // Result 6 closes the activity without a message.
                if (resultCode == 6) {
                    finish();
                    return;
                }
                else if (resultCode == 1 || resultCode == 2 || resultCode == 3) {
                   tryOpenPasswordFile(false);
                }
                else if (resultCode == 4) {
                    tryOpenPasswordFile(true);
                }
                else {
                    final String fPath = getDocumentFilePath();
                    File file = null;

                    if (fPath != null) {
                        String filePath = getDocumentFilePath().toLowerCase();
                        if (e.getSuccess() == false &&
                                (filePath.endsWith(".nfrm") || filePath.endsWith("nform"))) {
                            invalidFile = true;
                            String msg = String.format(getResources().getString(R.string.message_local_nfrm_not_supported), getResources().getString(R.string.ndrive));
                            final MessagePopupWindow win = new MessagePopupWindow(this);
                            win.setTitle(R.string.information);
                            win.setMessage(msg);
                            win.setOnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    win.dismiss();
                                    finish();
                                }
                            });
                            win.show();
                            return;
                        }

                        // The local copy of a streamed document is registered for deletion when
                        // the activity is destroyed.
                        if(history.isStream(this)){
                            file = new File(history.getLocalFilePath());
                            addDeleteOnDestoryFile(file);
                        }
                    }
                    boolean isImport = true;

                    // isSuccess comes from the result code only. The branch below tests
                    // e.getSuccess() separately.
                    boolean isSuccess = resultCode == 0;

                    // Timing and open logs are sent only when a document path is known.
                    if(getDocumentFilePath() != null) {
                        String docType = getDocumentExtention(getDocumentFilePath().toLowerCase());
                        LoggingManager.sendTiming(getDocumentType(nativeQuatenixOffice.getDocumentType()), "document", "open", timeMeasurementKey);
                        LoggingManager.onCreateDocument(docType);
                        NHNService.sendConvLog(this, isImport, isSuccess, docType, resultCode);
                    }

                    if (e.getSuccess() == false) {
                        int msg = R.string.message_open_error;
                        String path = getDocumentFilePath();
                        // A specific message is picked only when the file exists. Codes other than
                        // 7, 8 and 5 keep the generic open error. A missing or null path always
                        // gives "does not exist".
                        if(path != null && new File(path).exists()) {
                            if(resultCode == 7) {
                                msg = R.string.message_unsupported_file_type;
                            }
                            else if(resultCode == 8) {
                                msg = R.string.message_unsupported_enc_file_type;
                            }
                            else if(resultCode == 5) {
                                msg = R.string.message_broken_file_type;
                            }
                        } else {
                            msg = R.string.message_file_does_not_exist;
                        }

                        final MessagePopupWindow win = new MessagePopupWindow(this);
                        win.setTitle(R.string.information);
                        win.setMessage(msg);
                        win.setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                win.dismiss();
                                invalidFile = true;
                                finish();

                            }
                        });
                        Log.i("QA", "FILE OPEN FAILED");
                        win.show();
                    } else {
                        // The read-only state is pushed to the engine before the creator,
                        // navigation or sheet setup runs.
                        nativeQuatenixOffice.setReadOnly(isReadOnly());

                        /* 생성자 기록은 temp저장됐을때만 기록함. */
                        if(history.isTempFile(this) && !history.isStream(this)){
                            String userName = Util.getUserName(this, getIntent());
                            nativeQuatenixOffice.setCreatorAndDate(userName);
                        }

                        Logger.d("document type %d , count %d , widht %d , height %d", e.getDocType(), e.getTotalPageCount(), e.getPageWidth(), e.getPageHeight());
                        // Slide navigation is built only for document type 2 with a non-negative
                        // page count.
                        if (e.getTotalPageCount() >= 0 && e.getDocType() == 2) {
                            DragSortListView navigation = (DragSortListView) findViewById(R.id.slide_navigation);
                            navigationListAdapter = new NavigationListAdapter(nativeQuatenixOffice, navigation, this, bookmarkController);

                            File thumbnailDir = new File(tempDirRoot, "thumbnail");
                            navigationListAdapter.setThumbnailDir(thumbnailDir);

                            int width = Util.getThumbnailWidth(this);
                            // Thumbnail height keeps the page aspect ratio. For example, a 960 x
                            // 540 page gives a ratio of 0.5625, so a 200 px width becomes 112 px
                            // after truncation. A page width of 0 makes the ratio infinite, or NaN
                            // if the height is also 0, which the int cast turns into
                            // Integer.MAX_VALUE or 0.
                            float ratio = e.getPageHeight() * 1.f / e.getPageWidth();
                            int height = (int)(width * ratio);
                            navigationListAdapter.setThumbnailSize(width, height);
                            navigationListAdapter.setPageCount(e.getTotalPageCount());
                            navigation.setAdapter(navigationListAdapter);
                            navigation.setOnItemClickListener(navigationListAdapter);
                            navigation.setOnScrollListener(navigationListAdapter);

                            DragSortController controller = new DragSortController(navigation);
                            controller.setDragHandleId(0);
                            // Pages can be reordered by dragging but not removed by swiping.
                            controller.setRemoveEnabled(false);
                            controller.setSortEnabled(true);
                            controller.setDragInitMode(2);
                            controller.setRemoveMode(0);

                            navigation.setFloatViewManager(controller);
                            navigation.setOnTouchListener(controller);
                            navigation.setDragEnabled(true);
                            navigation.setDragListener(navigationListAdapter);

                            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_container);
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            // A scrim color of 0 is fully transparent, so opening the drawer does
                            // not dim the document.
                            drawer.setScrimColor(0);
                            drawer.setDrawerListener(navigationListAdapter);
                        }


                        // documentType is what later cases compare with 3 before touching the
                        // sheet input area.
                        documentType = e.getDocType();
                        updateActionBarToNormalMode();
                        if(documentType == 3) {
                            ImageButton imgBtn = (ImageButton) findViewById(R.id.menu_freeze_pane);
                            if(nativeQuatenixOffice.getFreezeSheetPaneState()) {
                                imgBtn.setImageResource(R.drawable.actionbar_cellfix_on);
                            }

                            // A new SheetBarView is created on each open of a type-3 document and
                            // registered with the keyboard tracker. For other types an existing
                            // one is only hidden.
                            sheetbarView = new SheetBarView();
                            sheetbarView.onCreate(this, nativeQuatenixOffice, surface);
                            sheetbarView.setVisible(true);
                            keyboardStatus.addListener(sheetbarView);
                        } else {
                            if(sheetbarView != null) {
                                sheetbarView.setVisible(false);
                            }
                        }


                        initializeBookmark();
                        // A temp save runs as soon as the document has opened.
                        autoSaveTemp();

                        Intent i = getIntent();
                        // The "quatenixOpenShare" intent extra starts sharing mode right after
                        // opening.
                        if (i != null && i.getBooleanExtra("quatenixOpenShare", false)) {
                            startViewSharingMode(1, 0, 0);
                        }
                        // This branch is reached only when getSuccess() is true, so the dialog is
                        // always hidden once setup completes.
                        if (e.getSuccess()) {
                            hideProgressDialog();
                        }
                    }
                }
            }
            break;

            case 5: {
                CellSelectedEvent e = (CellSelectedEvent)event;

                // A non-empty bound (left < right) means there was a prior cell. Its pending input
                // is committed here, before selectedCellRow and selectedCellCol are overwritten
                // with the new cell.
                if (e.getLeft() < e.getRight()) {
                    updatePrevInputCellData();
                }

                final int row = e.getRow();
                final int col = e.getCol();

                selectedCellRow = row;
                selectedCellCol = col;

                String text = e.getText();

                actionBarView.setMode(11);
                final ViewGroup inputArea = (ViewGroup)findViewById(R.id.sheet_input_area);
                final EditText input = (EditText)inputArea.findViewById(R.id.sheet_input_text);

                // When a context menu is requested, the input keeps its current text instead of
                // being replaced by the cell text.
                if (!e.getShowContextMenu()) {
                    // The flag is raised only around the programmatic setText, so code that checks
                    // it can tell this change apart from user typing. It must be lowered again
                    // right after.
                    ignoreCellTextInputChange = true;
                    input.setText(text);
                    ignoreCellTextInputChange = false;
                }
                
                // The listener is replaced on every selection and captures this cell's final row
                // and col. Enter therefore commits to the cell selected at that moment. Returning
                // false leaves the default editor action in place.
                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        String text = input.getText().toString();
                        changeCellText(row, col, text, true);
                        return false;
                    }
                });

                // The caret is moved to the end after a 100 ms delay, after the new text has been
                // set.
                input.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        input.setSelection(input.getText().length());
                    }
                }, 100);

                setOnClickSymbolEvent();

                ImageButton btnAddFunc = (ImageButton) inputArea.findViewById(R.id.btn_sheet_add_func);
                btnAddFunc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NHNService.sendNClicks(334);
                        if (Util.isPhoneSize(MainActivity.this)) {
                            // On phone-size screens the function selector opens only when the main
                            // panel has no child. On larger screens it goes into the dedicated
                            // wrapper, which is made visible.
                            if(viewMainLayout.getChildCount() == 0) {
                                surface.hideKeyboard();
                                createCellFunctionSelector(viewMainLayout);
                            }
                        } else {
                            final ViewGroup cellFuncContainer = (ViewGroup) MainActivity.this.findViewById(R.id.large_cell_function_wrapper);
                            surface.hideKeyboard();
                            createCellFunctionSelector(cellFuncContainer);
                            cellFuncContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });

                View btnUpdateCell = inputArea.findViewById(R.id.btn_sheet_update_cell);
                btnUpdateCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NHNService.sendNClicks(335);
                        String text = input.getText().toString();
                        changeCellText(row, col, text, true);
                        surface.hideKeyboard();
                    }
                });

                View btnSymbolInput = inputArea.findViewById(R.id.btn_sheet_add_symbol);
                btnSymbolInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View symbolView = findViewById(R.id.sheet_input_symbol);
                        ImageView symbolMarker = (ImageView)findViewById(R.id.symbol_marker);
                        // Toggles the symbol panel. The marker icon is reset either way.
                        if (symbolView.getVisibility() == View.VISIBLE) {
                            NHNService.sendNClicks(337);
                            symbolView.setVisibility(View.GONE);
                        } else {
                            NHNService.sendNClicks(336);
                            symbolView.setVisibility(View.VISIBLE);
                        }
                        symbolMarker.setImageResource(R.drawable.icon_symbol_more);
                    }
                });

                // A function selector left open from a previous cell is detached on each new
                // selection. On larger screens its container is hidden as well.
                CellFunctionSelector selector = (CellFunctionSelector)findViewById(R.id.cell_func_selector);
                if (selector != null) {
                    ViewGroup parent = (ViewGroup)selector.getParent();
                    parent.removeView(selector);
                    if (!Util.isPhoneSize(this)) {
                        parent.setVisibility(View.GONE);
                    }
                }

                // While a single cell is selected, the input area replaces the sheet bar. Case 19
                // swaps them back.
                inputArea.setVisibility(View.VISIBLE);
                findViewById(R.id.sheetbar).setVisibility(View.GONE);

                if (e.getShowContextMenu()) {
                    showSelectionContextMenu(5, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());
                }
                
                // The Rect is updated in place, so every holder of selectedCellBound sees the new
                // bound. The field must already be allocated.
                selectedCellBound.left = e.getLeft();
                selectedCellBound.right = e.getRight();
                selectedCellBound.top = e.getTop();
                selectedCellBound.bottom = e.getBottom();
                if(sheetbarView != null)
                    sheetbarView.hideCellInputOverlay();
            }break;

            case 6: {
                // Inserting a page shifts bookmark indexes, and the whole list is replaced from
                // the event. Clearing syncBookmarkServer keeps case 29 from sending bookmark
                // changes out until the flag is set again.
                syncBookmarkServer = false;
                SlidePageInsertedEvent e = (SlidePageInsertedEvent)event;
                int[] bookmarkList = e.getBookmarkList();
                if (bookmarkController != null) {
                    bookmarkController.modify(bookmarkList);
                }
                if (navigationListAdapter != null) {
                    navigationListAdapter.pageInserted(e.getPageCount(), e.getInsertIndex());
                }
                // The view scrolls to the newly inserted page.
                nativeQuatenixOffice.scrollToPage(e.getInsertIndex());
                hideSelectionContextMenu();
            }
            break;

            case 7: {
                syncBookmarkServer = false;
                SlidePageDeletedEvent e = (SlidePageDeletedEvent)event;
                int[] bookmarkList = e.getBookmarkList();
                if (bookmarkController != null) {
                    bookmarkController.modify(bookmarkList);
                }
                if (navigationListAdapter != null) {
                    navigationListAdapter.pageInserted(e.getPageCount(), e.getDeleteIndex());
                }
                hideSelectionContextMenu();
            }
            break;

            case 8: {
                CellStyleEvent e = (CellStyleEvent)event;
                StyleEditorMainFragment editor = getStyleEditor();
                if (editor != null) {
                    editor.updateState(e);
                }
            }
            break;

            case 9: {
                // Cancels the 300 ms normal-mode reset that case 20 posts when the caret is
                // cleared. A caret that is cleared and placed again in quick succession therefore
                // keeps the text-editing action bar.
                surface.removeCallbacks(caretClearedCallback);
                // comments view
                View comment = findViewById(R.id.comment_view);
                boolean commentVisible;

                if (comment != null && comment.getVisibility() == View.VISIBLE) {
                    commentVisible = true;
                }
                else {
                    commentVisible = false;
                }

                // Action-bar mode and menus are left alone while the style editor or the comment
                // view is visible.
                if (! isStyleEditorVisible() && ! commentVisible) {

                    actionBarView.setMode(6);

                    final TextInputBeginedEvent e = (TextInputBeginedEvent) event;
                    actionBarView.setMode(6);

                    if (e.getShowContextMenu()) {
                        // The context menu and keyboard are shown after 600 ms. The keyboard alone
                        // waits 300 ms. e is final so the delayed code reads this event's bounds.
                        surface.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSelectionContextMenu(6, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());

                                if (e.getShowKeyboard()) {
                                    surface.showKeyboard();
                                }
                            }
                        }, 600);
                    } else if (e.getShowKeyboard()) {
                        surface.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                surface.showKeyboard();
                            }
                        }, 300);
                    } else if (isContextMenuShowing()) {
                        showSelectionContextMenu(6, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());
                    }
                }

                if(documentType == 3)
                    closeCellInputArea(true);
            }
            break;

            case 10: {
                actionBarView.setMode(6);

                TextSelectionBeginedEvent e = (TextSelectionBeginedEvent)event;
                showSelectionContextMenu(1, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editorLayout.getWindowToken(), 0);
            }
            break;

            case 11: {
                StyleEditorMainFragment styleEditor = (StyleEditorMainFragment)getSupportFragmentManager().findFragmentById(R.id.viewMain);
                if(styleEditor != null) {
                    styleEditor.updateState(event);
                }
            }
            break;

            case 30: {
                StyleEditorMainFragment styleEditor = (StyleEditorMainFragment)getSupportFragmentManager().findFragmentById(R.id.viewMain);
                if(styleEditor != null) {
                    styleEditor.updateState(event);
                }
            }
            // falls through to case 12

            case 12: {
                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 43, 169, 307);

                actionBarView.setMode(8);

                ShapeSelectionBeginedEvent e = (ShapeSelectionBeginedEvent)event;
                showSelectionContextMenu(2, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editorLayout.getWindowToken(), 0);

                if(documentType == 3)
                    closeCellInputArea(true);
            }
            break;

            case 13: {
                StyleEditorMainFragment styleEditor = (StyleEditorMainFragment)getSupportFragmentManager().findFragmentById(R.id.viewMain);
                if(styleEditor != null) {
                    styleEditor.updateState(event);
                }
            }
            break;

            case 14: {
                closeCellInputArea(true);
                updateActionBarToNormalMode();
            }
            break;

            case 15: {
                surface.hideKeyboard();
                // viewMain is hidden while scrolling. Case 16 shows it again.
                View v = findViewById(R.id.viewMain);
                v.setVisibility(View.GONE);

                hideSelectionContextMenu();

                ScrollBeginedEvent e = (ScrollBeginedEvent) event;

                // Fast-scroll handle and page indicator are skipped for document type 2.
                if(((ScrollBeginedEvent) event).getDocType() != 2) {

                    // SmartFastScroll을 위한 핸들러 위치 표시 및 좌측 페이지 인디케이터.
                    int currPageIndex = ((ScrollBeginedEvent) event).getCurrPageIndex();
                    int currTopPos = ((ScrollBeginedEvent) event).getCurrTopPos();

                    int totalPages = ((ScrollBeginedEvent) event).getTotalPages();

                    int dragAvailableHeight = 0;
                    FastScrollHandle fastScrollHandle = (FastScrollHandle) findViewById(R.id.fast_scroll_handle);
                    dragAvailableHeight = surface.getMeasuredHeight() - fastScrollHandle.getLayoutParams().height;

                    int totalDocumentHeight = ((ScrollBeginedEvent) event).getTotDocumentHeight();
                    // The engine reports scale in thousandths, e.g. 1500 becomes 1.5. With 1000 px
                    // of drag room and a 20000 px document, heightRatio is 0.05. A top position of
                    // 4000 then puts the handle at y 200, and the scroll ratio is 0.05 / 1.5 ≈
                    // 0.033.
                    float scaleFactor = ((ScrollBeginedEvent) event).getScaleFactor() / 1000.f;
                    // Float division, so a document height of 0 yields Infinity or NaN rather than
                    // an exception.
                    float heightRatio = (float) dragAvailableHeight / totalDocumentHeight;

                    int fastScrollHandlePosY = (int) (currTopPos * heightRatio);

                    fastScrollHandle.setScrollRatio((heightRatio / scaleFactor));
                    showFastScrollAndPageInfo(fastScrollHandlePosY, currPageIndex, totalPages);
                    hideFastScrollAndPageInfo();
                }
            }
            break;

            case 16: {
                ScrollEndedEvent e = (ScrollEndedEvent) event;
                ViewGroup v = (ViewGroup) findViewById(R.id.viewMain);
                v.setVisibility(View.VISIBLE);

                if (e.getHasCaret()) {
                    // The keyboard is shown again after scrolling only when a caret exists and no
                    // panel occupies viewMain.
                    if (v.getChildCount() == 0) {
                        surface.showKeyboard();
                    }
                }

                hideFastScrollAndPageInfo();
            }
            break;

            case 17: {
                ReflowViewToggleEvent e = (ReflowViewToggleEvent) event;
                // isReflow is recorded even for text files. The mode switch, history and
                // fullscreen info are skipped for them.
                isReflow = e.getIsReflowMode();
                if (!isTxt) {
                    hideFastScrollAndPageInfo();

                    if (e.getIsReflowMode()) {
                        actionBarView.setMode(2);
                        LoggingManager.sendTiming("word", "viewmode", "change", timeMeasurementKey);
                    } else {
                        actionBarView.setMode(1);
                    }
                    if (history != null) {
                        history.setReflow(e.getIsReflowMode());
                    }
                    displayReflowFullscreenInfo(e.getIsReflowMode());

                    setLastViewMode(e.getIsReflowMode());
                }
            }
            break;

            case 18: {
                hideSelectionContextMenu();
                updateActionBarToNormalMode();

                if(sheetbarView != null) {
                    sheetbarView.hideCellInputOverlay();
                }
            }
            break;

            case 19: {
                // Row or column selection first commits any pending cell input, then clears the
                // single-cell position to -1 and shows the sheet bar again.
                updatePrevInputCellData();

                selectedCellRow = -1;
                selectedCellCol = -1;

                actionBarView.setMode(10);

                CellRowColumnSelectEvent e = (CellRowColumnSelectEvent)event;
                showSelectionContextMenu(3, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());

                findViewById(R.id.sheet_input_area).setVisibility(View.GONE);
                findViewById(R.id.sheetbar).setVisibility(View.VISIBLE);

                if(nativeQuatenixOffice.isSheetColumnSelected()) {
                    NHNService.sendNClicks(312);
                }
                else if(nativeQuatenixOffice.isSheetRowSelected()) {
                    NHNService.sendNClicks(323);
                }

            }
            break;

            case 53: {
                if(documentType == 3) {

                    String text = nativeQuatenixOffice.getSelectedCellText();
                    ViewGroup inputArea = (ViewGroup)findViewById(R.id.sheet_input_area);
                    EditText input = (EditText)inputArea.findViewById(R.id.sheet_input_text);

                    ignoreCellTextInputChange = true;
                    input.setText(text);
                    ignoreCellTextInputChange = false;
                }
                Logger.d("reset auto save edit time ...");
                // Each content change stops and restarts the auto-save timer, so continuous
                // editing postpones the next auto-save.
                stopAutoSave(autoSaveEdit);
                startAutoSaveEdit();
            }
            break;

            case 54: {
                String path = ((TempSavedEvent)event).getTempSavedPath();
                postProcessAutoSave(path);
            }
            break;

            case 20: {
                // The switch back to the normal action bar is deferred by 300 ms so that case 9
                // can cancel it when text input begins again right away.
                surface.postDelayed(caretClearedCallback, 300);
            }
            break;

            case 21: {
                NHNService.sendNClicks(421);
                CellFilterSelectedEvent e = (CellFilterSelectedEvent)event;
                showFilterView(e);
                // Opening a filter leaves no single cell selected.
                selectedCellCol = -1;
                selectedCellRow = -1;

            }
            break;

            case 22: {
                SlideNoteEvent note = (SlideNoteEvent)event;
                if (note.getHasNote()) {
                    showSlideNote(note.getText());
                }
                else {

                    // The page index is zero-based, so the message shows page 0 as 1.
                    String message = getString(R.string.message_slide_note_does_not_exist, note.getPageIndex() + 1);
                    MessagePopupWindow popupWindow;
                    popupWindow = new MessagePopupWindow(this);

                    popupWindow.setTitle(R.string.information);
                    popupWindow.setMessage(message);
                    popupWindow.show();
                }
            }
            break;

            case 23: {
                SheetCellChangedEvent changed = (SheetCellChangedEvent)event;
                Logger.d("SheetCellChangedEvent : %d", changed.getReturnValue());
                if (changed.getReturnValue() != 0) {
                    String title;
                    // An empty engine title falls back to the generic information title. An empty
                    // message falls back to a string looked up from the return value. Both getters
                    // must return non-null.
                    if (changed.getErrorTitle().length() == 0) {
                        title = getResources().getString(R.string.information);
                    }
                    else {
                        title = changed.getErrorTitle();
                    }

                    String msg;
                    if (changed.getErrorMsg().length() != 0) {
                        msg = changed.getErrorMsg();
                    }
                    else {
                        msg = getString(Util.getReturnValueStringRes(changed.getReturnValue()));
                    }

                    int icon = R.drawable.icon_stop;
                    // Error style 1 uses the warning icon and 2 the information icon. Every other
                    // value uses the stop icon.
                    if (changed.getErrorStyle() == 1) {
                        icon = R.drawable.icon_warning;
                    }
                    else if (changed.getErrorStyle() == 2) {
                        icon = R.drawable.icon_infomation;
                    }

                    showCellValidationError(icon, title, msg);
                }
            }
            break;

            case 24: {
                SlideLayoutThumbnailCreatedEvent e = (SlideLayoutThumbnailCreatedEvent)event;

                if (slideLayoutAdapter != null) {
                    slideLayoutAdapter.thumbnailCreated(e.getPageIndex(), e.getLayoutId(), e.getTotalCount());
                }
            }
            break;

            case 25: {
                Logger.d("table selected");
                actionBarView.setMode(12);
            }
            break;

            case 26: {
                CellCommentTapedEvent e = (CellCommentTapedEvent)event;
                showCommentView(e.getComment(), e.getAuthor());
            }
            break;

            case 27: {
                ReflowLayoutEvent e = (ReflowLayoutEvent) event;
                Logger.d("reflow layout : %s  begin : %b", e.getClass().getName(), e.getIsBegin());
                if (e.getIsBegin()) {
                    // The progress dialog appears only if layout takes longer than 400 ms. The end
                    // event removes the pending post, so short layouts never show it, and then
                    // hides any dialog already shown.
                    editorLayout.postDelayed(showReflowLayoutDialog, 400);
                }
                else {
                    editorLayout.removeCallbacks(showReflowLayoutDialog);
                    hideProgressDialog();
                }
            }
            break;

            case 28: {
                View slideShowControl = findViewById(R.id.slide_show_control);

                // Ending the slide show restores free orientation, leaves fullscreen, hides the
                // show controls and brings the action bar back.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                slideShowControl.setVisibility(View.GONE);
                getSupportActionBar().show();
                gcsApi.endShowMode(this, null, false);

            }
            break;

            case 29: {
                BookmarkChangedEvent e = (BookmarkChangedEvent)event;
                if (e.getSetted()) {
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 33, 160, 0);
                }
                else {
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 34, 161, 0);
                }
                int index = e.getBookmarkIndex();
                bookmarkController.modify(index);
                if (navigationListAdapter != null) {
                    navigationListAdapter.notifyDataSetChanged();
                }

                // Bookmark changes are sent out only for documents whose history URI starts with
                // "ndrive", and only while syncBookmarkServer is true. Page insert, delete and
                // move clear that flag. history.getUri() must be non-null here.
                if(history.getUri().startsWith("ndrive") && syncBookmarkServer) {

                    String set = e.getSetted() ? "T" : "F";
                    String ndrivePath = Uri.parse(history.getUri()).getPath();
                    Logger.d("bookmark ndrivepath : [%s]", ndrivePath);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(NDrive.createBookmarkUri());
                    intent.putExtra("method", "set");
                    intent.putExtra("pageno", index);
                    // The same index goes out both as a single "pageno" and as a one-element
                    // "pagenos" array. "isbookmarkset" carries "T" or "F".
                    intent.putExtra("pagenos", new int[] {index});
                    intent.putExtra("isbookmarkset", set);

                    Bundle bundle = getAdditionalInfoBundle();
                    if (bundle != null) {
                        Logger.d("bookmark put additionalinfo");
                        intent.putExtra("additionalinfo", bundle);
                    }
                    else {
                        Logger.d("bookmark no additionalinfo");
                    }
                    Util.logIntent(intent);

                    startActivity(intent);
                }
            }
            break;

            case 31: {
                CommentAddedEvent e = (CommentAddedEvent)event;
                // Result 1 closes the comment view and 2 asks for a text selection. Any other
                // result hides the keyboard and shows the error 150 ms later.
                if (e.getResult() == 1) {
                    closeCommentView();
                }
                else if (e.getResult() == 2) {
                    MessagePopupWindow win = new MessagePopupWindow(this);
                    win.setTitle(R.string.information);
                    win.setMessage(R.string.warning_select_text);
                    win.show();
                }
                else {
                    surface.hideKeyboard();
                    viewMainLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MessagePopupWindow win = new MessagePopupWindow(MainActivity.this);
                            win.setTitle(R.string.information);
                            win.setMessage(R.string.message_error_insert_comment);
                            win.show();
                        }
                    }, 150);
                }
            }
            break;

            case 32: {
                int fromIndex = ((LayoutPageAddedEvent)event).getFromIndex();
                int length = ((LayoutPageAddedEvent)event).getLength();
                pageLayoutAdded(fromIndex, length);
                Logger.d("[Event] LayoutPageAdded(from:%d, length:%d)", fromIndex, length);
            }
            break;

            case 33: {
                int fromIndex = ((LayoutPageRemovedEvent)event).getFromIndex();
                int length = ((LayoutPageRemovedEvent)event).getLength();
                pageLayoutRemoved(fromIndex, length);
                Logger.d("[Event] LayoutPageRemoved(from:%d, length:%d)", fromIndex, length);
            }
            break;

            case 34: {
                Logger.d("[Event] LayoutPageDone()");
                pageLayoutDone();
            }
            break;

            case 35: {
                float scale = ((ScaleChangedEvent)event).getNewScale();
                // Formatted with the default locale, e.g. 1.5 shows as "X 1.50", or "X 1,50" where
                // a comma is the decimal mark.
                String text = String.format("X %3.2f", scale);

                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            break;

            case 36: {
                ShowContextMenuEvent e = (ShowContextMenuEvent) event;
                showSelectionContextMenu(6, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());
            }
            break;

            case 37: {
                InvalidCellPositionEvent e = (InvalidCellPositionEvent) event;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.message_cannot_move_cell_off_sheet)).setIcon(android.R.drawable.ic_dialog_alert);
                // The button does nothing itself. An AlertDialog button dismisses the dialog on
                // its own.
                builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
            break;

            case 38: {
                CustomSurfaceView editorView = (CustomSurfaceView) findViewById(R.id.custom_view);
                editorView.setEnableFling(true);
            }
            break;

            case 39: {
                int index = ((SheetSelectedEvent) event).getSheetIndex();
                // Negative sheet indexes are ignored.
                if (index >= 0)
                    changeSheetView(index);
            }
            break;

            case 41: {
                showWritePasswordInput(false);
            }
            break;

            case 40: {
                WritePasswordUnlockResultEvent e = (WritePasswordUnlockResultEvent)event;
                // A message of 0 means no popup. Status 0 asks for the password again and 1 shows
                // a toast. Unlisted statuses do nothing.
                int message = 0;
                switch (e.getStatus()) {
                    case 0:
                        showWritePasswordInput(true);
                        break;

                    case 1:
                        Toast.makeText(this, R.string.message_write_unlock_success, Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        message = R.string.message_not_write_locked;
                        break;

                    case 3:
                        message = R.string.message_write_already_unlocked;
                        break;

                    case 4:
                        message = R.string.message_protected_document_empty_password;
                        break;
                }
                if (message != 0) {
                    MessagePopupWindow win = new MessagePopupWindow(this);
                    win.setTitle(R.string.information);
                    win.setMessage(message);
                    win.show();
                }
            }
            break;

            case 42: {
                if(nativeQuatenixOffice.isSheetColumnSelected()) {
                    NHNService.sendNClicks(313);
                }
                else if(nativeQuatenixOffice.isSheetRowSelected()) {
                    NHNService.sendNClicks(324);
                }
            }
            break;

            case 43: {
                if(ConfigUtil.isNaverOrWorksOrNCS()) {
                    LoggingManager.sendTiming("slide", "slideshow", "open", timeMeasurementKey);
                }
            }
            break;

            case 44: {
                Util.showReadOnlyWindow(this);
            }
            break;

            case 45:
                NHNService.sendNClicks(175);
                break;

            case 46:
                NHNService.sendNClicks(174);
                break;

            case 47:
                NHNService.sendNClicks(176);
                break;

            case 48:
                NHNService.sendNClicks(180);
                break;

            case 49: {
                syncBookmarkServer = false;
                SlidePageMovedEvent e = (SlidePageMovedEvent)event;
                int[] bookmarkList = e.getBookmarkList();
                if(bookmarkController != null) {
                    bookmarkController.modify(bookmarkList);
                }
                if(navigationListAdapter != null) {
                    navigationListAdapter.notifyDataSetChanged();
                }
                hideSelectionContextMenu();
            }
            break;

            case 50: {
                int slideIndex = ((SlideLayoutUpdatedEvent)event).getSlideIndex();
                if (navigationListAdapter != null) {
                    navigationListAdapter.slideLayoutUpdated(slideIndex);
                }
            }
            break;

            case 51: {
                TextCopiedEvent e = (TextCopiedEvent) event;
                clipBoard.copyToClipBoard(e.getText());
            }
            break;

            case 52: {
                clipBoard.invalidateSystemClipBoardText();
            }
            break;

            case 55: {
                PasswordUpdateResultEvent ev = (PasswordUpdateResultEvent)event;
                // The result is delivered only if the dialog is still attached under this tag.
                // Otherwise it is dropped.
                UpdatePasswordDialog dialog = (UpdatePasswordDialog)getSupportFragmentManager().findFragmentByTag("UpdatePasswordDialog");
                if (dialog != null) {
                    dialog.onUpdatePasswordResult(ev.getStatus());
                }
            }
            break;

            case 56: {
                CellSelectionBoundChangedEvent ev = (CellSelectionBoundChangedEvent)event;
                Logger.d("selected cell bound : (%d,%d,%d,%d)", ev.getLeft(), ev.getTop(), ev.getRight(), ev.getBottom());
                // Keeps the cached bound in step with the engine, then lets the sheet bar
                // reposition itself.
                selectedCellBound.left = ev.getLeft();
                selectedCellBound.top = ev.getTop();
                selectedCellBound.right = ev.getRight();
                selectedCellBound.bottom = ev.getBottom();
                if(sheetbarView != null) {
                    sheetbarView.cellBoundChanged();
                }
            }
            break;

            case 57: {
                hideSelectionContextMenu();
            }
            break;

            case 58: {
                MessagePopupWindow popup = new MessagePopupWindow(this);
                popup.setTitle(R.string.information);
                popup.setMessage(R.string.msg_cannot_modify_merge_cell);
                popup.show();
            }
            break;

            case 59: {
                MessagePopupWindow popup = new MessagePopupWindow(this);
                popup.setTitle(R.string.information);
                popup.setMessage(R.string.msg_cannot_paste_fixed_area);
                popup.show();
            }
            break;

            case 60: {
                CustomSurfaceView editorView = (CustomSurfaceView)(findViewById(R.id.custom_view));
                editorView.beginHandleScrollTimer();
            }
            break;
            case 61: {
                CustomSurfaceView editorView = (CustomSurfaceView)(findViewById(R.id.custom_view));
                editorView.cancelHandleScrollTimer();
            }
            break;

            case 64: {
                UndoRedoEndedEvent ev = (UndoRedoEndedEvent)event;
                Logger.d("UndoRedoEnded type : %d  success : %b", ev.getOperation(), ev.getSuccess());

                // The progress dialog is hidden whether the undo or redo succeeded or not.
                hideProgressDialog();
            }
            break;

            case 65: {
                UpdateMemoEndedEvent ev = (UpdateMemoEndedEvent)event;
                Logger.d("UpdateMemoEnded  id(%d) success(%b)", ev.getMemoId(), ev.getSuccess());
            }
            break;

            case 66: {
                // The progress dialog is hidden first. A not-found message appears only when the
                // find view is visible and the search failed.
                hideProgressDialog();
                FindResultEvent ev = (FindResultEvent) event;
                if (findReplaceView != null && findReplaceView.isVisible())
                    if (!ev.getSuccess())
                        findReplaceView.showNoFoundResultMessage();
            }
            break;

            case 67: {
                hideProgressDialog();
                ReplaceResultEvent ev = (ReplaceResultEvent) event;
                if (findReplaceView != null && findReplaceView.isVisible())
                    if (!ev.getSuccess())
                        findReplaceView.showNoFoundResultMessage();
            }
            break;

            case 68: {
                hideProgressDialog();

                ReplaceAllResultEvent ev = (ReplaceAllResultEvent) event;
                if (findReplaceView != null && findReplaceView.isVisible())
                    findReplaceView.showReplaceResultMessage(ev.getReplaceCount());
            }
            break;
        }

        // Runs after every case that ends with break, so gcsApi sees each event after the activity
        // has handled it. The returns in case 4 are the only paths that skip it.
        if(gcsApi != null)
            gcsApi.handleAppEvent(event);
    }

}
