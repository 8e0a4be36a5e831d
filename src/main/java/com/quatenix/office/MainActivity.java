/*
 * Runs the document editor screen. It builds the native engine wrapper, works out the file, temp
 * directory and history record from the launching intent, and opens the document, asking first
 * about a leftover auto save or a password when needed. Engine callbacks arrive as AppEvent
 * objects through a main-thread Handler and are routed by numeric type in handleAppEvent, which
 * keeps the action bar mode, sheet input area, slide drawer, bookmarks and context menu in step
 * with the document. Action bar and popup menu clicks go through doItemClick, and the back key
 * goes through processBack, which closes one overlay at a time before offering to save. The
 * history record and a per-document temp directory under the cache dir are shared by opening,
 * saving, auto save and teardown, so both must be set before openDocument runs. Auto save runs on
 * two Runnables posted to the editor view: a periodic one, and one that is restarted after every
 * edit.
 */
package com.quatenix.office;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.quatenix.office.nform.FormUtil;
import com.quatenix.office.nhn.NHNClickLog;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.notice.NoticeManager;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.style.ParaStyle;
import com.quatenix.office.style.ShapeResToTypeMapper;
import com.quatenix.office.style.ShapeStyle;
import com.quatenix.office.style.TextStyle;
import com.quatenix.office.styleeditor.StyleEditorMainFragment;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.urlshare.UrlShareMenu;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.BackKeyHandleView;
import com.quatenix.office.utils.ClipBoard;
import com.quatenix.office.utils.ColorPicker;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.ConfirmPopupWindow;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.CustomSpinner;
import com.quatenix.office.utils.DocumentProviderUtil;
import com.quatenix.office.utils.FastScrollHandle;
import com.quatenix.office.utils.KeyboardStatusTracker;
import com.quatenix.office.utils.Language;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.PageInfoView;
import com.quatenix.office.utils.ProgramInfoDetailsDialogFragment;
import com.quatenix.office.utils.SelectionContextMenu;
import com.quatenix.office.utils.SlideLayoutAdapter;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Editor screen that dispatches action items and acts as the style manager for the open document.
 *
 * Activity hosting the document surface, the style and function panels and the comment views. It
 * also handles results from image pickers, shape selection, auto save and the ndrive overwrite
 * save.
 *
 * Hosts the document surface and reacts to engine events in handleAppEvent, keeping the action
 * bar, sheet input area, slide navigation and bookmarks in step.
 *
 * Activity hosting the native document editor; it also keeps the bookmark, find-bar and cell-input
 * UI in step with the document type.
 */
public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {

    /**
     * Intent extra keys for launches from a cloud drive app. The version and path extras describe
     * the remote file; the keys are public so that other components can build such intents.
     */
    public static final String EXTRA_NDRIVE_FILE_VERSION = "ndriveFileVersion";
    public static final String EXTRA_NDRIVE_PATH = "ndrivePath";

    /**
     * Extra naming which drive service sent the intent; the three constants that follow are the
     * values it may carry.
     */
    public static final String EXTRA_NDRIVE_SERVICE = "service";
    public static final String EXTRA_NDRIVE_SERVICE_NDRIVE = "ndrive";
    public static final String EXTRA_NDRIVE_SERVICE_worksdrive = "worksdrive";
    public static final String EXTRA_NDRIVE_SERVICE_officedrive = "officedrive";

    /**
     * Preference key for the last view mode of page documents. isLastViewModeReflow and
     * setLastViewMode use the literal "lastViewMode" rather than this constant, so the two
     * spellings must stay identical.
     */
    private static final String PREF_LAST_VIEW_MODE = "lastViewMode";
    /**
     * Meaning of the stored boolean: false is the fullscreen page view and true is reflow, which
     * is also the default read when nothing has been stored yet.
     */
    private static final boolean PREF_LAST_VIEW_MODE_FULLSCREEN = false;
    private static final boolean PREF_LAST_VIEW_MODE_REFLOW = true;

    /**
     * Private request codes for startActivityForResult. onActivityResult handles
     * REQUEST_SAVE_NDRIVE in its own branch and the rest in a switch that runs only on RESULT_OK,
     * so two codes here must never share a value.
     */
    private static final int REQUEST_SELECT_SHAPE = 100;
    private static final int REQUEST_FILESAVE = 101;
    private static final int REQUEST_AUTO_SAVE_LIST = 102;
    private static final int REQUEST_SAVE_NDRIVE = 103;
    private static final int REQUEST_SAVE_BOOKMARK = 104;
    private static final int REQUEST_LOGIN = 1012;

    /**
     * Public request codes for inserting a gallery image or a camera photo. Both are handled in
     * onActivityResult's RESULT_OK switch and lead to surface.insertImage with an EXIF rotation.
     */
    public static final int REQUEST_INSERT_IMAGE = 1;
    public static final int REQUEST_INSERT_CAMERA = 2;

    /**
     * Edit levels passed to startViewSharingMode. The automatic share started after opening with
     * the "quatenixOpenShare" extra passes 1, the read-only level.
     */
    public static final int EditLevelWritable = 0;
    public static final int EditLevelReadOnly = 1;
    public static final int EditLevelLinkOnly = 2;
    public static final int EditLevelZero = 3;

    /**
     * Fragment tag of the style editor. getStyleEditor and showStyleEditor use the literal
     * "STYLE_EDITOR_TAG", so the literals and this constant must match or the editor could be
     * added twice.
     */
    private static final String STYLE_EDITOR_TAG = "STYLE_EDITOR_TAG";
    /**
     * Folder and file names inside the document temp dir. openDocumentImpl, saveFile, autoSaveTemp
     * and the thumbnail views build their paths from the same strings as literals.
     */
    private static final String THUMBNAIL_DIR_NAME = "thumbnail";
    private static final String WORK_DIR_NAME = "work";
    private static final String AUTO_SAVE_FILE_NAME_PREFIX = "autosave";

    /**
     * Auto save delays in milliseconds. 600 * 1000 is ten minutes for the periodic save started in
     * onResume and after each save; 20 * 1000 is twenty seconds after the last edit, restarted by
     * the edit event (type 53).
     */
    private static final long AUTO_SAVE_PERIOD_ENTERVAL = 600 * 1000;
    private static final long AUTO_SAVE_EDIT_INTERVAL = 20 * 1000;

    /**
     * Key that ties each LoggingManager.setStartTime call to its matching sendTiming call, for
     * document loading, view mode change and slide show timing.
     */
    private int timeMeasurementKey;
    /**
     * True until a slide page insert, delete or move event (types 6, 7 and 49) sets it to false.
     * While true, each bookmark toggle is sent to the drive right away. Once false, single-page
     * updates stop and the whole bookmark list is sent after the next drive save in
     * onActivityResult.
     */
    private boolean syncBookmarkServer;

    /**
     * Local list of bookmarked page indexes. initializeBookmark fills it after opening, bookmark
     * and slide page events update it, and the bookmark view, slide navigation and save dialog
     * read it.
     */
    private BookmarkController bookmarkController;

    public static final String EXTRA_NEW_DOCUMENT = "newDoc";
    public static final String EXTRA_NEW_DOCUMENT_WORD = "word";
    public static final String EXTRA_NEW_DOCUMENT_SLIDE = "slide";
    public static final String EXTRA_NEW_DOCUMENT_CELL = "cell";
    public static final String EXTRA_NEW_DOCUMENT_FORM = "form";
    public static final String EXTRA_LOAD_AUTO_SAVE = "loadAutoSave";

    // native quatenix office
    private NativeQuatenixOffice nativeQuatenixOffice;
    /**
     * Created by reflection from BuildConfig.GCS_API_IMPL in onCreate. It gets the first look at
     * menu clicks and activity results, sees every app event after handleAppEvent, and controls
     * the show mode used by slide show and view sharing.
     */
    private GcsApi gcsApi;
    /**
     * Colour picker overlay opened from the font colour or background buttons of the inline style
     * panel; its target id decides which style a picked colour is sent to.
     */
    private FontColorView fontColorView;
    /**
     * Root editor layout (R.id.editor). Besides hosting the thumbnail view and file save view, it
     * serves as the Handler for the delayed Runnables: the fast scroll hider, the reflow wait
     * dialog and the relaunch after a save.
     */
    private RelativeLayout editorLayout;
    /**
     * Container for the inline style panels, the comment view and, on phones, the cell function
     * selector. A child count above zero counts as an open layer for the back key and for the
     * add-function button.
     */
    private FrameLayout viewMainLayout;
    /**
     * Handler created on the main thread in onCreate and given to the native wrapper. Each Message
     * it handles carries an AppEvent in obj, which is passed straight to handleAppEvent.
     */
    private Handler renderToAppHandler;
    /**
     * Thumbnail adapter of the slide navigation drawer. It is created only when a slide document
     * opens successfully, so it stays null for other types and every use checks for null first.
     */
    private NavigationListAdapter navigationListAdapter;
    /**
     * The single shared progress dialog. It is null whenever no dialog is showing, because
     * hideProgressDialog drops the instance after dismissing it.
     */
    private ProgressDialog progressDialog;

    private int delay = 100;
    // ui
    private CustomSurfaceView surface;

    // 공통 데이터
    private boolean bCommentView = false;

    /**
     * File the camera app is asked to write the photo to. It is cleared after a successful insert,
     * so a later result can't insert the same photo again.
     */
    private File cameraImagePath; //camera로 찍은 이미지 경로
    private Uri capturedImageURI = null;

    /**
     * Set by setFastScrollMode and read by other views through isFastScrollMode; turning it on
     * also sends a click-log event.
     */
    private boolean fastScrollMode = false;
    /**
     * Kept as a field so the close button and back key listener created in setDocumentInfo and
     * showDocumentInfo can dismiss the same popup.
     */
    private PopupWindow mDocInfoPopupWindow = null;

    /**
     * When set, the next reflow or fullscreen toggle skips the one-time help dialog and clears the
     * flag, so only a single toggle is affected.
     */
    private boolean ignoreViewModeMessageOneTime = false;

    /**
     * Read from the "CALLEDFROMSYNAP" intent extra. When true, the click-log lifecycle calls in
     * onWindowFocusChanged, onResume, onPause and onDestroy are skipped.
     */
    boolean isCalledFromQuatenixOffice = false;
    private boolean isNdriveFile;
    /**
     * True when the document path ends in .HWP or .HML, compared in upper case; it is passed to
     * the file save dialog.
     */
    private boolean isHwp;
    // native에 설정하지 않고 java에서 관리하는 설정 데이터
    private boolean isReflow;
    /**
     * True for .TXT or .TEXT paths. Plain text keeps its own action bar mode, ignores reflow
     * toggle events and gets no thumbnail or bookmark menu item.
     */
    private boolean isTxt;

    /**
     * Starts as DOCUMENT_TYPE_UNKNOWN and is set from the DocumentOpenedEvent only after a
     * successful open, so menus, auto save names and the action bar treat the document as unknown
     * until then.
     */
    private int documentType;

    /**
     * Bridge between text copied in the engine and the system clipboard. It is created with a
     * random id in onCreate and disposed in onDestroy.
     */
    private ClipBoard clipBoard;

    /**
     * Sheet tab bar together with the cell input overlay. It is created only when a spreadsheet
     * opens, so it is null for other document types and is checked before each use.
     */
    private SheetBarView sheetbarView;

    /**
     * Per-page layout states kept in pageLayoutStatus. A page missing from the sparse array reads
     * as PAGE_LAYOUT_NONE through the default passed to get.
     */
    public static final int PAGE_LAYOUT_NONE = 0;
    public static final int PAGE_LAYOUT_OK = 1;

    /**
     * Thumbnail states that can be stored for a page in the same map. pageLayoutAdded only writes
     * PAGE_LAYOUT_OK over a page that has no state, so these values are not overwritten.
     */
    public static final int PAGE_THUMBNAIL_REQUESTED = 2;
    public static final int PAGE_THUMBNAIL_CREATED = 3;
    /**
     * Sparse map from page index to layout state. Layout-page events fill and clear it, and the
     * Word thumbnail view receives the same instance, so both see the same states.
     */
    private SparseIntArray pageLayoutStatus;

    /**
     * Find and replace bar. While it is visible the action bar is hidden and slide navigation is
     * locked, and both are restored when a tap or the back key closes it.
     */
    private FindReplaceView findReplaceView;

    /**
     * History record of the open document: its URI, local path, temp dir name, view state and
     * drive extra info. loadHistoryItem sets it, and save-as or a drive save can replace or rename
     * it.
     */
    private History history;
    /**
     * Stores history records and finds them by URI or by temp dir name.
     */
    private HistoryManager historyManager;

    /**
     * Views that cleanSubView closes on back, checked in this order. The first one found is either
     * told about the back key, when it is a BackKeyHandleView, or removed from its parent, and
     * only one is handled per call.
     */
    private final int[] removableViewIds = new int[] {
            R.id.file_save,
            R.id.font_color, R.id.shape,
            R.id.style_menu, R.id.shape_style_editor, R.id.cell_style_editor,
            R.id.word_thumbnail, R.id.cell_func_selector
    };

    /**
     * These exist only while the slide layout dialog is open. Its dismiss listener nulls both, so
     * layout thumbnail events that arrive later are dropped.
     */
    private SlideLayoutAdapter slideLayoutAdapter = null;
    private Dialog slideLayoutDialog = null;


    /**
     * Per-document working directory under the cache dir, named after history's temp dir name. It
     * holds the thumbnail, work and slide_layout folders and the auto save file, and onDestroy may
     * delete it as a whole.
     */
    private File tempDirRoot;
    /**
     * Number of a new untitled document, from Util.findNextTempNumber; it stays -1 for documents
     * that aren't new. getDocTitle adds it to the title, and postProcessAutoSave records it in the
     * temp dir.
     */
    private int currentTempNum = -1;


    /**
     * Posted with a 400 ms delay when a reflow layout begins and removed when it ends, so a layout
     * that finishes quickly never shows the wait dialog.
     */
    private Runnable showReflowLayoutDialog =  new Runnable() {
        @Override
        public void run() {
            showProgressDialog(R.string.message_wait);
        }
    };

    /**
     * Posted 300 ms after a caret-cleared event (type 20). A text input event inside that window
     * removes it, so the action bar doesn't drop back to normal mode between two caret moves.
     */
    private Runnable caretClearedCallback =  new Runnable() {
        @Override
        public void run() {
            updateActionBarToNormalMode();
        }
    };

    /**
     * Idle auto save. It is removed and posted again after each edit event, so it fires 20 seconds
     * after the last change.
     */
    private Runnable autoSaveEdit =  new Runnable() {
        @Override
        public void run() {
            Logger.d("auto save edit");
            autoSaveTemp();
        }
    };

    /**
     * Periodic auto save, fired ten minutes after the last restart. autoSaveTemp skips the write
     * when the engine reports no unsaved changes.
     */
    private Runnable autoSavePeriod =  new Runnable() {
        @Override
        public void run() {
            Logger.d("auto save period");
            autoSaveTemp();
        }
    };

    /**
     * Set around programmatic setText calls on the cell input, so the TextWatcher doesn't treat
     * them as typing and doesn't turn off cell selection in the engine.
     */
    private boolean ignoreCellTextInputChange = false;

    /**
     * Hides both the fast scroll handle and the page indicator. hideFastScrollAndPageInfo posts it
     * with a delay, and each new show removes it first so a pending hide doesn't cut the new
     * display short.
     */
    private Runnable fastScrollPageInfoHider =  new Runnable() {
        @Override
        public void run() {
            FastScrollHandle fastScroll = (FastScrollHandle)findViewById(R.id.fast_scroll_handle);
            fastScroll.setVisibility(View.GONE);

            PageInfoView pageInfo = (PageInfoView)findViewById(R.id.page_info_view);
            pageInfo.setVisibility(View.GONE);
        }
    };


    /**
     * Tracks soft keyboard visibility for the editor layout and notifies its listeners, the
     * surface and, for spreadsheets, the sheet bar.
     */
    private KeyboardStatusTracker keyboardStatus;

    /**
     * Files to remove in onDestroy. They are deleted only when their path begins with the internal
     * or external cache dir.
     */
    private List<File>  deleteOnDestoryFiles;   // Temp files to be destoyed on destory

    /**
     * Whether onDestroy deletes the whole temp dir, auto save included. onCreate sets it to the
     * inverse of loadAutoSave; saving, choosing not to save and restoring an auto save change it
     * later.
     */
    private boolean deleteAutoSaveOnFinish;

    /**
     * Screen bounds of the selected cell, (-1,-1,-1,-1) before any selection. Cell selection and
     * bound-change events update it, and other views read it through getSelectedCellBound.
     */
    private Rect selectedCellBound;
    /**
     * Row and column of the selected cell, -1 when no single cell is selected.
     * updatePrevInputCellData, updateSelectedCellData and showStyleEditor skip the commit of cell
     * text in that case.
     */
    private int selectedCellRow;
    private int selectedCellCol;


    /**
     * Set when opening failed. onPause then skips saving view state, and onDestroy deletes the
     * history record so the broken file leaves the list.
     */
    private boolean invalidFile = false;
    /**
     * Set after a successful save. processBack uses it so that a reopened auto save, which
     * normally counts as edited, doesn't ask to be saved again once it has been saved.
     */
    private boolean saved = false;
    /**
     * Path whose parent directory deleteTempSaveFile removes in onDestroy, but only when
     * deleteAutoSaveOnFinish is set.
     */
    private String tempSaveFilePath;

    /**
     * Callbacks from the drawing surface: clearing the view closes the inline style panels, a tap
     * or long press refreshes them, and tapping comment markers opens the comment viewer for those
     * comments.
     */
    SurfaceViewCallBack surfaceViewCallBack = new SurfaceViewCallBack() {
        @Override
        public void clearView() {
            styleClose();
        }

        @Override
        public void onTab() {
            // A tap first closes an open find/replace bar, shows the action bar again and
            // re-enables slide navigation, as the back key does. Only when the bar is already
            // closed does it refresh the style view.
            if(findReplaceView.isVisible()) {

                findReplaceView.setVisible(false);
                getSupportActionBar().show();
                setEnableSlideNavigation(true);
            } else {
                updateStyleView();
            }
        }

        // A long press refreshes the style view directly, without first closing the find bar as a
        // tap does.
        public void onLongPress() {
            updateStyleView();
        }

        @Override
        public void showComment(ArrayList<Integer> commentsPage) {
            showCommentView(commentsPage);
        }
    };

    ShapeStyleEditor.UserSelectionChangeListener shapeSelectionListener = new ShapeStyleEditor.UserSelectionChangeListener() {
        @Override
        public void userSelectionChanged(ShapeStyle newStyle) {
        }
    };

    /**
     * Applies a choice from the inline font name or font size spinner to the current selection.
     */
    CustomSpinner.SpinnerClickListener fontSelectionListener = new CustomSpinner.SpinnerClickListener() {
        @Override
        public void onSpnnerClicked(CustomSpinner spinner, String clickedItem) {
            if (spinner.getId() == R.id.btn_font) {
                nativeQuatenixOffice.changeSelectedFontName(clickedItem);
            } else if (spinner.getId() == R.id.btn_size) {
                try {
                    // Only a size parsed as zero or more is sent, with the same style code 7 that
                    // setting a size uses elsewhere; a non-numeric entry, such as the empty string
                    // shown when the size is mixed, is caught and ignored.
                    int size = Integer.parseInt(clickedItem);
                    if (size >= 0) {
                        nativeQuatenixOffice.changeSelectedStyle(7, size, 1);
                    }
                } catch (NumberFormatException e) {
                    // ignore non-numeric font sizes
                }
            }
        }
    };

    /**
     * called after the window gets or loses focus.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The click-log lifecycle start is reported on each focus change, and only when the
        // CALLEDFROMSYNAP extra was not set.
        if (ConfigUtil.isNaverOrWorksOrNCS() && !isCalledFromQuatenixOffice) {
            NHNClickLog.Lifecycle.onCreate(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The implementation class named in BuildConfig is created by reflection; any failure
            // is swallowed and leaves gcsApi null.
            gcsApi = (GcsApi) BuildConfig.GCS_API_IMPL.newInstance();
        } catch (Exception e) {
            // GCS API implementation not available
        }

        // The layout must be set before any findViewById below and before gcsApi.initView, which
        // works on this activity's views.
        setContentView(R.layout.main_activity);


        gcsApi.initView(this);

        // Created early so the surface and, later, the sheet bar can register as keyboard
        // listeners.
        keyboardStatus = new KeyboardStatusTracker(this, R.id.editor);

        deleteOnDestoryFiles = new ArrayList<File>();

        // No cell is selected yet; -1 marks the empty selection in every method that reads these
        // fields.
        selectedCellCol = -1;
        selectedCellRow = -1;
        selectedCellBound = new Rect(-1, -1, -1, -1);

        // server bookmark 받아오는  flag
        syncBookmarkServer = true;

        // Starts the document-load timer; the same key is closed by sendTiming at the end of
        // onCreate and again when the document has opened.
        if (ConfigUtil.isNaverOrWorksOrNCS()) {
            NHNService.initNELO(this);
            timeMeasurementKey = LoggingManager.getTimeMeasurementKey();
            LoggingManager.setStartTime("loadingdoc", "screen", "open", timeMeasurementKey);
        }

        Util.logIntent(getIntent(), "main open");

        //파일 내용을 그대로 앱에서 열수 있게 하는 기능
        Util.ContentResult handleContentIntentResult = handleContentIntent();
        if ( handleContentIntentResult != Util.ContentResult.NOT_CONTENT ) {
            finish();   // Close this instance in any case
            return;
        }

        // Must be read before any lifecycle logging that tests it, for example onResume.
        isCalledFromQuatenixOffice = getIntent().getBooleanExtra("CALLEDFROMSYNAP", false);

        isHwp = false;
        isTxt = false;
        // Layout states start empty with room for 16 pages; the sparse array grows as layout
        // events arrive.
        pageLayoutStatus = new SparseIntArray(16);
        historyManager = new HistoryManager(getApplicationContext());
        // Created on the main thread in onCreate, so every message sent through it is handled on
        // the UI thread, where handleAppEvent may touch views.
        renderToAppHandler = new Handler() {
            public void handleMessage(Message message) {
                AppEvent event = (AppEvent)message.obj;
                handleAppEvent(event);
            }
        };

        // The display density is given to the native side before the engine object is constructed.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        NativeQuatenixOffice.setScreenScaleRatio(metrics.density);

        // The order matters: the wrapper gets the handler first, is initialised with the locale
        // script and default font, gets its loading message and then its fonts, all before any
        // document is opened.
        nativeQuatenixOffice = new NativeQuatenixOffice(renderToAppHandler);
        String localeStr = getResources().getString(R.string.lang_script);
        String defaultFont = getString(R.string.default_font);
        nativeQuatenixOffice.init(localeStr, defaultFont);
        nativeQuatenixOffice.setPageLoadingMessage(getResources().getString(R.string.msg_loading_page));
        registFonts();

        // Intent 처리하여 history 를 설정함
        final boolean isLoadHistoryItem = loadHistoryItem();
        // False means the intent named a file that couldn't be resolved, so the activity shows the
        // unsupported-file toast near the top and closes.
        if (! isLoadHistoryItem) {
            //지원하지 않는 파일입니다.
            String msg = getString(R.string.message_unsupported_file_type);
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
            toast.show();
            finish();
            return;
        }


        Logger.d("history : %s", history);

        // Open Error처리 : 파일명이 대한 할당 하여야합니다.
        String docFilePath = getDocumentFilePath();
        boolean loadAutoSave = getIntent().getBooleanExtra(EXTRA_LOAD_AUTO_SAVE, false);
        // Without a local path the only way to go on is reopening an auto save; otherwise there is
        // nothing to open.
        if ((docFilePath == null) && (loadAutoSave == false) ) {
            finish();
            return;
        }

        if (docFilePath != null) {
            // .nfrm form files go to the form activity when FormUtil can build an intent.
            // Otherwise they fall through to the normal open, whose open event then reports them
            // as not supported.
            if (docFilePath.toLowerCase().endsWith(".nfrm"))  {
                Intent intent = FormUtil.createFormOpenIntent(this, getIntent());
                if (intent != null) {
                    startActivity(intent);
                    finish();
                    return;
                }
            }

        }

        // temp 디렉토리 정보를 setting
        tempDirRoot = new File(getCacheDir(), history.getTempDirName());

        // autoSave지원을위해 autoSave파일에 대한 삭제 및 처리.
        deleteAutoSaveOnFinish = !loadAutoSave;

        // By this point tempDirRoot is the cache subfolder named in history, which openDocument
        // needs for its auto save check and folders, and deleteAutoSaveOnFinish keeps the temp dir
        // on exit only for auto save reopens.
        progressDialog = null;

        // The drawer stays locked closed, with touch interception disabled, until a slide document
        // opens and the open-event handling unlocks it.
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_container);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer.requestDisallowInterceptTouchEvent(true);

        editorLayout = (RelativeLayout) findViewById(R.id.editor);
        viewMainLayout = (FrameLayout) findViewById(R.id.viewMain);
        surface = (CustomSurfaceView) findViewById(R.id.custom_view);
        surface.setNativeQuatenixOffice(nativeQuatenixOffice);
        surface.setSurfaceViewCallBack(surfaceViewCallBack);
        surface.requestFocus();
        surface.requestFocusFromTouch();
        keyboardStatus.addListener(surface);

        // The action bar shows only the custom view, with no home button or title; all its clicks
        // come back through onItemClicked.
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setCustomView(R.layout.actionbar);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        // The custom action bar view gets this activity as its listener, so its buttons end up in
        // doItemClick.
        CustomActionBarView actionBarView = (CustomActionBarView) actionbar.getCustomView();
        actionBarView.setListener(this);
        String title = getDocTitle();
        actionBarView.setTitle(title);

        Util.setActionbarPadding0(this);

        // The find bar works on the native engine and the surface directly; it is created before
        // the document opens so the menu can show it at any time.
        findReplaceView = new FindReplaceView();
        findReplaceView.onCreate(this, nativeQuatenixOffice, surface);

        // The slide show overlay buttons: close asks to end the show, and forward and back move
        // through the slides in the engine.
        findViewById(R.id.slide_show_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                toggleSlideShowMode();
            }
        });
        findViewById(R.id.slide_show_forward).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                nativeQuatenixOffice.slideShowMove(true);
            }
        });
        findViewById(R.id.slide_show_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                nativeQuatenixOffice.slideShowMove(false);
            }
        });

        // Stays unknown until the open event reports the type, so menus built before then hide
        // document-specific items.
        documentType = NativeQuatenixOffice.DOCUMENT_TYPE_UNKNOWN;

        // The context menu, fast scroll handle and page indicator talk to the engine directly, so
        // each gets the wrapper here.
        SelectionContextMenu selectionContextMenu = (SelectionContextMenu)findViewById(R.id.selection_context_menu);
        selectionContextMenu.setNativeQuatenixOffice(nativeQuatenixOffice);

        FastScrollHandle fastScrollHandle = (FastScrollHandle)findViewById(R.id.fast_scroll_handle);
        fastScrollHandle.setNativeQuatenixOffice(nativeQuatenixOffice);

        PageInfoView pageInfoView = (PageInfoView)findViewById(R.id.page_info_view);
        pageInfoView.setNativeQuatenixOffice(nativeQuatenixOffice);

        // Created before the document opens so the open-event handling and initializeBookmark can
        // fill it.
        bookmarkController = new BookmarkController();

        //문서를 열기 시작
        openDocument("", 1500);

        // openDocument above received a 1500 ms delay, so an auto save question or password prompt
        // appears only after the window is up. The open itself finishes later, through a
        // DocumentOpenedEvent.
        saved = false;
        invalidFile = false;

        // The random id goes to ClipBoard along with the context.
        clipBoard = new ClipBoard(this, new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE));
        clipBoard.init();

        // text 변경 시 처리
        EditText activeCell = (EditText) findViewById(R.id.sheet_input_text);
        // Only afterTextChanged acts. A real edit in the cell input turns off cell selection in
        // the engine and tells the sheet bar; programmatic text updates are skipped through
        // ignoreCellTextInputChange.
        activeCell.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.d("TextWatcher 1");

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("TextWatcher 2");
            }
            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("TextWatcher 3");
                if (ignoreCellTextInputChange == false) {
                    nativeQuatenixOffice.setCellSelectionEnable(false);

                    if (sheetbarView != null) {
                        sheetbarView.cellTextChanged();
                    }
                }

            }
        });


        // disable multi touch in custom menu views
        Util.disableMultiTouchViews(this);

        // Sends the timing started in onCreate for opening this screen.
        if (ConfigUtil.isNaverOrWorksOrNCS()) {
            LoggingManager.sendTiming("loadingdoc", "screen", "open", timeMeasurementKey);
        }
    }

    private Util.ContentResult handleContentIntent() {
        Intent intent = getIntent();

        if (intent == null) return Util.ContentResult.NOT_CONTENT;

        Uri uri = intent.getData();
        if (uri == null) return Util.ContentResult.NOT_CONTENT;

        String scheme = uri.getScheme();
        // A null scheme counts as not content, so file and other URIs go through the normal open
        // path.
        if (scheme == null || !scheme.equals("content")) return Util.ContentResult.NOT_CONTENT;

        Bundle orgExtra = Util.getAdditionalInfo(intent);
        Pair<File, Util.ContentResult> result = Util.copyContents(this, uri, orgExtra);

        // The copy helper may itself decide the content is not a document to copy, in which case
        // this instance opens nothing special and goes on.
        if (result.second == Util.ContentResult.NOT_CONTENT) return result.second;

        if (result.second == Util.ContentResult.FAIL) {
            Toast.makeText(this, R.string.message_open_error, Toast.LENGTH_SHORT).show();
            return result.second;
        }

        File cachedFile = result.first;
        Uri newUri = Uri.fromFile(cachedFile);

        // Now launch this app using a Local file.
        intent =  new Intent(intent);
        // The new intent is a copy of the old one, so extras and type travel along; only the
        // target class and data URI change.
        intent.setClass(this, MainActivity.class);
        intent.setDataAndType(newUri, intent.getType());
        // FORWARD_RESULT hands any pending result request on to the new instance; NEW_TASK starts
        // it as a separate task entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        return Util.ContentResult.SUCCESS;
    }



    //---------------
    private void registFonts() {
        nativeQuatenixOffice.registFonts(this);
    }

    /**
     * Intent 해석하여 history 설정함
     * - new document open or history open or caller activity로 부터 open
     * return false : 파일 경로 해석 실패
     */
    private boolean loadHistoryItem() {

        // A missing intent counts as success, with history left unset.
        Intent intent = getIntent();
        if (intent == null) {
            return true;
        }

        // new document open handling
        String newDoc = intent.getStringExtra(EXTRA_NEW_DOCUMENT);
        // New document: a template is copied to a local file, and the record gets a fresh temp dir
        // named after the current time in milliseconds.
        if (newDoc != null) {
            String localFilePath = FileManager.templateFilePath(this, newDoc); // asset 샘플로 로컬 파일 생성.
            if (localFilePath != null) {
                history = new History();
                history.setTempDirName("" + System.currentTimeMillis());
                history.setLocalUri(localFilePath);


                // 문서에 대한 확장자 처리.
                String ext = ".docx";
                // The extension only picks which temp number markers to look for; a form request
                // or any unknown kind keeps the .docx default.
                if (newDoc.equals(EXTRA_NEW_DOCUMENT_WORD)) {
                    ext = ".docx";
                } else if (newDoc.equals(EXTRA_NEW_DOCUMENT_SLIDE)) {
                    ext = ".pptx";
                } else if (newDoc.equals(EXTRA_NEW_DOCUMENT_CELL)) {
                    ext = ".xlsx";
                }


                // The temp dir is created here because findNextTempNumber scans it to pick the
                // number of the new untitled document.
                tempDirRoot = new File(getCacheDir(), history.getTempDirName());
                if (!tempDirRoot.exists()) {
                    tempDirRoot.mkdirs();
                }
                // 임시 파일에 대한 번호 생성
                currentTempNum = Util.findNextTempNumber(tempDirRoot, ext);

                // New documents return here, so the history list lookup and drive handling below
                // don't apply to them.
                return true;
            }
        }

        // opening activity from history
        String tempPath = intent.getStringExtra("tempDirName");
        String localUri = null;
        String ndriveUri = null;

        Uri uri = intent.getData();

        // Reopening from the history list passes the temp dir name. A matching record ends the
        // search; with no match it goes on to the drive info check, with localUri left null.
        if (tempPath != null) {
            history = historyManager.getHistoryByTempPath(tempPath);

            if (history != null) {
                history.setTempDirName(tempPath);
                return true;
            }
        } else if (uri != null) {
            // 처음 열리는 경우.
            localUri = uri.toString();
        }

        // Drive launches carry extra info. Util.updateLocalPath rewrites the intent so that
        // "filepath" holds the local copy, the drive URI becomes the history key, and any runtime
        // failure here makes the whole load return false.
        Bundle ndriveInfo = getAdditionalInfoBundle();
        if (ndriveInfo != null) {
            try {
                // The rewritten intent replaces the activity's intent, so later getIntent calls
                // see the local path.
                intent = Util.updateLocalPath(this, intent);
                setIntent(intent);

                Uri newUri = Util.getUriFromBundle(getIntent());

                ndriveUri = newUri.toString();
                localUri =  Uri.fromFile(new File(intent.getStringExtra("filepath"))).toString();
            } catch (RuntimeException e) {
                Logger.e(e);
                return false;
            }
        }

        // 서버에서 받아온 값을 먼저 처리한다.(북마크)
        if (ndriveUri == null) {
            // Without drive info the local URI also serves as the history key.
            ndriveUri = localUri;
        }


        // getHistory returns the stored record for this key or a new one. An empty temp dir name
        // marks a new record, which gets one named after the current time.
        if (ndriveUri != null && localUri != null) {
            history = historyManager.getHistory(ndriveUri);

            // tempDirName이 없으면, 새로운것으로...
            if (history.getTempDirName().isEmpty()) {
                history.setTempDirName(""+System.currentTimeMillis());
            }

            String decodedLocalUri = null;
            try {

                decodedLocalUri = URLDecoder.decode(localUri, "utf-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                // A malformed escape sequence makes the whole load fail, so the activity closes.
                return false;
            }

            // The record keeps the decoded local URI; getDocumentFilePath later reads it back as a
            // local path.
            history.setLocalUri(decodedLocalUri);

            if (ndriveInfo != null) {
                history.setAdditionalinfo(ndriveInfo);
            }
        }

        return true;
    }

    //---------------
    private String getDocumentFilePath() {
        // Returns history's local path, or null when there is no history or the path is empty, so
        // callers can test for null alone.
        String localFilePath = null;

        if (history != null) {
            localFilePath = history.getLocalFilePath();
            if (localFilePath.length() == 0) {
                localFilePath = null;
            }
        }

        return localFilePath;
    }


    private boolean isDocumentFilePathValid() {
        return getDocumentFilePath() != null;
    }

	/**
	 * First stage of opening. If an auto save exists in the temp dir and this is not already an
	 * auto save reopen, it asks whether to restore it; restoring relaunches this activity with
	 * loadAutoSave set and finishes this one, and declining continues with openDocumentImpl. A
	 * positive popupWindowDelay posts the popup that many milliseconds later.
	 */
	private void openDocument(String password, long popupWindowDelay) {
		String filePath = getDocumentFilePath();
		boolean loadAutoSave = getIntent().getBooleanExtra("loadAutoSave", false);

        // Nothing to open: no path and no auto save requested.
        if (filePath == null && !loadAutoSave) {
            return;
        }



		String fileName = getFileName();
		if (fileName != null && !fileName.equals("") && ConfigUtil.isNaverOrWorksOrNCS()) {
			NHNService.setDocumentName(fileName);
		}


		// The auto save file is looked up inside tempDirRoot, so the temp dir must already be set.
		File f = Util.getAutoSaveFile(tempDirRoot);
		if (!loadAutoSave && f != null && f.exists()) {
			final ConfirmPopupWindow2 window = new ConfirmPopupWindow2(this);
			window.setTitle(R.string.information);
			LayoutInflater inflater = LayoutInflater.from(this);
			View messageView = inflater.inflate(R.layout.confirm_message, null);
			window.setView(messageView);

			TextView tv = (TextView) messageView.findViewById(R.id.confirm_message);
			tv.setText(R.string.auto_save_exist);
			window.setOnClickListener(
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 521, 562, 540);
							// The new instance reads the auto save from this same temp dir, so
							// this instance's onDestroy must not delete it.
							deleteAutoSaveOnFinish = false;
							// The relaunch copies this intent, so loadHistoryItem in the new
							// instance finds the same history record and temp dir.
							Intent i = new Intent(getIntent());
							i.putExtra("loadAutoSave", true);
							startActivity(i);
							finish();
							window.dismiss();
						}
					},
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 520,561, 539);
							// Declining opens the original file and leaves the auto save in place,
							// with the same password and delay.
							openDocumentImpl(password, popupWindowDelay);
							window.dismiss();
						}
					});
			// The delay lets the window finish showing before the popup is attached to it.
			if (popupWindowDelay > 0) {
				editorLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						window.show();
					}
				}, popupWindowDelay);
			} else {
				window.show();
			}
		} else {
			openDocumentImpl(password, popupWindowDelay);
		}

	}

	/**
	 * Second stage of opening: asks for a password when needed, prepares the temp folders, picks
	 * the file (original or auto save) and the view mode, then starts the native open. The result
	 * comes back later as a DocumentOpenedEvent.
	 */
	private void openDocumentImpl(String password, long popupWindowDelay) {

		String filePath = getDocumentFilePath();
		boolean loadAutoSave = getIntent().getBooleanExtra("loadAutoSave", false);

        if (filePath == null && !loadAutoSave) {
            return;
        }

		// Encryption is checked only when no password has been given yet; a password from
		// tryOpenPasswordFile skips this check. An auto save reopen never asks, even for a
		// protected file.
		if ((password == null || password.isEmpty()) && filePath != null) {
			// With a delay the password prompt is posted later, like the auto save question, and
			// this open attempt stops; the prompt's apply button starts a new one.
			boolean isPassword = nativeQuatenixOffice.isPasswordProtectedFile(this, filePath);
			if (loadAutoSave == false && isPassword) {
				if (popupWindowDelay <= 0) {
					tryOpenPasswordFile(false);
					return;
				} else {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							tryOpenPasswordFile(false);
						}
					};
					findViewById(R.id.editor).postDelayed(r, popupWindowDelay);
					return;
				}
			}
		}

		File f;

		// The thumbnail and work folders are created before the open; the engine writes page
		// thumbnails and working files there.
		f = new File(tempDirRoot, "thumbnail");
		if (!f.exists()) {
			f.mkdirs();
		}

		f = new File(tempDirRoot, "work");
		if (!f.exists()) {
			f.mkdirs();
		}


		// The loading message makes this dialog cancelable, and cancelling aborts the native open
		// and closes the activity.
		showProgressDialog(R.string.message_loading_file);

        isHwp = false;
        if (filePath != null) {
            String filePathUpper = filePath.toUpperCase();
            // Both flags come from the extension; isTxt keeps its previous value when there is no
            // path.
            isHwp = filePathUpper.endsWith(".HWP") || filePathUpper.endsWith(".HML");
			isTxt = filePathUpper.endsWith(".TXT") || filePathUpper.endsWith(".TEXT");
        }

		// f was last set to the work folder, so the engine's cache path is the work folder.
		String cachePath = f.getAbsolutePath();

		String path = filePath;

		// An auto save reopen opens the auto save file in place of the original, when one exists.
		if (loadAutoSave == true) {
			File autoSaveFile = Util.getAutoSaveFile(tempDirRoot);
			if (autoSaveFile != null) {
				path = autoSaveFile.getAbsolutePath();
			}
		}

		// The view state stored in history for this document: reflow flag, vertical offset and
		// scale.
		boolean reflow = history.isReflow();
		int offsetY = history.getOffsetY();
		float scale = history.getScale();

		// Larger screens always open in page view, and history records that.
		if (Util.isPhoneSize(this) == false) {
			history.setReflow(reflow = false);
		} else {

			// Plain text ignores the stored mode: reflow on builds where the ConfigUtil logging
			// check passes, page view on isQuatenixAll builds, and the history value on any other
			// build.
			if (this.isTxt) {
				if (ConfigUtil.isNaverOrWorksOrNCS()) {
					reflow = true;
				} else if (ConfigUtil.isQuatenixAll()) {
					reflow = false;
				}
			} else {
				// A changed view mode invalidates the stored offset and scale
				boolean lastViewMode = isLastViewModeReflow();
				// For example, history stores page view at offset 1200 but the last mode used was
				// reflow: the offset becomes 0, the scale becomes -1 and reflow becomes true.
				offsetY = (lastViewMode == reflow) ? history.getOffsetY() : 0;
				scale = (lastViewMode != reflow) ? -1 : scale;
				reflow = lastViewMode;
			}

			// The chosen mode is written back to history, so onPause stores the mode actually
			// used.
			history.setReflow(reflow);

		}

		if (ConfigUtil.isNaverOrWorksOrNCS()) {
			LoggingManager.setStartTime(null, "document", "open", timeMeasurementKey);
		}

		// Hands everything to the engine; from here on the open continues on the native side.
		nativeQuatenixOffice.openDocument(path, cachePath, password, offsetY, scale, reflow);
	}

	/**
	 * Reads the last view mode saved by setLastViewMode; false, page view, when nothing has been
	 * saved.
	 */
	private boolean isLastViewModeReflow() {
		return getPreferences(Context.MODE_PRIVATE).getBoolean("lastViewMode", false);
	}

	/**
	 * Saves the view mode after each reflow toggle, so the next document opens in the same mode.
	 */
	private void setLastViewMode(boolean isReflow) {
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("lastViewMode", isReflow);
		edit.commit();
	}

	/**
	 * Removing before posting keeps at most one periodic save pending, so each call restarts the
	 * full ten-minute countdown.
	 */
	private void startAutoSavePeriod() {
		Logger.d("restart auto save period");
		View editor = findViewById(R.id.editor);
		editor.removeCallbacks(autoSavePeriod);
		editor.postDelayed(autoSavePeriod, AUTO_SAVE_PERIOD_ENTERVAL);
	}

	/**
	 * Same restart pattern for the idle save: each edit removes the pending save and posts it
	 * again twenty seconds out.
	 */
	private void startAutoSaveEdit() {
		View editor = findViewById(R.id.editor);
		editor.removeCallbacks(autoSaveEdit);
		editor.postDelayed(autoSaveEdit, AUTO_SAVE_EDIT_INTERVAL);
	}

	/**
	 * Cancels a pending auto save Runnable; nothing happens if it isn't queued.
	 */
	private void stopAutoSave(Runnable runnable) {
		View editor = findViewById(R.id.editor);
		editor.removeCallbacks(runnable);
	}

	private void autoSaveTemp() {
		autoSaveTemp(false, false);
	}

	/**
	 * Writes the engine state to autosave.<type>.pb in the temp dir. It skips unless forced or the
	 * engine reports unsaved changes. With sync the save runs on the calling thread and is
	 * post-processed at once; otherwise the result arrives as a TempSavedEvent (type 54), which
	 * runs the same post-processing.
	 */
	private void autoSaveTemp(boolean force, boolean sync) {
		Logger.d("start auto save temp (%b,%b)", force, sync);
		long startTime = System.currentTimeMillis();

		// onPause and the menu's save temp item pass force only when they need a write regardless
		// of changes; the timers never force.
		if (!force && !nativeQuatenixOffice.hasUnSavedChanges()) {
			Logger.d("auto save skip ...");
			return;
		}

		// For example, a slide document writes autosave.slide.pb; an unknown type falls back to
		// .word.
		String fileType = ".word";
		if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
			fileType = ".slide";
		} else if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
			fileType = ".cell";
		}

		String fileName = "autosave" + fileType + ".pb";

		// The folder is rebuilt from history rather than from tempDirRoot, and created again if
		// cleanup removed it.
		File tempRoot = new File(getCacheDir(), history.getTempDirName());
		if (!tempRoot.exists()) {
			tempRoot.mkdirs();
		}

		File f = new File(tempRoot, fileName);

		// onPause uses the synchronous path, so the file is complete before the activity can be
		// stopped.
		if (sync == true) {
			// The engine returns the path it actually wrote, which postProcessAutoSave trims back
			// to the final .pb name.
			String filePath = nativeQuatenixOffice.saveTempSync(f.getAbsolutePath(), "___");
			postProcessAutoSave(filePath);
			long diff = System.currentTimeMillis() - startTime;
			Logger.d("auto save temp finished : %d", diff);
		} else {
			nativeQuatenixOffice.saveTemp(f.getAbsolutePath(), "___");

		}
	}

	/**
	 * Moves the file the engine wrote to its final name, which ends at the last ".pb" of the path.
	 */
	private void postProcessAutoSave(String filePath) {
		// A null or empty path means nothing was written, so the pending timers and files stay as
		// they are.
		if (filePath == null || filePath.isEmpty()) {
			return;
		}

		// Cut everything after ".pb" to get the final auto save file name
		int idx = filePath.lastIndexOf(".pb");
		// Keeps everything up to and including ".pb"; for example, a path ending in
		// autosave.cell.pb.part would become one ending in autosave.cell.pb.
		String resultPath = filePath.substring(0, idx + 3);

		// A finished save cancels the pending idle save, since the state it would write is already
		// on disk.
		stopAutoSave(autoSaveEdit);

		// The previous auto save is deleted first, so renameTo can take its name.
		File file = new File(resultPath);
		if (file.exists()) {
			file.delete();
		}

		File f = new File(filePath);
		// renameTo's result is not checked.
		f.renameTo(file);

		String ext = ".docx";
		if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
			ext = ".pptx";
		} else if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
			ext = ".xlsx";
		}

		// Records the temp number marker for this document type in the temp dir, using the same
		// extension mapping as loadHistoryItem.
		Util.createTempNumberFile(tempDirRoot, ext, currentTempNum);

		Logger.d("save temp result : %s", file.getAbsolutePath());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resuming restarts the ten-minute periodic save; onPause stopped it.
		startAutoSavePeriod();

		if (ConfigUtil.isNaverOrWorksOrNCS() && !isCalledFromQuatenixOffice) {
			NHNClickLog.Lifecycle.onResume(this);
		}

		// The sheet input view gets the keyboard when the cell input area is open; otherwise the
		// surface does.
		final CustomSurfaceView view = (CustomSurfaceView) findViewById(R.id.custom_view);
		View sheetInputView = null;
		if (sheetbarView != null && sheetbarView.isSheetInputAreaVisibie()) {
			sheetInputView = sheetbarView.getSheetInputView();
		} else {
			sheetInputView = view;
		}
		// If the keyboard was up but the input method has lost its connection, the input is
		// restarted, hidden and shown again 200 ms later to reconnect it.
		if (view.isKeyboardShowing() == true) {
			final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr != null && mgr.isActive() == false) {
				if (sheetInputView != null) {
					final View focusView = sheetInputView;
					Runnable r = new Runnable() {
						@Override
						public void run() {
							mgr.restartInput(focusView);
							mgr.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
							mgr.showSoftInput(focusView, 0);
						}
					};
					view.postDelayed(r, 200);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// View state is saved only for real files: the URI must be non-empty, the open must not
		// have failed, and the file must be neither a form (.nfrm) nor a stream.
		String uri = history.getUri().toLowerCase();
        if (uri.length() > 0 && invalidFile == false && uri.endsWith(".nfrm") == false
                && history.isStream(this) == false) {
			history.setScale(nativeQuatenixOffice.getScale());
			// For spreadsheets the offset field stores the selected sheet index, not a scroll
			// position, so openDocumentImpl hands the sheet index back to the engine.
			if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
				Logger.d("getSelectedSheetIndex : %d", nativeQuatenixOffice.getSelectedSheetIndex());
				history.setOffsetY(nativeQuatenixOffice.getSelectedSheetIndex());
			} else {
				history.setOffsetY(nativeQuatenixOffice.getOffsetY());
			}

			// The timestamp orders the history list.
			history.setDateTime(System.currentTimeMillis());
			historyManager.updateHistory(history);
		}

		// Both timers stop first, so none fires while paused.
		stopAutoSave(autoSavePeriod);
		stopAutoSave(autoSaveEdit);
		// When pausing but not finishing, a synchronous save keeps unsaved edits if the process is
		// killed in the background; on finish the user has already been asked about saving.
		if (!isFinishing()) {
			autoSaveTemp(false, true);
		}

		if (ConfigUtil.isNaverOrWorksOrNCS()) {
			if (!isCalledFromQuatenixOffice) {
				NHNClickLog.Lifecycle.onPause(this);
			}
			LoggingManager.onPause(this);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A content-intent instance only relaunched itself and never opened a document, so it
		// skips engine teardown and temp cleanup.
		if (!Util.isContentIntent(getIntent())) {
			deleteTempSaveFile();

			if (ConfigUtil.isNaverOrWorksOrNCS()) {
				NHNService.clearDocumentName();
			}

			if (ConfigUtil.isNaverOrWorksOrNCS() && !isCalledFromQuatenixOffice) {
				NHNClickLog.Lifecycle.onDestroy(this);
			}

			// Waits up to 100 × 50 ms = 5 s for the surface to stop drawing before the native
			// engine is deleted.
			final CustomSurfaceView view = (CustomSurfaceView) findViewById(R.id.custom_view);
			try {
				for (int i = 0; i < 100 && view.isSurfaceActive(); i++) {
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
			}
			stopAutoSave(autoSavePeriod);
			stopAutoSave(autoSaveEdit);

			Logger.d("delete native quatenix office begin");
			// The engine is deleted after the timers are stopped, so no auto save runs against a
			// deleted engine.
			nativeQuatenixOffice.delete();
			Logger.d("delete native quatenix office end");

			// Removes the whole temp dir with thumbnails and auto save, unless a reopen or restore
			// needs it.
			if (deleteAutoSaveOnFinish == true) {
				Logger.d("delete auto save YES");
				Util.deleteDirTree(tempDirRoot);
			} else {
				Logger.d("delete auto save NO");
			}

			// A document that failed to open is removed from history.
			if (invalidFile) {
				historyManager.deleteHistory(history);
			}

			// Stream documents have no lasting file, so their history record is removed too.
			if (history != null && history.isStream(this)) {
				historyManager.deleteHistory(history);
			}

			if (clipBoard != null) {
				clipBoard.dispose();
			}

			if (keyboardStatus != null) {
				keyboardStatus.dispose();
			}
		}

		// Registered files are deleted only when their path begins with the internal or external
		// cache dir; missing files and other paths are logged and left. Without an external cache
		// dir none are deleted.
		if (this.deleteOnDestoryFiles != null) {
			File inDir = getCacheDir();
			File exDir = getExternalCacheDir();
			if (inDir != null && exDir != null) {
				String internalCacheDir = inDir.getAbsolutePath();
				String externalCacheDir = exDir.getAbsolutePath();
				for (File f : deleteOnDestoryFiles) {
					if (f.exists() == false) {
						Logger.d("ignore file : %s", f.getAbsolutePath());
						continue;
					}
					String path = f.getAbsolutePath();
					// Deleting a registered entry removes a whole directory tree when it is a
					// folder.
					if (path.startsWith(internalCacheDir) || path.startsWith(externalCacheDir)) {
						Logger.d("delete file : %s", f.getAbsolutePath());
						Util.deleteDirTree(f);
					} else {
						Logger.d("ignore file : %s", f.getAbsolutePath());
					}
				}
			}
		}

		super.onDestroy();
	}

	/**
	 * Hides the cell input area and its keyboard when they are showing, and for spreadsheets can
	 * bring the sheet tab bar back. Returns true when either view changed, so back handling can
	 * stop at this step.
	 */
	public boolean closeCellInputArea(boolean showSheetbar) {
		boolean result = false;

		View sheetInput = findViewById(R.id.sheet_input_area);
		if (sheetInput.getVisibility() == View.VISIBLE) {
			if (sheetbarView != null) {
				sheetbarView.hideCellInputOverlay();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(sheetInput.getWindowToken(), 0);
			sheetInput.setVisibility(View.GONE);
			result = true;
		}

		// showSheetbar is false when the function selector opens on phones, so the tab bar stays
		// hidden under it.
		if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
			if (showSheetbar && findViewById(R.id.sheetbar).getVisibility() != View.VISIBLE) {
				findViewById(R.id.sheetbar).setVisibility(View.VISIBLE);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Closes one layer per call, in this order: find bar, style editor, the first removable view
	 * present, the cell input area, the inline panels, the large cell function wrapper. Returns
	 * true when something closed; beginSlideShowMode and startViewSharingMode call it in a loop
	 * until it returns false.
	 */
	public boolean cleanSubView() {
		boolean result = false;
		if (findReplaceView.isVisible()) {
			findReplaceView.setVisible(false);
			getSupportActionBar().show();
			setEnableSlideNavigation(true);
			return true;
		}

		// The style editor handles back first, so it can leave an inner page before the whole
		// editor is hidden.
		if (isStyleEditorVisible()) {
			StyleEditorMainFragment editor = getStyleEditor();
			if (editor != null) {
				if (!editor.onBackPressed()) {
					hideStyleEditor();
				}
				return true;
			}
		}

		for (int viewId : removableViewIds) {
			View view = findViewById(viewId);
			// A view that handles back itself decides what to close; the activity only passes the
			// key on.
			if (view instanceof BackKeyHandleView) {
				((BackKeyHandleView) view).backKeyPressed();
				return true;
			}
			if (view != null) {
				// The Word thumbnail view changed the action bar mode, so removing it also
				// restores the normal mode.
				if (view.getId() == R.id.word_thumbnail) {
					updateActionBarToNormalMode();
				}
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
				CustomActionBarView actionBar = (CustomActionBarView) getSupportActionBar().getCustomView();
				actionBar.showActionBar();
				return true;
			}
		}

		if (closeCellInputArea(true)) {
			return true;
		}

		// Closing the inline panels doesn't return at once, so the large function wrapper can be
		// cleared in the same call.
		if (viewMainLayout.getChildCount() > 0) {
			result = true;
			styleClose();
		}

		// The wrapper's children are removed while the wrapper itself is set visible.
		ViewGroup largeCellFuncWrapper = (ViewGroup)findViewById(R.id.large_cell_function_wrapper);
		if (largeCellFuncWrapper.getChildCount() > 0) {
			largeCellFuncWrapper.removeAllViews();
			largeCellFuncWrapper.setVisibility(View.VISIBLE);
			return true;
		}

		return result;
	}

	/**
	 * Removes the file save view and any inline panels, turning the surface keyboard back on;
	 * returns whether anything was removed.
	 */
	public boolean closeSubView() {
		boolean result = false;
		View save = findViewById(R.id.file_save);
		if (save != null) {
			editorLayout.removeView(save);
			result = true;
		}

		if (viewMainLayout.getChildCount() > 0) {
			result = true;
			surface.setEnableKeyboard(true);
			viewMainLayout.removeAllViews();
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		processBack();
	}

    /**
     * Back key and home handling. View sharing mode is ended first; otherwise tryCleanView closes
     * the topmost layer. Only when nothing is left to close does it decide whether to ask about
     * saving, and then either shows the save popup or finishes.
     */
    private void processBack() {
        boolean isThumbnail = false;
        boolean toBookmark = false;

        // The thumbnail view is checked before cleanup removes it, only to choose which click-log
        // event to send.
        if (findViewById(R.id.word_thumbnail) != null) {
            isThumbnail = true;
            toBookmark = ((WordThumbnailView)
                    findViewById(R.id.word_thumbnail)).isBookmark();
        }

        // View sharing ends through gcsApi, without force.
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
            // Counts as edited when the engine has unsaved changes, or when this is an auto save
            // reopen not yet saved; for example, loadAutoSave true and saved false counts as
            // edited even with no new change.
            boolean isEdited = nativeQuatenixOffice.hasUnSavedChanges();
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
                // The save popup uses no background dim.
                final Dialog dialog = new Dialog(MainActivity.this, R.style.AppThemeDialog);
                dialog.getWindow().getAttributes().dimAmount = 0;

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            // Save as brings up the keyboard first, then the file save dialog,
                            // where the file name is typed.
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
                                // Discarding also lets onDestroy delete the temp dir, auto save
                                // included.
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
                                // Read-only drive files can't be saved here, so the button only
                                // closes the popup.
                                if (!isReadOnly()) {
                                    // A write-protected file outside isNFormat asks for
                                    // confirmation first, because the saved copy's protection
                                    // changes; the message resource names this.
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
                dialog.setCancelable(true);

                String path = history.getLocalFilePath();
                int iconId = Util.getIconFromFilePath(history.getUri());
                // a document kept only in the app's cache or files directory has not been saved by the user yet,
                // unless it is a cloud document, whose local copy is kept in the cache
                boolean newDoc = !((!path.isEmpty() && !path.startsWith(getCacheDir().getAbsolutePath()) && !path.startsWith(getFilesDir().getAbsolutePath()))
                        || history.isNdrive());
                // The overwrite Save button stays only for the listed formats, for a file the user
                // saved before, in a writable location or on a drive, and not for streams;
                // otherwise the button and its separator are hidden.
                File srcFile = new File(path);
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
                // A document the user never saved shows Save on the save-as button, since there is
                // no file to overwrite.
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
     * Tries each closer in turn and stops at the first that acts: the slide show end prompt, the
     * navigation drawer, the comment view, sub views, then the keyboard. Returns false only when
     * nothing was open.
     */
    public boolean tryCleanView() {
        boolean cleaned = true;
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
     * Hides the keyboard, clears surface focus and the engine's caret. Returns false when the
     * keyboard wasn't showing or no input manager is available.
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

    /**
     * Overwrites the current file through the surface, using the work folder for temporary files.
     * Result 3 shows the read-only message and result 2 stops without further action; any other
     * result counts as saved.
     */
    public void saveFile() {
        File saveTempDir = new File(tempDirRoot, "work");
        if (!saveTempDir.exists()) {
            saveTempDir.mkdirs();
        }

        // The final true tells the surface the target keeps the document's own format, as an
        // overwrite does.
        int result = surface.saveFilePath(
                history.getLocalFilePath(), saveTempDir.getAbsolutePath(), true);
        if (result == 3) {
            MessagePopupWindow msgPopup = new MessagePopupWindow(MainActivity.this);
            msgPopup.setTitle(R.string.information);
            msgPopup.setMessage(R.string.message_can_not_save_read_only);
            msgPopup.show();
        } else if (result != 2) {
            surface.hideKeyboard();
            // A save restarts the periodic timer and drops the pending idle save.
            startAutoSavePeriod();
            stopAutoSave(autoSaveEdit);

            // Drive-backed files are saved locally first and then handed to the drive app with
            // "issaveas" set to "F"; the result returns as REQUEST_SAVE_NDRIVE.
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
                // When the extra info names "gcs" as its cloud, gcsApi handles the upload instead
                // of the drive app.
                if(history.getAdditionalinfo().getString("cloud", "ndrive").equals("gcs")) {
                    gcsApi.save(saveIntent, this, REQUEST_SAVE_NDRIVE);
                } else {
                    startActivityForResult(saveIntent, REQUEST_SAVE_NDRIVE);
                }
            } else {
                // Local saves are complete here: the undo history is cleared and the action bar
                // leaves any editing mode.
                nativeQuatenixOffice.clearUndoRedo();
                updateActionBarToNormalMode();

                String message = getString(R.string.msg_save_filename);
                Toast t = Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 100);
                t.show();
            }
            saved = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onPreparePopupMenu(Menu menu) {
        // gcsApi prepares its own items first; the visibility rules below can still change them.
        gcsApi.preparePopupMenu(this, menu);

        CustomActionBarView customView = (CustomActionBarView)getSupportActionBar().getCustomView();
        // The thumbnail group is shown for slide and page documents only.
        boolean isThumbnail = documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE || documentType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD;

        menu.setGroupVisible(R.id.menu_group_cell, documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL);
        menu.setGroupVisible(R.id.menu_group_thumbnail, isThumbnail);
        menu.setGroupVisible(R.id.menu_group_slide, documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE);

        String path = history.getLocalFilePath();
        menu.setGroupVisible(R.id.menu_group_gcs, ConfigUtil.isQuatenixAll());
        menu.setGroupVisible(R.id.menu_group_debug, false);
        menu.setGroupVisible(R.id.menu_group_deleted, false);
        setMenuItemVisible(menu, R.id.menu_replace, true);
        setMenuItemVisible(menu, R.id.menu_insert, true);
        setMenuItemEnabled(menu, R.id.menu_paste, customView.hasCopied());
        setMenuItemEnabled(menu, R.id.menu_delete, customView.getMode() == CustomActionBarView.MODE_TABLE_SELECTION);
        // A plain text path hides the thumbnail item and, below, the bookmark item.
        boolean isTxt = path.endsWith(".txt");
        if(isTxt) {
            setMenuItemVisible(menu, R.id.menu_thumbnail, false);
        }
        // Bookmarks are offered only on builds where ConfigUtil.isNaver or isNCS holds, and never
        // for spreadsheets or text.
        boolean isBookmarkEnable = false;
        if(ConfigUtil.isNaver() || ConfigUtil.isNCS())
            isBookmarkEnable = true;

        if(documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL || isTxt) {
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
        // The customer center item needs both the build check and a Korean locale.
        boolean hasCustomerCenter = ConfigUtil.isNaver() && Util.getLanguage(this).equals(Language.ko_KR);
        setMenuItemVisible(menu, R.id.menu_customercenter, hasCustomerCenter);
        setMenuItemVisible(menu, R.id.menu_set_pw,nativeQuatenixOffice.isNFormat());

        // Opening the menu also closes the slide drawer and the style editor, so the menu isn't
        // shown over them.
        hideSlideNavigation();
        hideStyleEditor();

        // In QuatenixAll builds with document type 0, every item is hidden and then only the GCS
        // group is shown again. This has to run after all the other visibility settings, or they
        // would re-show items.
        if(ConfigUtil.isQuatenixAll() && documentType == NativeQuatenixOffice.DOCUMENT_TYPE_UNKNOWN) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                menu.getItem(i).setVisible(false);
            }
            menu.setGroupVisible(R.id.menu_group_gcs, ConfigUtil.isQuatenixAll());
        }

        updatePopupMenuState(menu, customView);
    }

    private void updatePopupMenuState(Menu menu, CustomActionBarView customView) {
        if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD && customView.getMode() != CustomActionBarView.MODE_WORD_REFLOW) {
        }
    }

    private void setMenuItemVisible(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Shows or hides the item rather than enabling it; an id missing from the menu is ignored.
     */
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
        // Only the home button is forwarded; popup items reach doItemClick through onItemClicked
        // instead, so every other item is simply consumed.
        if (item.getItemId() == android.R.id.home) {
            doItemClick(item.getItemId(), item);
        }
        return true;
    }

    /**
     * Fills the info view from the engine's info list: index 0 is the title, 1 the creator, 2 the
     * creation time, 3 the last modifier and 4 the modification time.
     */
    private void setDocumentInfo(View docInfoView) {
        final String[] list = nativeQuatenixOffice.getDocumentInfoList();

        ((TextView) docInfoView.findViewById(R.id.docinfo_filename)).setText(getDocTitle());
        ((TextView) docInfoView.findViewById(R.id.docinfo_title)).setText(list[0]);
        ((TextView) docInfoView.findViewById(R.id.docinfo_creator)).setText(list[1]);
        ((TextView) docInfoView.findViewById(R.id.docinfo_created)).setText(Util.convertTimeString(list[2]));

        String emptyString = getString(R.string.docuinfo_msg_unsaved);
        // An untitled document shows the unsaved message for modifier and time, since these belong
        // to the template.
        boolean isEmpty = history.isTempFile(this) && !history.isStream(this);
        String modifiedBy = isEmpty ? emptyString : list[3];
        String modifiedTime = isEmpty ? emptyString : Util.convertTimeString(list[4]);

        ((TextView) docInfoView.findViewById(R.id.docinfo_modifier)).setText(modifiedBy);
        ((TextView) docInfoView.findViewById(R.id.docinfo_modified)).setText(modifiedTime);
        boolean isHwpFormat = false;

        String filePath = history.getLocalFilePath();
        boolean sizefound = false;
        File f = new File(filePath);
        if(f.exists() && f.isFile()) {
            // Size in B, KB or MB with two decimals; for example 1,572,864 bytes shows 1.50MB and
            // 2,048 bytes shows 2.00KB.
            float value = ((float) f.length()) * 1.0f;
            String unit = "B";
            if(value >= (1024.0f * 1024.0f)) {
                value = value / (1024.0f * 1024.0f);
                unit = "MB";
            }
            else if(value >= 1024.f) {
                value = value / 1024.0f;
                unit = "KB";
            }

            // A zero-length file shows no size; unsaved documents show the unsaved message even
            // when the file exists.
            if(value > 0.0f) {
                String filesize = String.format("%4.2f%s", value, unit);

                filesize = (history.isTempFile(this) || history.isStream(this)) ? getString(R.string.docuinfo_msg_unsaved) : filesize;
                ((TextView) docInfoView.findViewById(R.id.docinfo_filesize)).setText(filesize);
                sizefound = true;
            }

            String fname = f.getName().toLowerCase();
            isHwpFormat = fname.endsWith(".hml") || fname.endsWith(".hwp");
        }

        if(!sizefound) {
            docInfoView.findViewById(R.id.docinfo_filesize_wrapper).setVisibility(View.GONE);
        }

        // HWP and HML files hide the modifier and modified rows.
        if(isHwpFormat) {
            docInfoView.findViewById(R.id.docinfo_modifier_wrapper).setVisibility(View.GONE);
            docInfoView.findViewById(R.id.docinfo_modified_wrapper).setVisibility(View.GONE);
        }

        docInfoView.findViewById(R.id.btn_docinfo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDocInfoPopupWindow.dismiss();
            }
        });
    }
    /**
     * Shows the info popup centred over the window; the close button or the back key dismisses it.
     */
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
        // Measured with unspecified specs so the popup can size to its content.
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
    /**
     * Saves to a new location for save-as. Result 1 restarts the periodic timer and is the only
     * success; 3 shows the read-only message.
     */
    boolean saveDocument(String uriString) {
        File saveTempDir = new File(tempDirRoot, "work");
        if (!saveTempDir.exists()) {
            saveTempDir.mkdirs();
        }

        String orignExt = Util.getFileSaveExtention(history.getLocalFilePath(), documentType);
        // The target's extension is taken from the new URI alone; passing -1 in place of a
        // document type means no type applies.
        String saveAsExt = Util.getFileSaveExtention(uriString, -1);
        boolean sameExt = orignExt.equals(saveAsExt);

        // The flag says whether the target keeps the current extension; for example .docx to .docx
        // is true and .docx to .pdf is false.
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
        return result == 1;
    }

    /**
     * Runs after a save-as finishes, with the intent describing the new file. When the format is
     * unchanged it points history at the new file; when the extension changed, it offers to reopen
     * the saved file in a new activity, since the open document keeps its old format.
     */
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

        // With drive info present, the intent is rewritten so that "filepath" is the local copy.
        if (dstAdditionalinfo != null) {
            intent = Util.updateLocalPath(MainActivity.this, intent);
        }

        String filesavePath = intent.getStringExtra("filepath");
        String filesaveExt = Util.getFileSaveExtention(filesavePath, -1);

        // For example, the current .xlsx saved as .pdf counts as a type change.
        boolean isTypeChange = !filesaveExt.equals(prevFileExt);

        File workDir = new File(tempDirRoot, "work");
        if(!workDir.exists ())
            workDir.mkdirs ();

        boolean isSaved = false;
        boolean needClear = true;

        // saved to NDrive
        boolean saveNdrive = intent.getBooleanExtra("saveNdrive", false);
        // Saved to the drive: the extra info from the result becomes this activity's extra info,
        // so later saves go to the same remote file.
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
                // Stored on the current intent so that isReadOnly and getAdditionalInfoBundle read
                // the new info.
                getIntent().putExtra("additionalinfo", additionalinfo);
                if (nDriveuri != null && ndrive_file != null) {
                    boolean isOpenNhnNcs = ConfigUtil.isNaverOrWorksOrNCS();
                    String n_drive_uri = nDriveuri.toString();

                    // A document moved from local storage to the drive starts with no bookmarks in
                    // the engine.
                    if (!history.isNdrive()) {
                        nativeQuatenixOffice.setBookmark(null, isOpenNhnNcs);
                    }

                    if (!history.getUri().equals(n_drive_uri)) {
                        if (!isTypeChange) {
                            nativeQuatenixOffice.setBookmark(null, isOpenNhnNcs);
                            if (null != bookmarkController)
                                bookmarkController.clear ();

                            // The record is first written under a fresh temp dir name, then given
                            // the new URI, local path and extra info, gets the current temp dir
                            // name back and is written again, so the temp dir stays with the
                            // document under its new URI.
                            String currTempDirName = history.getTempDirName();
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
                        // Same URI: only the extra info and local path may have changed, so only
                        // they are updated.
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
                // status is fixed at 0 here, so the success branch below is taken for every local
                // save.
                int status = 0;
                String extension = getDocumentExtention(filesavePathForScan);
                NHNService.sendConvLog(this, false, true, extension, status);

                if (status == 0) {
                    String save_msg = "";

                    // The saved path becomes a file URI for history, and its decoded form the
                    // local path; a malformed escape leaves the local path null.
                    Uri savedUri = Uri.fromFile(new File(filesavePath));
                    String localpath = null;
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

                    // Saving a drive document locally, other than to PDF, drops its bookmarks in
                    // the engine.
                    if (history.isNdrive() && !filesavePath.endsWith("pdf")) {
                        nativeQuatenixOffice.setBookmark(null, false);
                    }

                    if (!history.getUri().equals(savedUri.toString())) {
                        if (!isTypeChange) {
                            final String currTempDirName = history.getTempDirName();

                            // Stream documents keep no lasting record, so the old record isn't
                            // rewritten under a new temp dir for them.
                            if (!history.isStream(MainActivity.this)) {
                                history.setTempDirName("" + System.currentTimeMillis());  // set new tempDir
                                historyManager.updateHistory(history);
                            }
                            history.setUri(savedUri.toString());
                            history.setTempDirName(currTempDirName);   // recover old temp dir name
                            history.setLocalUri(localpath);       // decoded local file path
                            history.setDateTime(System.currentTimeMillis());
                            // A local save clears the drive extra info in history.
                            history.setAdditionalinfo(null);
                            historyManager.updateHistory(history);
                            CustomActionBarView mCustomActionbar = (CustomActionBarView) getSupportActionBar().getCustomView();
                            mCustomActionbar.setTitle(getDocTitle());
                        } else {
                            // A save to another format leaves the undo history alone; the reopen
                            // prompt below decides what happens next.
                            needClear = false;
                        }
                    }
                    isSaved = true;
                    saved = true;
                }
        }

        // Same format: the undo history is cleared after a real save, the temp dir is recomputed
        // from history and its temp number marker removed, and the temp dir will be deleted on
        // exit.
        if (!isTypeChange){
            // Clear UNDO/REDO Stack
            if (isSaved && needClear) {
                nativeQuatenixOffice.clearUndoRedo();
            }
            tempDirRoot = new File(getCacheDir(), history.getTempDirName());
            Util.deleteTempFileNumberFile (tempDirRoot);
            updateActionBarToNormalMode();
            if(isSaved) {
                deleteAutoSaveOnFinish = true;
            }
        } else {
            Intent tempIntent = intent;
            final boolean success = isSaved;
            final boolean clearUndo = needClear;
            // An auto save runs before the reopen prompt, so the current edits are in the temp dir
            // whichever button is chosen.
            autoSaveTemp();
            final ConfirmPopupWindow2 popup = new ConfirmPopupWindow2(MainActivity.this);
            popup.setTitle(R.string.information);
            popup.setMessage(R.string.msg_reopen_file);
            popup.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NHNService.sendNClicks(documentType, 474, 485, 496);

                    // Buttons are disabled so a second tap can't start two reopens; the relaunch
                    // runs one second later.
                    popup.disableButtons();
                    historyManager.updateHistory(history);
                    // reopen the saved file in a new activity
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            // The temp dir must survive this instance's onDestroy; the new
                            // instance opens the saved file with the same extras.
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
                    // The delay lets the popup and click log finish before this activity ends.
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

    /**
     * Read-only means the extra info's "ownership" is "R". The intent's bundle is checked first
     * and history's copy is used when the intent has none.
     */
    public boolean isReadOnly() {
        boolean isReadOnly = false;

        try {
            Bundle b = getIntent().getBundleExtra("additionalinfo");
            if (b == null) {
                b = history.getAdditionalinfo();
            }
            // A missing ownership value counts as writable.
            if (b != null && b.getString("ownership") != null) {
                if (b.getString("ownership").equals("R"))
                    isReadOnly = true;
            }
        } catch (RuntimeException e) {
            // A bundle that can't be unmarshalled counts as writable; any other runtime error is
            // rethrown.
            String msg = e.getMessage();
            if (!msg.contains("Unmarshalling unknown type")) {
                throw e;
            }
        }
        return isReadOnly;
    }

    public void reflowViewToggle() {
        nativeQuatenixOffice.reflowViewToggle();
    }

    /**
     * Single dispatcher for action bar and popup menu ids. gcsApi sees each id first, and when it
     * handles one nothing else runs. The method returns true on every path.
     */
    public boolean doItemClick(int itemId, Object view) {

        // Ids not handled by gcsApi fall into this switch; unknown ids do nothing.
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
                    // Pending composing text is committed and the input restarted before undo, so
                    // the keyboard doesn't reapply stale text; the wait dialog closes on the
                    // UndoRedoEndedEvent (type 64).
                    if (nativeQuatenixOffice.hasUndo()) {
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
                    // The mode flips in the engine; the action bar, history and saved preference
                    // change when the ReflowViewToggleEvent (type 17) comes back.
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
                    // Read-only documents show a notice in place of the style editor.
                    if (isReadOnly()) {
                        Util.showReadOnlyWindow(this);
                        return true;
                    }

                    if (isStyleEditorVisible()) {
                        hideStyleEditor();
                    } else {
                        // The editor is chosen by what is selected: a table first, then a shape,
                        // then text.
                        if (nativeQuatenixOffice.hasTableSelection()) {
                            showTableStyleEditor();
                        } else if (surface.hasShapeSelection()) {
                            showShapeStyleEditor();
                        } else {
                            // Spreadsheets also accept a cell selection, and their editor opens
                            // with the keyboard hidden.
                            if (nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
                                if (nativeQuatenixOffice.hasCellSelection() || nativeQuatenixOffice.hasTextSelection() || nativeQuatenixOffice.hasCarret() || nativeQuatenixOffice.hasShapeSelection()) {
                                    surface.hideKeyboard();
                                    showTextStyleEditor();
                                    // Focus and keyboard are cleared 150 ms later, after the
                                    // editor fragment is in place, falling back to the sheet input
                                    // when nothing has focus.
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

                    // The share menu gets the document type, drive origin, file name and path,
                    // plus whether the document is unsaved, so it can refuse or warn.
                    Intent intent = new Intent();
                    intent.putExtra("docType", nativeQuatenixOffice.getDocumentType());
                    intent.putExtra("fromNdrive", history.isNdrive());
                    // Unsaved covers new files, streams and files with engine changes alike.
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
                    // Opening the find bar also hides the action bar, closes the cell input and
                    // comments, and locks the slide drawer; a tap on the surface or back undoes
                    // this.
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

                    // The icon is set from the state before the toggle; for example a frozen pane
                    // shows the plain icon, since it is about to be unfrozen.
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

                    // Filters can't be applied inside a table, so a table cell selection gets a
                    // message.
                    if (nativeQuatenixOffice.hasTableCellSelection()) {
                        MessagePopupWindow popupWindow = new MessagePopupWindow(this);
                        popupWindow.setTitle(R.string.information);
                        popupWindow.setMessage(R.string.msg_cannot_apply_filter_on_table);
                        popupWindow.show();
                        return true;
                    }

                    // The item toggles: an existing filter on the sheet is removed, otherwise one
                    // is added.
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
                    // The list is scoped to this document's temp dir; a chosen entry returns as
                    // REQUEST_AUTO_SAVE_LIST.
                    Intent i = new Intent(this, AutoSaveListActivity.class);
                    i.putExtra("tempDirRootName", history.getTempDirName());
                    i.putExtra("docType", nativeQuatenixOffice.getDocumentType());
                    startActivityForResult(i, REQUEST_AUTO_SAVE_LIST);

                }
                break;

                case R.id.menu_saveas: {
                    NHNService.sendNClicks(
                            nativeQuatenixOffice.getDocumentType(),
                            27,
                            153,
                            294
                    );
                    // Read-only documents can't be saved as another file either.
                    if (isReadOnly()) {
                        Util.showReadOnlyWindow(this);
                        return true;
                    }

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
                    // The password dialog edits whichever protections the document has now.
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
                    // Sending needs a saved file on disk, so new, stream or changed documents get
                    // a warning instead.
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
                    // Word: a thumbnail overlay is added, told whether reflow was on and given the
                    // layout states, bookmarks and thumbnail folder. Slides: the navigation drawer
                    // toggles instead.
                    if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD) {

                        boolean wasReflow = false;
                        ActionBar ab = getSupportActionBar();
                        CustomActionBarView bv = (CustomActionBarView) ab.getCustomView();
                        if (bv.getMode() == CustomActionBarView.MODE_WORD_REFLOW) {
                            wasReflow = true;
                        }

                        WordThumbnailView wordThumbnailView = (WordThumbnailView) getLayoutInflater().inflate(R.layout.word_thumbnail, editorLayout, false);

                        wordThumbnailView.setBookmark(false);
                        wordThumbnailView.setWasReflow(wasReflow);
                        wordThumbnailView.setPageLayoutStatus(pageLayoutStatus);
                        wordThumbnailView.setBookmarkList(bookmarkController.getList());
                        File dir = new File(tempDirRoot, "thumbnail");
                        wordThumbnailView.setThumbnailDir(dir);
                        wordThumbnailView.setNativeQuatenixOffice(nativeQuatenixOffice);

                        editorLayout.addView(wordThumbnailView);

                    } else if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
                        // The selection context menu is hidden so it doesn't float over the
                        // drawer.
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
                    // -1 is passed as the page index; the reply comes back as a SlideNoteEvent
                    // (type 22).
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

                    // Bookmarks are kept on the drive, so local files get a message naming the
                    // drive.
                    if (!history.isNdrive()) {
                        MessagePopupWindow popup = new MessagePopupWindow(this);
                        popup.setTitle(R.string.information);
                        popup.setMessage(String.format(getResources().getString(R.string.bookmark_ndrive), getResources().getString(R.string.ndrive)));
                        popup.show();

                    } else {
                        // An empty bookmark list shows a message instead of an empty overlay.
                        if (bookmarkController == null || bookmarkController.getList().isEmpty()) {
                            MessagePopupWindow popup = new MessagePopupWindow(this);
                            popup.setTitle(R.string.information);
                            popup.setMessage(R.string.bookmark_empty);
                            popup.show();

                        } else {
                            // For slides the drawer is closed before the bookmark overlay opens.
                            if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
                                hideSelectionContextMenu();
                                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
                                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                    drawerLayout.closeDrawer(Gravity.LEFT);
                                }
                            }

                            boolean wasReflow = false;
                            ActionBar ab = getSupportActionBar();
                            CustomActionBarView bv = (CustomActionBarView) ab.getCustomView();
                            if (bv.getMode() == CustomActionBarView.MODE_WORD_REFLOW) {
                                wasReflow = true;
                            }

                            WordThumbnailView wordThumbnailView = (WordThumbnailView) getLayoutInflater().inflate(R.layout.word_thumbnail, editorLayout, false);

                            wordThumbnailView.setBookmark(true);
                            wordThumbnailView.setBookmarkList(bookmarkController.getList());
                            wordThumbnailView.setWasReflow(wasReflow);
                            wordThumbnailView.setNativeQuatenixOffice(nativeQuatenixOffice);

                            // Layout states only exist for page documents; slides pass null.
                            if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD) {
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
                    // Forced and asynchronous: it writes even without changes, and the
                    // TempSavedEvent finishes it.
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
                    // Before KitKat the generic content picker is used; later versions pick from
                    // the media store's images.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        i = new Intent(Intent.ACTION_GET_CONTENT);
                    } else {
                        i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    i.setType("image/*");

                    startActivityForResult(i, REQUEST_INSERT_IMAGE);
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

                    // The photo goes to a time-stamped file in external storage, such as
                    // tmp_<millis>.jpg; onActivityResult reads it back through cameraImagePath.
                    String path = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                    cameraImagePath = new File(Environment.getExternalStorageDirectory(), path);
                    Uri mImageCaptureUri = Uri.fromFile(cameraImagePath);
                    i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                    startActivityForResult(i, REQUEST_INSERT_CAMERA);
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

                    // A memo needs a text selection in Word or a cell selection in a spreadsheet;
                    // other document types go straight to a new comment view.
                    boolean noSelection = (nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_WORD
                            && !nativeQuatenixOffice.hasTextSelection())
                            || (nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_CELL
                            && !nativeQuatenixOffice.hasCellSelection());
                    if (noSelection) {
                        MessagePopupWindow popupWindow = new MessagePopupWindow(this);
                        popupWindow.setTitle(R.string.information);

                        int message = nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_WORD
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

    public void showSlideNavigation() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void hideSlideNavigation() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Unlocks the drawer only for slide documents; enable false or any other type keeps it locked
     * closed.
     */
    private void setEnableSlideNavigation(boolean enable) {
        int lockMode;

        if (enable && documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
            lockMode = DrawerLayout.LOCK_MODE_UNLOCKED;
        } else {
            lockMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        drawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * Fills a spinner's item list and wires it to fontSelectionListener; the adapter built here is
     * filled but not attached to the spinner.
     */
    private void initSpinner(CustomSpinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Util.addAll(adapter, items);

        ArrayList<String> list = new ArrayList<>(Arrays.asList(items));
        spinner.setItems(list);
        spinner.setListener(fontSelectionListener);
    }

    /**
     * ORs the flag into the current paint flags, so existing flags such as underline are kept.
     */
    private void setPaintFlag(TextView view, int paintFlag) {
        int flag = view.getPaintFlags();
        view.setPaintFlags(flag | paintFlag);
    }

    /**
     * Refreshes the inline font, paragraph and shape panels 200 ms after showing the caret, so the
     * engine has the style at the new caret ready. Each visible panel turns off the surface
     * keyboard.
     */
    private void updateStyleView() {
        surface.showCarret();
        viewMainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (surface != null) {
                    View fontStyle = viewMainLayout.findViewById(R.id.font_style);
                    View paraStyle = viewMainLayout.findViewById(R.id.para_style);

                    // The font panel updates only when the surface managed to read the current
                    // style.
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

                    // The paragraph panel is refreshed from the surface's current paragraph style.
                    if (paraStyle != null && paraStyle.getVisibility() == View.VISIBLE) {
                        ParaStyle paraStyleSpec = surface.getParaStyle();
                        updateParaStyleView(paraStyle, paraStyleSpec);

                        // 스타일 편집기가 보이는 동안 키보드 비활성화
                        surface.setEnableKeyboard(false);
                    }

                    // The shape panel is updated only when a shape style could be read.
                    ShapeStyleEditor shapeStyle = (ShapeStyleEditor) viewMainLayout.findViewById(R.id.shape_style_editor);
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

    private void updateFontStyleView(View fontStyleView, TextStyle info) {

        setChecked(fontStyleView, R.id.btn_bold, info.getBold());
        setChecked(fontStyleView, R.id.btn_italic, info.getItalic());
        // A value of 17 reads as unchecked, matching styleClickHandler, which writes 17 when the
        // button is cleared.
        setChecked(fontStyleView, R.id.btn_underline, info.getUnderline() != 17);
        setChecked(fontStyleView, R.id.btn_strike, info.getStrike() != 17);

        // Colours are made opaque by OR-ing in 0xFF000000; for example 0x336699 becomes
        // 0xFF336699.
        updateColor(fontStyleView, R.id.btn_font_color, info.hasColor(), info.getColor() | 0xFF000000);
        updateColor(fontStyleView, R.id.btn_background, info.hasBackgroundColor(), info.getBackgroundColor() | 0xFF000000);

        // Mixed or unknown values show an empty entry in the spinners.
        String fontSize = info.hasFontSize() ? Integer.toString(info.getFontSize()) : "";
        CustomSpinner fontSizeSpinner = (CustomSpinner) findViewById(R.id.btn_size);
        fontSizeSpinner.setCurrentSelected(fontSize);

        String fontName = info.hasFontName() ? info.getFontName() : "";
        CustomSpinner fontNameSpinner = (CustomSpinner) findViewById(R.id.btn_font);
        fontNameSpinner.setCurrentSelected(fontName);
    }

    /**
     * Missing buttons are skipped, so panels without that button still work.
     */
    private void setChecked(View root, int id, boolean checked) {
        CompoundButton button = (CompoundButton)root.findViewById(id);
        if (button != null)
            button.setChecked(checked);
    }

    /**
     * Shows the colour, or resets the swatch when the selection has none.
     */
    private void updateColor(View root, int id, boolean hasColor, int color) {
        ColorView color_btn = (ColorView)root.findViewById(id);
        if (color_btn != null) {
            if(hasColor)
                color_btn.setColor(color);
            else
                color_btn.resetColor();
        }
    }

    /**
     * Maps engine alignment 0 to justify, 1 to left, 2 to right and 3 to centre, the same codes
     * changeParaAlign sends; any other value clears the group.
     */
    private void updateParaStyleView(View paraStyleView, ParaStyle info) {
        int id = 0;
        switch(info.getAlign()) {
            case 0: id = R.id.btn_both; break;
            case 1: id = R.id.btn_left; break;
            case 2: id = R.id.btn_right; break;
            case 3: id = R.id.btn_center; break;
            default: break;
        }

        // Checking one radio button unchecks the others in the group.
        if (id != 0) {
            setChecked(paraStyleView, id, true);
        } else {
            RadioGroup g = (RadioGroup)paraStyleView.findViewById(R.id.para_align_group);
            g.clearCheck();
        }
    }

    /**
     * Shows the layout chooser; picking a layout inserts a slide at insertIndex with that layout
     * id. Layout thumbnails are drawn into slide_layout in the temp dir and arrive as events (type
     * 24) routed to slideLayoutAdapter.
     */
    public void showSlideLayoutGrid(final int insertIndex) {
        // new grid view
        final Dialog dialog = new Dialog(this, R.style.AppThemeDialog);
        this.slideLayoutDialog = dialog;
        dialog.setContentView(R.layout.select_slide_layout);

        dialog.setCancelable(true);

        Util.setTextViewText(dialog, R.id.actionbar_popup_title, R.string.select_slidelayout);

        View closeButton = dialog.findViewById(R.id.actionbar_popup_left);
        Util.setTextViewText(closeButton, R.string.btn_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                switch(id) {
                    case R.id.actionbar_popup_left: // Close
                        NHNService.sendNClicks(263);
                        dialog.dismiss();
                        break;
                }
            }
        });

        GridView gridView = (GridView) dialog.findViewById(R.id.layout_grid);

        // Thumbnails are kept per document in its temp dir.
        File path = new File(tempDirRoot, "slide_layout");
        if (!path.exists())
            path.mkdirs();

        slideLayoutAdapter = new SlideLayoutAdapter(this, nativeQuatenixOffice, path.getAbsolutePath());
        gridView.setAdapter(slideLayoutAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                NHNService.sendNClicks(264);

                Logger.d("layout %d clicked", index);

                // The adapter may already be null if the dialog was dismissed before the click was
                // delivered.
                if (slideLayoutAdapter != null) {
                    int layoutId = slideLayoutAdapter.getLayoutId(index);
                    nativeQuatenixOffice.insertSlidePage(insertIndex, layoutId);
                }

                dialog.dismiss();
            }
        });

        // Clearing both fields drops late thumbnail events and tells updateSlideLayoutDialogHeight
        // there is no dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                slideLayoutAdapter = null;
                slideLayoutDialog = null;
            }
        });

        // Sized before showing so the first layout already uses the margin; rotation calls it
        // again.
        updateSlideLayoutDialogHeight();

        dialog.show();
    }

    /**
     * On larger screens in portrait, the top margin becomes a third of the longer screen side, for
     * example 2560 / 3 = 853 px; in landscape it takes the current bottom margin. Any error leaves
     * the layout as it is.
     */
    private void updateSlideLayoutDialogHeight() {
        if(slideLayoutDialog != null && !Util.isPhoneSize(this)) {
            try {
                ViewGroup root = (ViewGroup) slideLayoutDialog.findViewById(R.id.select_slide_layout_container);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
                int marginTop = params.bottomMargin;

                int orientation = getResources().getConfiguration().orientation;

                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Point size = Util.getRealScreenSize(this);
                    int maxValue = Math.max(size.x, size.y);
                    marginTop = maxValue / 3;
                }

                params.topMargin = marginTop;

                root.setLayoutParams(params);
            } catch(Exception e) { }
        }
    }

    /**
     * Click handler for the inline style panel buttons. Each toggle reads the button's state after
     * the click and sends it to the engine with that button's style code.
     */
    public void styleClickHandler(View view) {
        switch(view.getId()) {
            case R.id.btn_bold : {
                CompoundButton btn = (CompoundButton)findViewById(R.id.btn_bold);
                // Bold and italic send 1 when checked and 0 when cleared.
                int style = btn.isChecked() ? 1: 0;
                nativeQuatenixOffice.changeSelectedStyle(1, style, 1);
                break;
            }
            case R.id.btn_italic : {
                CompoundButton btn = (CompoundButton)findViewById(R.id.btn_italic);
                int style = btn.isChecked() ? 1: 0;
                nativeQuatenixOffice.changeSelectedStyle(2, style, 1);
                break;
            }
            case R.id.btn_underline : {
                CompoundButton btn = (CompoundButton)findViewById(R.id.btn_underline);
                // Underline and strike send 0 when checked and 17 when cleared, the value
                // updateFontStyleView reads as unchecked.
                int style = btn.isChecked() ? 0: 17;
                nativeQuatenixOffice.changeSelectedStyle(3, style, 1);
                break;
            }
            case R.id.btn_strike : {
                CompoundButton btn = (CompoundButton)findViewById(R.id.btn_strike);
                int style = btn.isChecked() ? 0: 17;
                nativeQuatenixOffice.changeSelectedStyle(4, style, 1);
                break;
            }
            case R.id.btn_font_color_label:
            case R.id.btn_font_color: {
                displayColorSelectView(R.id.btn_font_color);
                break;
            }
            case R.id.btn_background_label:
            case R.id.btn_background: {
                displayColorSelectView(R.id.btn_background);
                break;
            }
            // Apply closes the colour overlay (child 1) and shows the style panel (child 0) again;
            // the colour itself was applied when picked.
            case R.id.btn_fontstyle_apply: {
                if (fontColorView != null) {
                    int targetId = fontColorView.getTargetId();
                    int selectedColor = fontColorView.getSelectedColor();
                }

                viewMainLayout.removeViewAt(1);
                View layoutStyle = viewMainLayout.getChildAt(0);
                layoutStyle.setVisibility(View.VISIBLE);
                break;
            }
            // Alignment codes: 1 left, 3 centre, 2 right, 0 justify.
            case R.id.btn_left : {
                changeParaAlign(1);
                break;
            }
            case R.id.btn_center : {
                changeParaAlign(3);
                break;
            }
            case R.id.btn_right : {
                changeParaAlign(2);
                break;
            }
            case R.id.btn_both : {
                changeParaAlign(0);
                break;
            }

            // Depth changes by one step, -1 or +1.
            case R.id.btn_decrease_depth : {
                Logger.d("btn_decrease_depth");
                nativeQuatenixOffice.changeSelectedStyle(11, -1, 1);
                break;
            }
            case R.id.btn_increase_depth : {
                Logger.d("btn_increase_depth");
                nativeQuatenixOffice.changeSelectedStyle(11, 1, 1);
                break;
            }
            // The font and paragraph tabs swap visibility; the paragraph tab also refreshes its
            // state.
            case R.id.btn_font_style : {
                LinearLayout fontStyleView = (LinearLayout)findViewById(R.id.font_style);
                fontStyleView.setVisibility(View.VISIBLE);

                LinearLayout paraStyleView = (LinearLayout)findViewById(R.id.para_style);
                paraStyleView.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.btn_para_style : {
                LinearLayout fontStyleView = (LinearLayout)findViewById(R.id.font_style);
                fontStyleView.setVisibility(View.INVISIBLE);

                LinearLayout paraStyleView = (LinearLayout)findViewById(R.id.para_style);
                paraStyleView.setVisibility(View.VISIBLE);
                updateStyleView();
                break;
            }
            // Any other button shows a "not implemented" dialog titled with the button text.
            default : {
                Button btn = (Button)findViewById(view.getId());
                String title = btn.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title)
                        .setMessage("not implemented yet ...")
                        .setNeutralButton("close", null)
                        .create()
                        .show();
                break;
            }
        }
    }

    private void showFuncCateList() {
        CellFunctionSelector v = (CellFunctionSelector)findViewById(R.id.cell_func_selector);
        v.buildCateFuncList();
    }

    private void showFuncRecentList() {
        CellFunctionSelector v = (CellFunctionSelector)findViewById(R.id.cell_func_selector);
        v.buildRecentFuncList();
    }

    /**
     * Switches the function selector between the category list and the recent list, clearing the
     * search text; the recent tab shows an empty-state view when its list adapter is empty.
     */
    public void funcClickHandler(View view) {
        switch(view.getId()) {
            case R.id.btn_func_cate : {
                NHNService.sendNClicks(414);

                EditText inputText = (EditText)findViewById(R.id.func_input_text);
                inputText.setText("");

                showFuncCateList();

                View cateList = findViewById(R.id.func_cate_list);
                View searchList = findViewById(R.id.func_search_list);
                View recentFuncEmptyView = findViewById(R.id.recent_func_empty);

                cateList.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
                recentFuncEmptyView.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_func_latest: {
                NHNService.sendNClicks(411);

                EditText inputText = (EditText)findViewById(R.id.func_input_text);
                inputText.setText("");

                showFuncRecentList();

                ListView listView = (ListView) findViewById(R.id.func_search_list);
                View recentFuncEmptyView = findViewById(R.id.recent_func_empty);

                // The recent list was rebuilt by showFuncRecentList just before, so its adapter is
                // current.
                boolean empty = listView.getAdapter().isEmpty();
                if (empty) {
                    listView.setVisibility(View.GONE);
                    recentFuncEmptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    recentFuncEmptyView.setVisibility(View.GONE);
                }

                View cateList = findViewById(R.id.func_cate_list);
                cateList.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Hides the style panel and lays a colour picker over it. A picked colour goes to the font
     * colour or the background style, chosen by target id.
     */
    private void displayColorSelectView(final int colorViewId) {
        View layoutStyle = viewMainLayout.getChildAt(0);
        layoutStyle.setVisibility(View.INVISIBLE);

        fontColorView = new FontColorView();
        ColorPicker.ColorPickerListner listener = new ColorPicker.ColorPickerListner() {
            @Override
            public void onShowColorPicker(ColorPicker colorPicker) {
            }

            @Override
            public void onColorSelected(ColorPicker colorPicker, int color) {
                int targetId = fontColorView.getTargetId();

                // Background uses style code 6 and font colour 5, with 1 marking a set value.
                if(targetId == R.id.btn_background) {
                    nativeQuatenixOffice.changeSelectedStyle(6, color, 1);
                } else if (targetId == R.id.btn_font_color) {
                    nativeQuatenixOffice.changeSelectedStyle(5, color, 1);
                }

                ColorView colorView = (ColorView)findViewById(targetId);
                colorView.setColor(color);
            }

            @Override
            public void onClearColorSelected(ColorPicker colorPicker) {
                int targetId = fontColorView.getTargetId();

                // Clearing sends value 0 with flag 0, which removes the colour, and resets the
                // swatch.
                if(targetId == R.id.btn_background) {
                    nativeQuatenixOffice.changeSelectedStyle(6, 0, 0);
                } else if (targetId == R.id.btn_font_color) {
                    nativeQuatenixOffice.changeSelectedStyle(5, 0, 0);
                }

                ColorView colorView = (ColorView)findViewById(targetId);
                colorView.resetColor();
            }

            @Override
            public void onHideColorPicker(ColorPicker colorPicker) {
            }
        };

        fontColorView.onCreate(this, viewMainLayout, colorViewId, listener);
    }

    /**
     * Removes all inline panels and turns the keyboard back on; the action bar comes back unless a
     * slide show is running.
     */
    public void styleClose() {
        surface.setEnableKeyboard(true);
        viewMainLayout.removeAllViews();
        CustomActionBarView actionBar = (CustomActionBarView)getSupportActionBar().getCustomView();
        if (!nativeQuatenixOffice.isSlideShowMode())
            actionBar.showActionBar();
    }

    /**
     * The paragraph style is updated locally as well, so the panel shows the new alignment before
     * the engine reports back.
     */
    private void changeParaAlign(int align) {
        ParaStyle s = surface.getParaStyle();
        if (s != null) {
            s.setAlign(true, align);
            nativeQuatenixOffice.changeSelectedStyle(8, align, 1);
        }
    }

    /**
     * Removes the parent folder of tempSaveFilePath, only when the temp dir is being deleted
     * anyway.
     */
    private void deleteTempSaveFile() {
        if(tempSaveFilePath != null && deleteAutoSaveOnFinish) {
            File file = new File(tempSaveFilePath);
            File dir = file.getParentFile();
            Util.deleteDirTree(dir);
            tempSaveFilePath = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // gcsApi gets the first look at every result; one it handles isn't processed here.
        if(gcsApi != null && gcsApi.handleActivityResult(this, requestCode, resultCode, intent))
            return;

        // Drive save result: undo is cleared and the action bar reset. The same URI only refreshes
        // the extra info; a different URI saves the current record and switches to the record of
        // the new URI with a fresh temp dir name.
        if (requestCode == REQUEST_SAVE_NDRIVE) {
            if (resultCode == Activity.RESULT_OK) {

                nativeQuatenixOffice.clearUndoRedo();
                updateActionBarToNormalMode();
                Util.logIntent(intent,"ndrive overwrite");
                Uri uri = Util.getUriFromBundle(intent);
                if (uri != null) {

                    String currUriText = uri.toString();
                    // The drive overwrote the same file, so only the toast and the new extra info
                    // are needed.
                    if (currUriText.equals(history.getUri())) {
                        String msg = getString(R.string.msg_save_filename);
                        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                        toast.show();
                        history.setAdditionalinfo(Util.getAdditionalInfo(intent));
                    }
                    else {
                        // New and stream documents keep their current record; only saved ones
                        // switch to the record of the new URI.
                        if (!(history.isTempFile(this) || history.isStream(this))) {
                            historyManager.updateHistory(history);//일단은 기존문서 업데이트

                            History newHistory = historyManager.getHistory(currUriText);//기존 도큐먼트 디비에서 로드
                            newHistory.setTempDirName("" + System.currentTimeMillis());//현재 닫으려는 문서의 정보로 업데이트 시작
                            newHistory.setDateTime(System.currentTimeMillis());//업데이트 시간
                            newHistory.setAdditionalinfo(Util.getAdditionalInfo(intent));

                            history = newHistory;

                            historyManager.updateHistory(history);
                        }
                    }
                }
                // After page inserts, deletes or moves, single bookmark updates were held back, so
                // the whole list is sent to the drive now with "isbookmarkset" set to "R".
                if ((ConfigUtil.isNaverOrWorksOrNCS()) && !syncBookmarkServer && bookmarkController != null ) {
                    //save bookmarks
                    Vector<Integer> bookmarkList = bookmarkController.getList();
                    if (bookmarkList == null)
                        bookmarkList = new Vector<Integer>();
                    // For example, bookmarks 2, 5 and 9 become the array {2, 5, 9}; a missing list
                    // sends an empty array.
                    int[] bookmarks = new int[bookmarkList.size()];
                    for (int i = 0; i < bookmarks.length; i++) {
                        bookmarks[i] = bookmarkList.get(i).intValue();
                    }
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(NDrive.createBookmarkUri());
                    i.putExtra("method", "set");
                    i.putExtra("pagenos", bookmarks);
                    i.putExtra("isbookmarkset", "R");
                    i.putExtra("additionalinfo", Util.getAdditionalInfo(intent));
                    startActivityForResult(i, REQUEST_SAVE_BOOKMARK);
                }
            }
        }
        else {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_INSERT_CAMERA: {
                        // The camera writes to the file given in EXTRA_OUTPUT, so success is
                        // checked by the file existing rather than by the returned intent.
                        if (resultCode == RESULT_OK && cameraImagePath != null && cameraImagePath.exists() && cameraImagePath.isFile()) {
                            String path = cameraImagePath.getAbsolutePath();
                            // The EXIF rotation is passed along so the image is inserted upright.
                            int degree = GetExifOrientation(path);

                            surface.insertImage(path, degree);
                            Logger.d("Insert image : " + path);

                            cameraImagePath = null;
                        }
                        break;
                    }
                    case REQUEST_INSERT_IMAGE: {
                        try {
                            Uri uri = intent.getData();
                            String imgPath = getPath(uri);
                            // A URI that can't be resolved to a file path shows an error toast.
                            if (imgPath == null) {
                                Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                            } else {
                                int degree = GetExifOrientation(imgPath);
                                surface.insertImage(imgPath, degree);
                                Logger.d("Insert image : " + imgPath);
                            }
                        } catch (Exception e) {
                            Logger.e(e);
                            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // Reopening a chosen auto save relaunches this activity with loadAutoSave set
                    // and finishes this one.
                    case REQUEST_AUTO_SAVE_LIST: { //save temp result
                        Util.logIntent(intent, "auto save result");
                        String tempDirPath = intent.getStringExtra("tempDirName");
                        if (tempDirPath != null) {
                            Logger.d("auto save path : %s", tempDirPath);
                            History autoSave = historyManager.getHistoryByTempPath(tempDirPath);
                            // When the chosen auto save belongs to this document, the temp dir
                            // must survive this instance's onDestroy.
                            if (autoSave.getTempDirName().equals(history.getTempDirName()))
                                deleteAutoSaveOnFinish = false;

                            Intent i = new Intent(intent);
                            // The relaunch names this activity by explicit component and copies
                            // the result's extras, including the temp dir name.
                            ComponentName cm = new ComponentName("com.caldevik.QuatenixCloudOffice", MainActivity.class.getName());
                            i.setComponent(cm);
                            i.setAction(Intent.ACTION_VIEW);
                            i.putExtra("loadAutoSave", true);
                            startActivity(i);
                            Util.logIntent(i, "auto save start");
                            finish();
                        }
                        break;
                    }
                    case REQUEST_SELECT_SHAPE: {
                        // The chosen shape resource is mapped to an engine shape type; the line
                        // icon also sets the line flag.
                        int resId = intent.getIntExtra("resId", -1);
                        int shapeType = ShapeResToTypeMapper.getShapeTypeFromShapeRes(resId);

                        boolean isLine = (resId == R.drawable.f_icon_line03);
                        surface.insertShape(shapeType, isLine);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A file: URI gives its path directly; other URIs are looked up in the media store's DATA
     * column. Returns null when the URI is null or the lookup returns no row.
     */
    private String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            // A URI without a scheme isn't handled here; the caller catches exceptions around this
            // call.
            if (uri.getScheme().equals("file")) {
                path = uri.getPath();
            } else {
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = managedQuery(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                }
            }
        }

        return path;
    }

    /**
     * Set from ReflowViewToggleEvent; openDocumentImpl's choice isn't stored here until the engine
     * reports it.
     */
    public boolean isReflowMode() {
        return isReflow;
    }

    /**
     * Opens the comment viewer for the given comment indexes 100 ms later, replacing one already
     * open; an empty list does nothing. The sheet input area hides while it is open.
     */
    public void showCommentView(final ArrayList<Integer> indexList) {
        surface.hideKeyboard();

        // The keyboard is hidden first, and the view is built after a short delay, once the
        // keyboard has started closing.
        if (!indexList.isEmpty()) {
            viewMainLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (surface != null) {
                        // Only one comment view exists at a time, so an open one is closed first.
                        if (bCommentView)
                            closeCommentView();

                        View bottomWrapper;
                        bottomWrapper = findViewById(R.id.bottom_wrapper);
                        bottomWrapper.setVisibility(View.VISIBLE);

                        CommentView commentView = new CommentView();
                        commentView.onCreate(MainActivity.this, viewMainLayout, nativeQuatenixOffice, indexList);

                        bCommentView = true;

                        View sheetInput = findViewById(R.id.sheet_input_area);
                        sheetInput.setVisibility(View.GONE);
                    }
                }
            }, 100);
        }
    }

    /**
     * Opens a comment editor seeded with text and author; empty strings start a new memo, as the
     * insert-memo item does.
     */
    public void showCommentView(final String comment, final String author) {
        surface.hideKeyboard();

        viewMainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (surface != null) {
                    if (bCommentView)
                        closeCommentView();

                    View bottomWrapper;
                    bottomWrapper = findViewById(R.id.bottom_wrapper);
                    bottomWrapper.setVisibility(View.VISIBLE);

                    CommentView commentView = new CommentView();
                    commentView.onCreate(MainActivity.this, viewMainLayout, nativeQuatenixOffice, comment, author);

                    bCommentView = true;
                    View sheetInput = findViewById(R.id.sheet_input_area);
                    sheetInput.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    /**
     * Removes the comment view, hiding the keyboard if focus was inside it, and brings the sheet
     * input area back for spreadsheets. Returns false when none was open.
     */
    public boolean closeCommentView() {
        bCommentView = false;
        View comment = findViewById(R.id.comment_view);
        if (comment != null) {
            // The surface is told about the change before the view goes away.
            surface.onEvent();

            View focus = getCurrentFocus();
            if (focus != null) {
                int id = focus.getId();

                // The keyboard is hidden only when the focused view belongs to the comment view.
                View found = comment.findViewById(id);
                if( found != null ) {
                    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(found.getWindowToken(), 0);
                }
            }

            ViewGroup parent = (ViewGroup)comment.getParent();
            parent.removeView(comment);

            // spreadsheet document: restore the cell input area
            if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL){
                // Spreadsheets get their cell input area back, which showCommentView hid.
                View sheetInput = findViewById(R.id.sheet_input_area);
                sheetInput.setVisibility(View.VISIBLE);
            }

            return true;
        }
        return false;
    }

    /**
     * Positions and shows the fast scroll handle and, in page view, the page indicator, shown
     * 1-based; for example page 0 of 12 reads 1/12. In show mode or during a slide show both are
     * hidden instead.
     */
    public void showFastScrollAndPageInfo(int handleTopPos, int page, int totalPages) {
        // A new show cancels any pending hide.
        editorLayout.removeCallbacks(fastScrollPageInfoHider);

        if (!gcsApi.isShowMode() && !nativeQuatenixOffice.isSlideShowMode()) {

            FastScrollHandle fastScroll = (FastScrollHandle) findViewById(R.id.fast_scroll_handle);
            // The handle is laid out against the surface's size and its top offset within the
            // editor.
            int offsetY = findViewById(R.id.custom_view).getTop();
            fastScroll.setParentSizeAndOffsetY(findViewById(R.id.custom_view).getMeasuredWidth(),
                                                findViewById(R.id.custom_view).getMeasuredHeight(),
                                                offsetY);
            if (handleTopPos >= 0)
                fastScroll.setVerticalPos(handleTopPos, false);
            fastScroll.setVisibility(View.VISIBLE);

            // A negative page or total means the position isn't known, so only the handle is
            // shown.
            if (!isReflow && page >= 0 && totalPages >= 0) {
                PageInfoView pageInfo = (PageInfoView) findViewById(R.id.page_info_view);
                int posY = findViewById(R.id.custom_view).getTop();
                pageInfo.setVerticalPos(posY);
                pageInfo.writePageInfo(page + 1, totalPages);
                pageInfo.setVisibility(View.VISIBLE);
            }
        }
        else {
            FastScrollHandle fastScroll = (FastScrollHandle)findViewById(R.id.fast_scroll_handle);
            PageInfoView pageInfo = (PageInfoView)findViewById(R.id.page_info_view);
            fastScroll.setVisibility(View.GONE);
            pageInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Hides after 3 seconds; each call restarts the countdown, so the handle stays up while
     * scrolling continues.
     */
    public void hideFastScrollAndPageInfo() {
        if (editorLayout != null) {
            editorLayout.removeCallbacks(fastScrollPageInfoHider);
            editorLayout.postDelayed(fastScrollPageInfoHider, 3000);    //3 seconds
        }
    }

    /**
     * Hides on the next loop pass, cancelling any delayed hide.
     */
    public void hideFastScrollAndPageInfoImmediately() {
        if (editorLayout != null) {
            editorLayout.removeCallbacks(fastScrollPageInfoHider);
            editorLayout.post(fastScrollPageInfoHider);
        }
    }

    /**
     * Only turning fast scroll on is logged.
     */
    public void setFastScrollMode(boolean isFastScroll){
        if(isFastScroll) {
            NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 35, 559, 0);
        }

        Logger.d("FastScrollMode : " + isFastScroll);
        fastScrollMode = isFastScroll;
    }

    public boolean isFastScrollMode(){
        return fastScrollMode;
    }

    public void setIgnoreViewModeMessageOneTime(boolean ignore) { ignoreViewModeMessageOneTime = ignore; }

    /**
     * Starting hides the fast scroll and page info first; ending goes through the confirmation
     * prompt.
     */
    public void toggleSlideShowMode() {
        if (!nativeQuatenixOffice.isSlideShowMode()) {
            LoggingManager.setStartTime("slide", "slideshow", "open", timeMeasurementKey);
            // hide the fast scroll handle and page info
            FastScrollHandle fastScroll = (FastScrollHandle)findViewById(R.id.fast_scroll_handle);
            fastScroll.setVisibility(View.GONE);
            PageInfoView pageInfo = (PageInfoView)findViewById(R.id.page_info_view);
            pageInfo.setVisibility(View.GONE);
            beginSlideShowMode();
        } else {
            endSlideShowMode();
        }
    }

    /**
     * Starts the slide show.
     */
    private void beginSlideShowMode() {
        // Starting twice does nothing.
        if (!nativeQuatenixOffice.isSlideShowMode()) {
            nativeQuatenixOffice.setSlideShowMode(true);
            tryCloseNavigation();
            tryCloseKeyboard();

            // Each call closes one layer, so looping clears every open panel before the show.
            while (cleanSubView()) {
                ;
            }

            // The show runs landscape and fullscreen, with the action bar hidden and the show
            // controls visible.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
            findViewById(R.id.slide_show_control).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation and ends the slide show.
     */
    private boolean endSlideShowMode() {
        // Returns true whenever a slide show is running, even though the show ends only if the
        // user confirms; this lets back handling stop at the prompt.
        boolean ret = false;
        if (nativeQuatenixOffice.isSlideShowMode()) {
            ret = true;
            final ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(this);
            popupWindow.setTitle(R.string.message_close_slide_show);
            // Confirming leaves show mode in the engine, restores orientation, window and action
            // bar, and ends gcsApi's show mode.
            popupWindow.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NHNService.sendNClicks(182);

                    nativeQuatenixOffice.setSlideShowMode(false);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getSupportActionBar().show();

                    popupWindow.dismiss();
                    gcsApi.endShowMode(MainActivity.this, null, false);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NHNService.sendNClicks(181);
                    popupWindow.dismiss();
                }
            });
            popupWindow.show();
        }
        return ret;
    }

    /**
     * Sharing starts in the engine first; then the UI is cleared and switched to landscape
     * fullscreen, much like a slide show.
     */
    public void startViewSharingMode(int editLevel, int startPage, int startAniStep) {
        nativeQuatenixOffice.viewSharingModeStart(editLevel, startPage, startAniStep);

        tryCloseNavigation();
        tryCloseKeyboard();
        // Each call closes one layer, so looping clears every panel.
        while (cleanSubView()) {
            ;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Spreadsheets also hide the bottom area while sharing.
        if(nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_CELL){
            View bottom_wrapper = findViewById(R.id.bottom_wrapper);
            bottom_wrapper.setVisibility(View.GONE);
        }

        gcsApi.beginShowMode(this);
    }

    /**
     * The UI restore runs inside gcsApi.endShowMode's callback, so gcsApi decides when it runs;
     * force is passed through.
     */
    public void finishViewSharingMode(boolean force) {

        Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                nativeQuatenixOffice.viewSharingModeFinish();

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().show();

                int docType = nativeQuatenixOffice.getDocumentType();
                if(docType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE){
                    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }else if(docType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL){
                    View bottom_wrapper = findViewById(R.id.bottom_wrapper);
                    bottom_wrapper.setVisibility(View.VISIBLE);
                }
            }
        };

        // For slides the restore unlocks the drawer again; for spreadsheets it shows the bottom
        // area.
        gcsApi.endShowMode(this, finishRunnable, force);

    }

    public void showShapeView() {
        Intent intent = new Intent(MainActivity.this, ShapeSelectActivity.class);
        intent.putExtra("docType", nativeQuatenixOffice.getDocumentType());

        startActivityForResult(intent, REQUEST_SELECT_SHAPE);
    }

    /**
     * Builds the save dialog arguments and shows it. Nothing happens while finishing, and a locked
     * write password is asked for first, which stops this call.
     */
    public void showFileSaveView() {
        if (isFinishing()) {
            return;
        }

        // Saving needs the write password unlocked; the unlock result comes back as an event, and
        // the user opens save again afterwards.
        if (!nativeQuatenixOffice.isWritePasswordUnlocked()) {
            showWritePasswordInput(false);
            return;
        }

        Bundle bundle = new Bundle();
        int docType;
        docType = nativeQuatenixOffice.getDocumentType();

        File tmpDir = new File(tempDirRoot, "work");
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        // Either kind of protection marks the dialog as encrypted.
        boolean encrypted = nativeQuatenixOffice.isPasswordProtectedFile(MainActivity.this, history.getLocalFilePath());
        boolean writeProtected = nativeQuatenixOffice.isWriteProtected();
        Logger.d("encrypted : %b  %b", encrypted, writeProtected);

        if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD) {
            if (isHwp) {

            }
        } else if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
        } else if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {

        }

        // default file name
        String fileName = String.valueOf(System.currentTimeMillis());
        // The default name is history's file name without extension; for example report.docx gives
        // report. Without a name, the current time in milliseconds is used.
        String historyFileName = history.getFileName();
        if (historyFileName != null && !historyFileName.isEmpty()) {
            fileName = historyFileName;
        }

        // extIndex > 0 keeps names that only start with a dot, such as .notes, whole.
        int extIndex = fileName.lastIndexOf('.');
        if( extIndex > 0){
            fileName = fileName.substring(0, extIndex);
        }

        String userName = Util.getUserName(MainActivity.this, getIntent());;
        if (userName != null) {
        }

        bundle.putInt("docType", docType);
        bundle.putBoolean("isHwp", isHwp);
        bundle.putBoolean("isEncrypted", encrypted||writeProtected);
        bundle.putBoolean("isNformat", nativeQuatenixOffice.isNFormat());
        bundle.putBoolean("isOmittedFile", nativeQuatenixOffice.isOmittedFile());

        bundle.putBundle("additionalinfo", history.getAdditionalinfo());

        String uri = history.getUri();
        // Drive documents also pass their bookmarks and drive path, so a save to the drive keeps
        // them.
        if (uri.startsWith("ndrive")) {
            Vector<Integer> bookmarklist = null;
            if (bookmarkController != null)
                bookmarklist = bookmarkController.getList();

            if (bookmarklist != null && !bookmarklist.isEmpty()) {
                int list[] = new int[bookmarklist.size()];
                for (int i =0; i < list.length; i++) {
                    list[i] = bookmarklist.get(i);
                }
                bundle.putIntArray("bookmarklist", list);
            }
            bundle.putString("ndrivePath", uri);
        }
        bundle.putString("filepath", history.getLocalFilePath());
        // New and stream documents are flagged so the dialog offers no overwrite.
        bundle.putBoolean("newDocument", history.isTempFile(MainActivity.this) || history.isStream(MainActivity.this));
        bundle.putBoolean("fromNdrive", history.isNdrive());
        FileSaveDialog fileSaveDialog = new FileSaveDialog();
        fileSaveDialog.setGcsApi(this.gcsApi);
        fileSaveDialog.setArguments(bundle);
        fileSaveDialog.show(getSupportFragmentManager(), "fileSaveDialog");

    }

    /**
     * Returns the last path segment of the document, for example "a.docx" for /sdcard/Docs/a.docx.
     */
    public String getFileName() {
        String fileName = history.getUri();
        // For a non-file URI the URI's last segment is taken.
        if (!fileName.startsWith("file")) {
            Uri fUri = Uri.parse(fileName);
            fileName = fUri.getLastPathSegment();
        }

        // Unless that segment starts with "ndrive", the local path is used, and its last segment
        // is returned.
        if (fileName == null || !fileName.startsWith("ndrive")) {
            fileName = getDocumentFilePath();
        }

        if(fileName != null){
            int last = fileName.lastIndexOf('/');
            if(last >=0)
            {
                fileName = fileName.substring(last+1);
            }
        }
        return fileName;
    }

    /**
     * 화면에 표시할 문서명.
     */
    public String getDocTitle() {
        // Untitled documents get the new-document title, plus ".N" when restored: currentTempNum 3
        // shows the title with ".2", and 1 shows ".0" only when an auto save exists.
        String title = null;
        if (history.isTempFile(this) && !history.isStream(this)) {
            title = getResources().getString(R.string.new_doc_title);
            // 파일 복원한 경우
            boolean restoredFile = false;
            // Number 1 counts as restored only with an auto save present; larger numbers always
            // add the suffix.
            if (currentTempNum == 1) {
                File pbFile = Util.getAutoSaveFile(tempDirRoot);
                if (pbFile != null) {
                    restoredFile = true;
                }
            } else if (currentTempNum > 0) {
                restoredFile = true;
            }
            if (restoredFile) {
                title = title + "." + (currentTempNum - 1);
            }
        } else {
            title = getFileName();
        }

        return title;
    }


    // Inserts the clicked symbol into the sheet input field at the current selection.
    private void setInsertSymbolEvent(TextView tv) {
        // Inserts the tapped symbol at the cell input's selection and puts the cursor after it.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NHNService.sendNClicks(338);

                String text = ((TextView) v).getText().toString();
                String orgText = ((EditText) findViewById(R.id.sheet_input_text)).getText().toString();
                int selectionStart = ((EditText) findViewById(R.id.sheet_input_text)).getSelectionStart();
                int selectionEnd = ((EditText) findViewById(R.id.sheet_input_text)).getSelectionEnd();
                int cursorPosition;
                // An empty field, or a cursor at position 0 with no selection, replaces the whole
                // text with the symbol.
                if (orgText.isEmpty()) {
                    orgText = text;
                    cursorPosition = orgText.length();
                } else if (selectionStart == 0 && selectionEnd == 0) {
                    orgText = text;
                    cursorPosition = orgText.length();
                } else {
                    // For example, "A1B" with the cursor at 2 and "+" gives "A1+B" with the cursor
                    // at 3; a selection is replaced.
                    orgText = orgText.substring(0, selectionStart) + text + orgText.substring(selectionEnd);
                    cursorPosition = selectionStart + text.length();
                }

                ((EditText) findViewById(R.id.sheet_input_text)).setText(orgText);
                ((EditText) findViewById(R.id.sheet_input_text)).setSelection(cursorPosition);
                ((EditText) findViewById(R.id.sheet_input_text)).setFocusable(true);
                ((EditText) findViewById(R.id.sheet_input_text)).requestFocus();
            }
        });
    }

    /**
     * Binds every symbol key of the sheet input to setInsertSymbolEvent; called on each cell
     * selection.
     */
    private void setOnClickSymbolEvent() {
        ArrayList<TextView> symbolTVs = new ArrayList<TextView>();
        symbolTVs.add((TextView) findViewById(R.id.symbol_equal));
        symbolTVs.add((TextView) findViewById(R.id.symbol_rb));
        symbolTVs.add((TextView) findViewById(R.id.symbol_lb));
        symbolTVs.add((TextView) findViewById(R.id.symbol_lt));
        symbolTVs.add((TextView) findViewById(R.id.symbol_gt));
        symbolTVs.add((TextView) findViewById(R.id.symbol_plus));
        symbolTVs.add((TextView) findViewById(R.id.symbol_minus));
        symbolTVs.add((TextView) findViewById(R.id.symbol_mul));
        symbolTVs.add((TextView) findViewById(R.id.symbol_div));
        symbolTVs.add((TextView) findViewById(R.id.symbol_comma));
        symbolTVs.add((TextView) findViewById(R.id.symbol_colon));

        for (int i = 0; i < symbolTVs.size(); i++) {
            setInsertSymbolEvent(symbolTVs.get(i));
        }
    }



    private WordThumbnailView getWordThumbnailView() {
        return (WordThumbnailView) findViewById(R.id.word_thumbnail);
    }

    /**
     * Name used for timing logs; null for an unknown type.
     */
    private static String getDocumentTypeName(int docType) {
        String doctypeString = null;
        if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD) {
            doctypeString = "word";
        } else if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
            doctypeString = "slide";
        } else if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
            doctypeString = "cell";
        }
        return doctypeString;
    }

    /**
     * For example "report.docx" gives "docx"; no dot or a trailing dot gives null.
     */
    private static String getDocumentExtention(String uri) {
        String extension = null;
        if (uri != null) {
            int extindex = uri.lastIndexOf('.');
            if (extindex != -1 && extindex != uri.length() - 1) {
                extension = uri.substring(extindex + 1);
            }
        }
        return extension;
    }

    /**
     * Opens the password update dialog with flags for the protections present; the result comes
     * back as a PasswordUpdateResultEvent (type 55).
     */
    private void showUpdatePasswordDialog(boolean updateReadPassword,
                                          boolean updateWritePassword) {
        final String fileExt = Util.getFileSaveExtention(
                history.getLocalFilePath(), documentType);

        Bundle bundle = new Bundle();

        bundle.putBoolean("updateReadPassword",
                updateReadPassword);
        bundle.putBoolean("updateWritePassword",
                updateWritePassword);
        bundle.putInt("docType", nativeQuatenixOffice.getDocumentType());

        UpdatePasswordDialog updatePasswordDialog = new UpdatePasswordDialog();
        updatePasswordDialog.setArguments(bundle);
        updatePasswordDialog.show(getSupportFragmentManager(),
                "UpdatePasswordDialog");
    }

    /**
     * Routes engine events by numeric type; each case casts to the event class it expects. gcsApi
     * sees every event afterwards, except when the open case returns early.
     */
    private void handleAppEvent(AppEvent event) {
        Logger.d("app event [%s] (%d) received", event.getClass().getSimpleName(), event.getType());
        // Most cases change the action bar mode, so the custom view is fetched once.
        CustomActionBarView actionBarView = (CustomActionBarView) getSupportActionBar().getCustomView();

        switch (event.getType()) {
            // A page thumbnail finished; both the slide list and the Word thumbnail view are told,
            // when present.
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

            // Open result. An interrupt finishes the activity; encrypted documents and wrong
            // passwords prompt again; everything else is either a failure popup or the full setup.
            case 4: {
                DocumentOpenedEvent e = (DocumentOpenedEvent)event;
                Logger.d("DocumentOpened result : %d", e.getResultCode());
                int resultCode = e.getResultCode();

                // On success the loading dialog stays up until the setup below is done.
                if(resultCode != NativeQuatenixOffice.IMPORT_RETCODE_IMPORT_OK)
                    hideProgressDialog();
                if (resultCode == NativeQuatenixOffice.IMPORT_RETCODE_INTERRUPT) {
                    finish();
                    return;
                }
                else if (resultCode == NativeQuatenixOffice.IMPORT_RETCODE_NDOC_ENC || resultCode == NativeQuatenixOffice.IMPORT_RETCODE_NPPT_ENC || resultCode == NativeQuatenixOffice.IMPORT_RETCODE_NXLS_ENC) {
                   tryOpenPasswordFile(false);
                }
                else if (resultCode == NativeQuatenixOffice.IMPORT_RETCODE_INVALID_PASSWORD) {
                    tryOpenPasswordFile(true);
                }
                else {
                    // Every other code, success included, lands here.
                    final String fPath = getDocumentFilePath();
                    File file = null;

                    if (fPath != null) {
                        String filePath = getDocumentFilePath().toLowerCase();
                        // A form file that failed to open gets its own message, and closing it
                        // finishes the activity.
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

                        // Stream documents are local copies, deleted when the activity is
                        // destroyed.
                        if(history.isStream(this)){
                            file = new File(history.getLocalFilePath());
                            addDeleteOnDestoryFile(file);
                        }
                    }
                    boolean isImport = true;

                    // Open timing and conversion results are logged only when there is a path.
                    boolean isSuccess = resultCode == NativeQuatenixOffice.IMPORT_RETCODE_IMPORT_OK;

                    if(getDocumentFilePath() != null) {
                        String docExtension = getDocumentExtention(getDocumentFilePath().toLowerCase());
                        LoggingManager.sendTiming(getDocumentTypeName(nativeQuatenixOffice.getDocumentType()), "document", "open", timeMeasurementKey);
                        LoggingManager.onCreateDocument(docExtension);
                        NHNService.sendConvLog(this, isImport, isSuccess, docExtension, resultCode);
                    }

                    // Failure: the message depends on the code, or says the file doesn't exist,
                    // and closing it marks the file invalid and finishes.
                    if (e.getSuccess() == false) {
                        int msg = R.string.message_open_error;
                        String path = getDocumentFilePath();
                        // A code the checks don't name keeps the generic open error.
                        if(path != null && new File(path).exists()) {
                            if(resultCode == NativeQuatenixOffice.IMPORT_RETCODE_UNSUPPORT_FILE) {
                                msg = R.string.message_unsupported_file_type;
                            }
                            else if(resultCode == NativeQuatenixOffice.IMPORT_RETCODE_UNSUPPORT_ENC_FILE) {
                                msg = R.string.message_unsupported_enc_file_type;
                            }
                            else if(resultCode == NativeQuatenixOffice.IMPORT_RETCODE_CRACK_FILE) {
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
                        // The engine is set read-only from the drive ownership before editing
                        // starts.
                        nativeQuatenixOffice.setReadOnly(isReadOnly());

                        /* 생성자 기록은 temp저장됐을때만 기록함. */
                        if(history.isTempFile(this) && !history.isStream(this)){
                            String userName = Util.getUserName(this, getIntent());
                            nativeQuatenixOffice.setCreatorAndDate(userName);
                        }

                        Logger.d("document type %d , count %d , widht %d , height %d", e.getDocType(), e.getTotalPageCount(), e.getPageWidth(), e.getPageHeight());
                        // Slides: the navigation list is built with a thumbnail folder, size, page
                        // count and drag sorting, and the drawer is unlocked.
                        if (e.getTotalPageCount() >= 0 && e.getDocType() == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
                            DragSortListView navigation = (DragSortListView) findViewById(R.id.slide_navigation);
                            navigationListAdapter = new NavigationListAdapter(nativeQuatenixOffice, navigation, this, bookmarkController);

                            File thumbnailDir = new File(tempDirRoot, "thumbnail");
                            navigationListAdapter.setThumbnailDir(thumbnailDir);

                            // Thumbnail height keeps the page ratio; for example width 200 and a
                            // 720 × 540 page give 150.
                            int width = Util.getThumbnailWidth(this);
                            float ratio = e.getPageHeight() * 1.f / e.getPageWidth();
                            int height = (int)(width * ratio);
                            navigationListAdapter.setThumbnailSize(width, height);
                            navigationListAdapter.setPageCount(e.getTotalPageCount());
                            navigation.setAdapter(navigationListAdapter);
                            navigation.setOnItemClickListener(navigationListAdapter);
                            navigation.setOnScrollListener(navigationListAdapter);

                            // Slides can be reordered by drag, but not removed by swipe.
                            DragSortController controller = new DragSortController(navigation);
                            controller.setDragHandleId(0);
                            controller.setRemoveEnabled(false);
                            controller.setSortEnabled(true);
                            controller.setDragInitMode(2);
                            controller.setRemoveMode(0);

                            navigation.setFloatViewManager(controller);
                            navigation.setOnTouchListener(controller);
                            navigation.setDragEnabled(true);
                            navigation.setDragListener(navigationListAdapter);

                            // The drawer is unlocked only now, when slides exist; its background
                            // isn't dimmed.
                            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_container);
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            drawer.setScrimColor(0);
                            drawer.setDrawerListener(navigationListAdapter);
                        }


                        // The document type is set only now, so earlier menu and action bar code
                        // saw the unknown type.
                        documentType = e.getDocType();
                        updateActionBarToNormalMode();
                        if(documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
                            ImageButton imgBtn = (ImageButton) findViewById(R.id.menu_freeze_pane);
                            if(nativeQuatenixOffice.getFreezeSheetPaneState()) {
                                imgBtn.setImageResource(R.drawable.actionbar_cellfix_on);
                            }

                            // Spreadsheets get the sheet bar, registered for keyboard changes;
                            // other types hide one if it exists.
                            sheetbarView = new SheetBarView();
                            sheetbarView.onCreate(this, nativeQuatenixOffice, surface);
                            sheetbarView.setVisible(true);
                            keyboardStatus.addListener(sheetbarView);
                        } else {
                            if(sheetbarView != null) {
                                sheetbarView.setVisible(false);
                            }
                        }


                        // Bookmarks load from the intent or extra info, and an auto save runs,
                        // which writes only when the engine reports changes.
                        initializeBookmark();
                        autoSaveTemp();

                        Intent i = getIntent();
                        // The "quatenixOpenShare" intent extra starts sharing mode right after
                        // opening.
                        if (i != null && i.getBooleanExtra("quatenixOpenShare", false)) {
                            startViewSharingMode(1, 0, 0);
                        }
                        // The loading dialog closes last, after all the setup.
                        if (e.getSuccess()) {
                            hideProgressDialog();
                        }
                    }
                }
            }
            break;

            // Cell selected: the previous cell's input is committed first when the bounds have
            // width, then the new cell's text is loaded without firing the watcher, and the input
            // area's buttons are rebound to this row and column.
            case 5: {
                CellSelectedEvent e = (CellSelectedEvent)event;

                // A zero-width bound means no previous cell area, so there is nothing to commit.
                if (e.getLeft() < e.getRight()) {
                    updatePrevInputCellData();
                }

                final int row = e.getRow();
                final int col = e.getCol();

                selectedCellRow = row;
                selectedCellCol = col;

                String text = e.getText();

                actionBarView.setMode(CustomActionBarView.MODE_CELL_SELECTION);
                final ViewGroup inputArea = (ViewGroup)findViewById(R.id.sheet_input_area);
                final EditText input = (EditText)inputArea.findViewById(R.id.sheet_input_text);

                // When the context menu is requested, the input keeps its text.
                if (!e.getShowContextMenu()) {
                    ignoreCellTextInputChange = true;
                    input.setText(text);
                    ignoreCellTextInputChange = false;
                }
                
                // The editor action, update button and function button capture this event's row
                // and column, so they are set again on every selection.
                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        String text = input.getText().toString();
                        changeCellText(row, col, text, true);
                        return false;
                    }
                });

                // The caret moves to the end after 100 ms, once the text is laid out.
                input.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        input.setSelection(input.getText().length());
                    }
                }, 100);

                // Symbol keys are rebound each time, since the input area is shown again.
                setOnClickSymbolEvent();

                ImageButton btnAddFunc = (ImageButton) inputArea.findViewById(R.id.btn_sheet_add_func);
                btnAddFunc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NHNService.sendNClicks(334);
                        // On phones the selector replaces the inline panels and opens only when
                        // none is showing; on larger screens it goes into the side wrapper.
                        if (Util.isPhoneSize(MainActivity.this)) {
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

                // A function selector left from the previous cell is removed; on larger screens
                // its wrapper is hidden as well.
                CellFunctionSelector selector = (CellFunctionSelector)findViewById(R.id.cell_func_selector);
                if (selector != null) {
                    ViewGroup parent = (ViewGroup)selector.getParent();
                    parent.removeView(selector);
                    if (!Util.isPhoneSize(this)) {
                        parent.setVisibility(View.GONE);
                    }
                }

                // The input area replaces the sheet tab bar while a cell is selected.
                inputArea.setVisibility(View.VISIBLE);
                findViewById(R.id.sheetbar).setVisibility(View.GONE);

                // The cell context menu appears beside the cell when requested.
                if (e.getShowContextMenu()) {
                    showSelectionContextMenu(SelectionContextMenu.MODE_CELL, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());
                }
                
                // The bounds are stored for the sheet bar overlay, which is hidden until it is
                // placed again.
                selectedCellBound.left = e.getLeft();
                selectedCellBound.right = e.getRight();
                selectedCellBound.top = e.getTop();
                selectedCellBound.bottom = e.getBottom();
                if(sheetbarView != null)
                    sheetbarView.hideCellInputOverlay();
            }break;

            // Slide inserted: bookmarks shift with the pages, so single bookmark sync stops until
            // the next drive save.
            case 6: {
                syncBookmarkServer = false;
                SlidePageInsertedEvent e = (SlidePageInsertedEvent)event;
                int[] bookmarkList = e.getBookmarkList();
                if (bookmarkController != null) {
                    bookmarkController.modify(bookmarkList);
                }
                if (navigationListAdapter != null) {
                    navigationListAdapter.pageInserted(e.getPageCount(), e.getInsertIndex());
                }
                // The view jumps to the new slide.
                nativeQuatenixOffice.scrollToPage(e.getInsertIndex());
                hideSelectionContextMenu();
            }
            break;

            // Slide deleted: bookmarks and thumbnails shift, and single bookmark sync stops as for
            // inserts.
            case 7: {
                syncBookmarkServer = false;
                SlidePageDeletedEvent e = (SlidePageDeletedEvent)event;
                int[] bookmarkList = e.getBookmarkList();
                if (bookmarkController != null) {
                    bookmarkController.modify(bookmarkList);
                }
                if (navigationListAdapter != null) {
                    navigationListAdapter.pageDeleted(e.getPageCount(), e.getDeleteIndex());
                }
                hideSelectionContextMenu();
            }
            break;

            // Cell style state goes to the style editor if one is open.
            case 8: {
                CellStyleEvent e = (CellStyleEvent)event;
                StyleEditorMainFragment editor = getStyleEditor();
                if (editor != null) {
                    editor.updateState(e);
                }
            }
            break;

            // Text input began: the action bar switches to input mode unless the style editor or a
            // comment is open, then the context menu shows after 600 ms or the keyboard after 300
            // ms.
            case 9: {
                // A pending caret-cleared reset is cancelled, since a caret exists again.
                surface.removeCallbacks(caretClearedCallback);
                // comments view
                View comment = findViewById(R.id.comment_view);
                boolean commentVisible = comment != null && comment.getVisibility() == View.VISIBLE;

                if (! isStyleEditorVisible() && ! commentVisible) {

                    actionBarView.setMode(CustomActionBarView.MODE_INPUT_TEXT);

                    final TextInputBeginedEvent e = (TextInputBeginedEvent) event;
                    actionBarView.setMode(CustomActionBarView.MODE_INPUT_TEXT);

                    // The context menu waits 600 ms, after the caret has settled.
                    if (e.getShowContextMenu()) {
                        surface.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSelectionContextMenu(SelectionContextMenu.MODE_INPUT_TEXT, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());

                                if (e.getShowKeyboard()) {
                                    surface.showKeyboard();
                                }
                            }
                        }, 600);
                    } else if (e.getShowKeyboard()) {
                        // Without a context menu, the keyboard shows after 300 ms.
                        surface.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                surface.showKeyboard();
                            }
                        }, 300);
                    } else if (isContextMenuShowing()) {
                        showSelectionContextMenu(SelectionContextMenu.MODE_INPUT_TEXT, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());
                    }
                }

                // For spreadsheets, text input means editing in the sheet, so the cell input area
                // closes.
                if(documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL)
                    closeCellInputArea(true);
            }
            break;

            // Text selection began: the selection context menu shows and the keyboard is hidden.
            case 10: {
                actionBarView.setMode(CustomActionBarView.MODE_INPUT_TEXT);

                TextSelectionBeginedEvent e = (TextSelectionBeginedEvent)event;
                showSelectionContextMenu(SelectionContextMenu.MODE_TEXT_SELECTION, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editorLayout.getWindowToken(), 0);
            }
            break;

            // Style state events go to the style editor fragment if it is in the viewMain
            // container.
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
            break;

            // Shape selection began: the action bar switches mode, the shape context menu shows
            // and the keyboard is hidden.
            case 12: {
                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 43, 169, 307);

                actionBarView.setMode(CustomActionBarView.MODE_SHAPE_SELECTION);

                ShapeSelectionBeginedEvent e = (ShapeSelectionBeginedEvent)event;
                showSelectionContextMenu(SelectionContextMenu.MODE_SHAPE_SELECTION, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editorLayout.getWindowToken(), 0);

                if(documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL)
                    closeCellInputArea(true);
            }
            break;

            // Style state event, passed to the editor like cases 11 and 30.
            case 13: {
                StyleEditorMainFragment styleEditor = (StyleEditorMainFragment)getSupportFragmentManager().findFragmentById(R.id.viewMain);
                if(styleEditor != null) {
                    styleEditor.updateState(event);
                }
            }
            break;

            // Selection ended: the cell input closes and the action bar returns to its normal
            // mode.
            case 14: {
                closeCellInputArea(true);
                updateActionBarToNormalMode();
            }
            break;

            // Scroll began: panels and the keyboard hide; for non-slide documents the fast scroll
            // handle is placed in proportion.
            case 15: {
                surface.hideKeyboard();
                View v = findViewById(R.id.viewMain);
                v.setVisibility(View.GONE);

                hideSelectionContextMenu();

                ScrollBeginedEvent e = (ScrollBeginedEvent) event;

                // Slides scroll page by page, so no handle is shown for them.
                if(e.getDocType() != NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {

                    // SmartFastScroll을 위한 핸들러 위치 표시 및 좌측 페이지 인디케이터.
                    int currPageIndex = e.getCurrPageIndex();
                    int currTopPos = e.getCurrTopPos();

                    int totalPages = e.getTotalPages();

                    FastScrollHandle fastScrollHandle = (FastScrollHandle) findViewById(R.id.fast_scroll_handle);
                    // The handle's travel is the surface height minus the handle's own; for
                    // example 1800 − 200 = 1600 px.
                    int dragAvailableHeight = surface.getMeasuredHeight() - fastScrollHandle.getLayoutParams().height;

                    int totalDocumentHeight = e.getTotDocumentHeight();
                    // The scale comes in thousandths; for example 1500 is 1.5.
                    float scaleFactor = e.getScaleFactor() / 1000.f;
                    float heightRatio = (float) dragAvailableHeight / totalDocumentHeight;

                    // For example, a ratio of 1600 / 16000 = 0.1 and a top of 4000 place the
                    // handle at 400.
                    int fastScrollHandlePosY = (int) (currTopPos * heightRatio);

                    // The ratio lets the handle turn its drag back into document scroll; with the
                    // numbers above, 0.1 / 1.5.
                    fastScrollHandle.setScrollRatio((heightRatio / scaleFactor));
                    showFastScrollAndPageInfo(fastScrollHandlePosY, currPageIndex, totalPages);
                    hideFastScrollAndPageInfo();
                }
            }
            break;

            // Scroll ended: the panels come back and, with a caret and no panel open, so does the
            // keyboard.
            case 16: {
                ScrollEndedEvent e = (ScrollEndedEvent) event;
                ViewGroup v = (ViewGroup) findViewById(R.id.viewMain);
                v.setVisibility(View.VISIBLE);

                // The keyboard returns only when no panel covers it.
                if (e.getHasCaret()) {
                    if (v.getChildCount() == 0) {
                        surface.showKeyboard();
                    }
                }

                hideFastScrollAndPageInfo();
            }
            break;

            // Reflow toggled: the mode is stored on the activity, and for non-text documents also
            // on the action bar, history and preferences, with a one-time hint.
            case 17: {
                ReflowViewToggleEvent e = (ReflowViewToggleEvent) event;
                isReflow = e.getIsReflowMode();
                // Plain text keeps its own mode and ignores the toggle.
                if (!isTxt) {
                    hideFastScrollAndPageInfo();

                    if (e.getIsReflowMode()) {
                        actionBarView.setMode(CustomActionBarView.MODE_WORD_REFLOW);
                        LoggingManager.sendTiming("word", "viewmode", "change", timeMeasurementKey);
                    } else {
                        actionBarView.setMode(CustomActionBarView.MODE_WORD);
                    }
                    if (history != null) {
                        history.setReflow(e.getIsReflowMode());
                    }
                    displayReflowFullscreenInfo(e.getIsReflowMode());

                    // The next document opens in this mode, as openDocumentImpl reads the
                    // preference.
                    setLastViewMode(e.getIsReflowMode());
                }
            }
            break;

            // Selection cleared: the context menu hides, the action bar resets and the cell
            // overlay hides.
            case 18: {
                hideSelectionContextMenu();
                updateActionBarToNormalMode();

                if(sheetbarView != null) {
                    sheetbarView.hideCellInputOverlay();
                }
            }
            break;

            // Row or column selected: the previous cell's input is committed first, then no single
            // cell counts as selected.
            case 19: {
                updatePrevInputCellData();

                selectedCellRow = -1;
                selectedCellCol = -1;

                actionBarView.setMode(CustomActionBarView.MODE_CELL_ROW_COLUMN_SELECTION);

                CellRowColumnSelectEvent e = (CellRowColumnSelectEvent)event;
                // The context menu uses mode 3, which can sit above or below the selection.
                showSelectionContextMenu(3, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());

                findViewById(R.id.sheet_input_area).setVisibility(View.GONE);
                findViewById(R.id.sheetbar).setVisibility(View.VISIBLE);

                // Which log event is sent depends on whether a column or a row is selected.
                if(nativeQuatenixOffice.isSheetColumnSelected()) {
                    NHNService.sendNClicks(312);
                }
                else if(nativeQuatenixOffice.isSheetRowSelected()) {
                    NHNService.sendNClicks(323);
                }

            }
            break;

            // Document edited: spreadsheets refresh the cell input from the engine without firing
            // the watcher, then the 20-second idle save restarts.
            case 53: {
                if(documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {

                    String text = nativeQuatenixOffice.getSelectedCellText();
                    ViewGroup inputArea = (ViewGroup)findViewById(R.id.sheet_input_area);
                    EditText input = (EditText)inputArea.findViewById(R.id.sheet_input_text);

                    // The watcher is muted so this refresh isn't taken for typing.
                    ignoreCellTextInputChange = true;
                    input.setText(text);
                    ignoreCellTextInputChange = false;
                }
                Logger.d("reset auto save edit time ...");
                // Stopping then starting makes the twenty seconds count from this edit.
                stopAutoSave(autoSaveEdit);
                startAutoSaveEdit();
            }
            break;

            // An asynchronous auto save finished; the written file is renamed to its final name.
            case 54: {
                String path = ((TempSavedEvent)event).getTempSavedPath();
                postProcessAutoSave(path);
            }
            break;

            // Caret cleared: the action bar resets after 300 ms, unless a text input event cancels
            // it first.
            case 20: {
                surface.postDelayed(caretClearedCallback, 300);
            }
            break;

            // Filter button tapped: the filter popup opens, and no single cell counts as selected.
            case 21: {
                NHNService.sendNClicks(421);
                CellFilterSelectedEvent e = (CellFilterSelectedEvent)event;
                showFilterView(e);
                selectedCellCol = -1;
                selectedCellRow = -1;

            }
            break;

            // Slide note reply: the note is shown, or a message names the page, 1-based.
            case 22: {
                SlideNoteEvent note = (SlideNoteEvent)event;
                if (note.getHasNote()) {
                    showSlideNote(note.getText());
                }
                else {

                    // For example, page index 2 shows page 3 in the message.
                    String message = getString(R.string.message_slide_note_does_not_exist, note.getPageIndex() + 1);
                    MessagePopupWindow popupWindow;
                    popupWindow = new MessagePopupWindow(this);

                    popupWindow.setTitle(R.string.information);
                    popupWindow.setMessage(message);
                    popupWindow.show();
                }
            }
            break;

            // A nonzero return from a cell change is a validation error, shown with the engine's
            // title and text, or defaults.
            case 23: {
                SheetCellChangedEvent changed = (SheetCellChangedEvent)event;
                Logger.d("SheetCellChangedEvent : %d", changed.getReturnValue());
                // Zero means the change was accepted.
                if (changed.getReturnValue() != 0) {
                    String title;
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

                    // Error style 1 shows a warning icon, 2 an information icon, anything else the
                    // stop icon.
                    int icon = R.drawable.icon_stop;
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

            // Layout thumbnail done; ignored when the layout dialog is closed.
            case 24: {
                SlideLayoutThumbnailCreatedEvent e = (SlideLayoutThumbnailCreatedEvent)event;

                if (slideLayoutAdapter != null) {
                    slideLayoutAdapter.thumbnailCreated(e.getPageIndex(), e.getLayoutId(), e.getTotalCount());
                }
            }
            break;

            // Table selected: the action bar switches to table mode, which enables the delete
            // item.
            case 25: {
                Logger.d("table selected");
                actionBarView.setMode(CustomActionBarView.MODE_TABLE_SELECTION);
            }
            break;

            // Cell comment tapped: its text and author open in the comment view.
            case 26: {
                CellCommentTapedEvent e = (CellCommentTapedEvent)event;
                showCommentView(e.getComment(), e.getAuthor());
            }
            break;

            // Reflow layout: the wait dialog appears only if the layout takes more than 400 ms.
            case 27: {
                ReflowLayoutEvent e = (ReflowLayoutEvent) event;
                Logger.d("reflow layout : %s  begin : %b", e.getClass().getName(), e.getIsBegin());
                // Begin posts the delayed dialog; end removes it and closes any dialog already
                // showing.
                if (e.getIsBegin()) {
                    editorLayout.postDelayed(showReflowLayoutDialog, 400);
                }
                else {
                    editorLayout.removeCallbacks(showReflowLayoutDialog);
                    hideProgressDialog();
                }
            }
            break;

            // The engine ended the slide show itself: orientation, window and action bar are
            // restored and the controls hidden.
            case 28: {
                View slideShowControl = findViewById(R.id.slide_show_control);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                slideShowControl.setVisibility(View.GONE);
                getSupportActionBar().show();
                gcsApi.endShowMode(this, null, false);

            }
            break;

            // Bookmark toggled: the local list and slide list update, and with single sync still
            // on, the drive is told about this page.
            case 29: {
                BookmarkChangedEvent e = (BookmarkChangedEvent)event;
                if (e.getSetted()) {
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 33, 160, 0);
                }
                else {
                    NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 34, 161, 0);
                }
                int index = e.getBookmarkIndex();
                // modify with an index toggles that page in the controller.
                bookmarkController.modify(index);
                if (navigationListAdapter != null) {
                    navigationListAdapter.notifyDataSetChanged();
                }

                // Sync is skipped after page moves, when the whole list is sent on save instead.
                if(history.getUri().startsWith("ndrive") && syncBookmarkServer) {

                    String set = e.getSetted() ? "T" : "F";
                    String ndrivePath = Uri.parse(history.getUri()).getPath();
                    Logger.d("bookmark ndrivepath : [%s]", ndrivePath);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(NDrive.createBookmarkUri());
                    intent.putExtra("method", "set");
                    intent.putExtra("pageno", index);
                    // The page goes both as a single index and as a one-item array, with "T" or
                    // "F" for set or cleared.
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

            // Comment added: 1 closes the comment view, 2 asks for a text selection, anything else
            // reports an error after the keyboard has closed.
            case 31: {
                CommentAddedEvent e = (CommentAddedEvent)event;
                // On success the view closes; on failure it stays open.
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
                    // The error waits 150 ms so it isn't hidden under the closing keyboard.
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

            // Pages laid out: their states are marked, as in pageLayoutAdded.
            case 32: {
                int fromIndex = ((LayoutPageAddedEvent)event).getFromIndex();
                int length = ((LayoutPageAddedEvent)event).getLength();
                pageLayoutAdded(fromIndex, length);
                Logger.d("[Event] LayoutPageAdded(from:%d, length:%d)", fromIndex, length);
            }
            break;

            // Pages removed from the layout: their states are dropped.
            case 33: {
                int fromIndex = ((LayoutPageRemovedEvent)event).getFromIndex();
                int length = ((LayoutPageRemovedEvent)event).getLength();
                pageLayoutRemoved(fromIndex, length);
                Logger.d("[Event] LayoutPageRemoved(from:%d, length:%d)", fromIndex, length);
            }
            break;

            // Layout finished for the whole document.
            case 34: {
                Logger.d("[Event] LayoutPageDone()");
                pageLayoutDone();
            }
            break;

            // Scale changed: a toast shows the new factor; for example 1.5 shows "X 1.50".
            case 35: {
                float scale = ((ScaleChangedEvent)event).getNewScale();
                String text = String.format("X %3.2f", scale);

                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            break;

            // The engine asks for a context menu at this rectangle, in mode 6.
            case 36: {
                ShowContextMenuEvent e = (ShowContextMenuEvent) event;
                showSelectionContextMenu(6, e.getLeft(), e.getTop(), e.getRight(), e.getBottom());
            }
            break;

            // A cell move left the sheet: an alert explains it, and its OK button just closes it.
            case 37: {
                InvalidCellPositionEvent e = (InvalidCellPositionEvent) event;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.message_cannot_move_cell_off_sheet)).setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
            break;

            // The engine allows fling gestures on the surface again.
            case 38: {
                CustomSurfaceView editorView = (CustomSurfaceView) findViewById(R.id.custom_view);
                editorView.setEnableFling(true);
            }
            break;

            // Sheet selected: the tab bar follows, and no cell counts as selected.
            case 39: {
                int index = ((SheetSelectedEvent) event).getSheetIndex();
                if (index >= 0)
                    changeSheetView(index);
            }
            break;

            // The engine needs the write password before editing.
            case 41: {
                showWritePasswordInput(false);
            }
            break;

            // Write unlock result: a failure asks again with the error shown; success shows a
            // toast; other outcomes show a message.
            case 40: {
                WritePasswordUnlockResultEvent e = (WritePasswordUnlockResultEvent)event;
                int message = 0;
                switch (e.getStatus()) {
                    case NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_FAIL:
                        showWritePasswordInput(true);
                        break;

                    case NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_SUCCESS:
                        Toast.makeText(this, R.string.message_write_unlock_success, Toast.LENGTH_SHORT).show();
                        break;

                    case NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_NOT_WRITE_LOCKED:
                        message = R.string.message_not_write_locked;
                        break;

                    case NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_ALREADY_UNLOCKED:
                        message = R.string.message_write_already_unlocked;
                        break;

                    case NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_EMPTY_STRING:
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

            // Only the click log depends on which of row or column is selected.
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

            // The engine refused an edit on a read-only document.
            case 44: {
                Util.showReadOnlyWindow(this);
            }
            break;

            // Cases 45 to 48 only send click-log events.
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

            // Slide moved: bookmarks follow the pages and single sync stops, as for inserts and
            // deletes.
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

            // A slide's layout changed, so its thumbnail in the list is refreshed.
            case 50: {
                int slideIndex = ((SlideLayoutUpdatedEvent)event).getSlideIndex();
                if (navigationListAdapter != null) {
                    navigationListAdapter.slideLayoutUpdated(slideIndex);
                }
            }
            break;

            // Engine text copied to the system clipboard.
            case 51: {
                TextCopiedEvent e = (TextCopiedEvent) event;
                clipBoard.copyToClipBoard(e.getText());
            }
            break;

            // The clipboard text from other apps is marked outdated.
            case 52: {
                clipBoard.invalidateSystemClipBoardText();
            }
            break;

            // Password update result, sent to the open password dialog if it is still there.
            case 55: {
                PasswordUpdateResultEvent ev = (PasswordUpdateResultEvent)event;
                UpdatePasswordDialog dialog = (UpdatePasswordDialog)getSupportFragmentManager().findFragmentByTag("UpdatePasswordDialog");
                if (dialog != null) {
                    dialog.onUpdatePasswordResult(ev.getStatus());
                }
            }
            break;

            // The selected cell's bounds moved, for example after a scroll or zoom, and the sheet
            // bar overlay follows.
            case 56: {
                CellSelectionBoundChangedEvent ev = (CellSelectionBoundChangedEvent)event;
                Logger.d("selected cell bound : (%d,%d,%d,%d)", ev.getLeft(), ev.getTop(), ev.getRight(), ev.getBottom());
                selectedCellBound.left = ev.getLeft();
                selectedCellBound.top = ev.getTop();
                selectedCellBound.right = ev.getRight();
                selectedCellBound.bottom = ev.getBottom();
                if(sheetbarView != null) {
                    sheetbarView.cellBoundChanged();
                }
            }
            break;

            // The engine asks to hide the context menu.
            case 57: {
                hideSelectionContextMenu();
            }
            break;

            // Merged cells can't be changed by this action, so a message explains it.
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

            // The surface starts its handle scroll timer.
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

            // Undo or redo finished, so the wait dialog started in doItemClick closes.
            case 64: {
                UndoRedoEndedEvent ev = (UndoRedoEndedEvent)event;
                Logger.d("UndoRedoEnded type : %d  success : %b", ev.getOperation(), ev.getSuccess());

                // The dialog closes whether or not the operation succeeded.
                hideProgressDialog();
            }
            break;

            // Memo update finished; only logged.
            case 65: {
                UpdateMemoEndedEvent ev = (UpdateMemoEndedEvent)event;
                Logger.d("UpdateMemoEnded  id(%d) success(%b)", ev.getMemoId(), ev.getSuccess());
            }
            break;

            // Find result: the wait dialog closes and, with the bar open, a failed search shows
            // the not-found message.
            case 66: {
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

            // Replace-all result: the bar shows how many replacements were made.
            case 68: {
                hideProgressDialog();

                ReplaceAllResultEvent ev = (ReplaceAllResultEvent) event;
                if (findReplaceView != null && findReplaceView.isVisible())
                    findReplaceView.showReplaceResultMessage(ev.getReplaceCount());
            }
            break;
        }

        // gcsApi sees each event after the switch has handled it.
        if(gcsApi != null)
            gcsApi.handleAppEvent(event);
    }

    /**
     * Asks for the write password. Empty input keeps the popup open with an error; otherwise the
     * engine tries to unlock and answers with a WritePasswordUnlockResultEvent (type 40), whose
     * failure reopens this popup with the error shown.
     */
    public void showWritePasswordInput(boolean showError) {

        final ConfirmPopupWindow2 popup = new ConfirmPopupWindow2(this);

        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.password_input, null, false);
        final TextView errorMessage = (TextView) view.findViewById(R.id.invalid_password);
        errorMessage.setText(R.string.message_protected_document_invalid_password);
        errorMessage.setVisibility((showError ? View.VISIBLE : View.GONE));

        TextView message = (TextView) view.findViewById(R.id.message_protected_document_description);
        message.setText(R.string.message_write_protected_document);

        popup.setView(view);

        popup.setTitle(R.string.message_protected_document_title);

        // set onClick listener
        DialogInterface.OnClickListener apply = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dlg, int button) {
                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 531, 572, 550);
                EditText passwordInput = (EditText) view.findViewById(R.id.password);
                String password = passwordInput.getText().toString();

                // The empty check happens here, so the engine never gets an empty password.
                if (password.isEmpty()) {
                    errorMessage.setText(R.string.message_protected_document_empty_password);
                    errorMessage.setVisibility(View.VISIBLE);
                } else {

                    // The popup closes at once; the outcome arrives later as an event.
                    nativeQuatenixOffice.tryUnlockWritePassword(password);
                    dlg.dismiss();
                }
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 532, 573, 551);
                dialog.dismiss();
            }
        };

        popup.setOnClickListener(apply, cancel);

        popup.show();
    }

    /**
     * Shows a cell validation message with the given icon and title, without dimming the sheet.
     */
    private void showCellValidationError(int titleIconId, String title, String msg) {
        final Dialog dialog = new Dialog(this, R.style.AppThemeDialog);
        dialog.getWindow().getAttributes().dimAmount = 0.0f;

        View view = getLayoutInflater().inflate(R.layout.message_popup_window2, null, false);
        dialog.setContentView(view);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(titleIconId, 0, 0, 0);
        int padding = getResources().getDimensionPixelSize(R.dimen.popup_title_icon_padding);
        titleView.setCompoundDrawablePadding(padding);

        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(msg);

        // An empty click listener on the root consumes taps on the content.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        View button = view.findViewById(R.id.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);

        dialog.show();

    }

    /**
     * The same Rect instance that cell events update; callers see later changes.
     */
    public Rect getSelectedCellBound() {
        return this.selectedCellBound;
    }

    /**
     * Inflates the function selector into parent. On attach it loads the recent list and, on
     * phones, closes the input area; on detach it reopens the input area and inserts the chosen
     * function.
     */
    private CellFunctionSelector createCellFunctionSelector(final ViewGroup parent) {
        final CellFunctionSelector cellFunctionMenu = (CellFunctionSelector) getLayoutInflater().inflate(R.layout.sheet_function_menu, parent, false);
        cellFunctionMenu.setAttachDetachListener(new CellFunctionSelector.AttachDetachListener() {

            @Override
            public void onAttach(CellFunctionSelector view) {
                // On phones the selector takes the place of the input area and tab bar.
                if (Util.isPhoneSize(MainActivity.this)) {
                    closeCellInputArea(false);
                }
                showFuncRecentList();
            }

            @Override
            public void onDetach(final CellFunctionSelector view) {
                findViewById(R.id.sheet_input_area).setVisibility(View.VISIBLE);

                // On detach, the chosen function is merged into the cell input at its selection.
                final EditText sheetInput = (EditText) findViewById(R.id.sheet_input_text);
                String inputText = sheetInput.getText().toString();
                int start = sheetInput.getSelectionStart();
                int end = sheetInput.getSelectionEnd();
                String newInputText = "";
                int pos = 0;
                // Empty input with SUM chosen becomes "=SUM(" with the cursor at 5; no choice
                // leaves it empty.
                if (inputText.isEmpty()) {
                    String selected = view.getSelectedFunction();
                    if (selected != null && selected.length() > 0) {
                        newInputText = "=" + view.getSelectedFunction() + "(";
                        pos = newInputText.length();
                    }
                } else {
                    // With the cursor at 0, "A1" and SUM give "=SUM(A1", cursor at 5.
                    if (start == 0 && end == 0) {
                        newInputText = "=" + view.getSelectedFunction() + "(" + inputText;
                        pos = newInputText.length();
                    } else {
                        // With "=A1+" and the cursor at 4, SUM gives "=A1+SUM(" with the cursor at
                        // start plus the name length, 7.
                        newInputText = inputText.substring(0, start);
                        newInputText += view.getSelectedFunction() + "(";
                        newInputText += inputText.substring(end);
                        pos = start + view.getSelectedFunction().length();
                    }
                }

                sheetInput.setText(newInputText);
                sheetInput.setSelection(pos);
                sheetInput.setFocusable(true);

                // The keyboard opens after 100 ms, once the input is visible again.
                sheetInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(sheetInput);
                    }
                }, 100);

                CustomActionBarView actionbar = (CustomActionBarView) getSupportActionBar().getCustomView();
                actionbar.showActionBar();

                // The listener removes itself, so a later detach doesn't insert the function
                // again.
                view.setAttachDetachListener(null);
            }
        });

        // The recent tab is checked before attach, which fills the recent list.
        final RadioButton recent = (RadioButton) cellFunctionMenu.findViewById(R.id.btn_func_latest);
        recent.setChecked(true);

        parent.addView(cellFunctionMenu);

        // On phones the selector covers the screen, so the action bar hides until detach.
        if (Util.isPhoneSize(this)) {
            CustomActionBarView actionbar = (CustomActionBarView) getSupportActionBar().getCustomView();
            actionbar.hideActionBar();
        }

        return cellFunctionMenu;
    }

    /**
     * Asks for the read password. A non-empty password reopens through openDocument without delay;
     * cancel closes the activity.
     */
    private void tryOpenPasswordFile(boolean showError) {

        final ConfirmPopupWindow2 popup = new ConfirmPopupWindow2(this);

        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.password_input, null, false);
        final TextView errorMessage = (TextView) view.findViewById(R.id.invalid_password);
        errorMessage.setText(R.string.message_protected_document_invalid_password);
        errorMessage.setVisibility((showError ? View.VISIBLE : View.GONE));

        popup.setView(view);

        popup.setTitle(R.string.message_protected_document_title);

        // set onClick listener
        DialogInterface.OnClickListener apply = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dlg, int button) {
                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 529, 570, 548);
                EditText passwordInput = (EditText) view.findViewById(R.id.password);
                String password = passwordInput.getText().toString();

                // Empty input shows an error and keeps the popup open.
                if (password.isEmpty()) {
                    errorMessage.setText(R.string.message_protected_document_empty_password);
                    errorMessage.setVisibility(View.VISIBLE);
                } else {
                    openDocument(password, 0);
                    dlg.dismiss();
                }
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 530, 571, 549);
                dialog.dismiss();
                finish();
            }
        };

        popup.setOnClickListener(apply, cancel);

        popup.show();
    }

    /**
     * Sets the action bar's normal mode from the document type and the text and reflow flags, then
     * hides the keyboard if the bar is showing, except for spreadsheets.
     */
    private void updateActionBarToNormalMode() {

        CustomActionBarView menubar = (CustomActionBarView) getSupportActionBar().getCustomView();
        switch (documentType) {
            case NativeQuatenixOffice.DOCUMENT_TYPE_UNKNOWN:
                menubar.setMode(CustomActionBarView.MODE_NONE);
                break;
            case NativeQuatenixOffice.DOCUMENT_TYPE_WORD:
                if (isTxt) {
                    menubar.setMode(CustomActionBarView.MODE_TEXT);
                } else if (isReflow) {
                    menubar.setMode(CustomActionBarView.MODE_WORD_REFLOW);
                } else {
                    menubar.setMode(CustomActionBarView.MODE_WORD);
                }
                break;
            case NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE:
                menubar.setMode(CustomActionBarView.MODE_SLIDE);
                break;
            case NativeQuatenixOffice.DOCUMENT_TYPE_CELL:
                menubar.setMode(CustomActionBarView.MODE_CELL);
                break;
        }

        // Spreadsheets keep the keyboard, since the cell input may be in use.
        ActionBar actionbar = getSupportActionBar();
        if (actionbar.isShowing()) {
            if (documentType != NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
                // hide keyboard default
                surface.hideKeyboard();
            }
        }
    }

    /**
     * Updates the undo, redo and paste buttons from engine state.
     */
    public void updateActionBarUndoRedoStatus(boolean hasUndo, boolean hasRedo, boolean hasCopiedText) {
        CustomActionBarView menubar = (CustomActionBarView) getSupportActionBar().getCustomView();
        menubar.updateUndoRedoPasteStatus(hasUndo, hasRedo, hasCopiedText);
    }

    public String getSystemClipBoardTextFromOtherApp() {
        return clipBoard.getSystemClipBoardTextFromOtherApp();
    }

    public boolean hasSystemClipBoardTextFromOtherApp() {
        return clipBoard.hasSystemClipBoardTextFromOtherApp();
    }

    /**
     * For drive documents, loads bookmarks from the intent's "bookmarklist", else the extra info's
     * "bookmarkList", else none. The engine gets a sorted copy; the controller gets the original
     * order.
     */
    private void initializeBookmark() {
        Bundle bundle = getAdditionalInfoBundle();
        if (bundle != null && history.isNdrive()) {
            // The intent's list wins, since it is newer than the stored extra info.
            int[] bookmarks = getIntent().getIntArrayExtra("bookmarklist");
            if (bookmarks == null) {
                bookmarks = bundle.getIntArray("bookmarkList");
            }
            if (bookmarks == null) {
                bookmarks = new int[0];
            }
            // Sorting a copy keeps the source array unchanged for the controller.
            int[] pageIndexList = bookmarks.clone();

            Arrays.sort(pageIndexList);
            // Bookmarks are enabled in the engine only on builds where the ConfigUtil logging
            // check passes.
            boolean enableBookmark = ConfigUtil.isNaverOrWorksOrNCS();
            nativeQuatenixOffice.setBookmark(pageIndexList, enableBookmark);

            if (this.bookmarkController != null) {
                this.bookmarkController.clear();

                for (int bookmark : bookmarks) {
                    this.bookmarkController.append(bookmark);
                }
            }
        }
    }

    /**
     * Extra info from the current intent; documentSaved and loadHistoryItem may have replaced it.
     */
    public Bundle getAdditionalInfoBundle() {
        return Util.getAdditionalInfo(getIntent());
    }

    /**
     * Visible means the menu view exists and is set VISIBLE.
     */
    private boolean isContextMenuShowing() {
        View contextMenu = findViewById(R.id.selection_context_menu);

        return contextMenu != null &&
                contextMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Places the selection context menu next to the selection rectangle (left, top, right,
     * bottom), inside the editor view. The mode picks both the menu mode and the placement rule.
     */
    private void showSelectionContextMenu(int mode, int left, int top, int right, int bottom) {
        // The mode is set first, because it changes the menu's items and so its size.
        SelectionContextMenu v = (SelectionContextMenu) findViewById(R.id.selection_context_menu);
        v.setMode(mode);
        // Measured at the top-left with zero margins, so the placement uses its real size.
        Point size = getContextMenuSize(v);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        int contextMenuWidth = size.x;
        int contextMenuHeight = size.y;

        View editor = findViewById(R.id.custom_view);
        int editorWidth = editor.getMeasuredWidth();
        // fall back to a narrower menu when it does not fit the editor width
        if (mode == SelectionContextMenu.MODE_CELL && contextMenuWidth >= editorWidth) {
            // When the cell menu is as wide as the editor, mode 8 replaces it and the menu is
            // measured again.
            v.setMode(8);
            size = getContextMenuSize(v);
            p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            contextMenuWidth = size.x;
            contextMenuHeight = size.y;
        }

        int editorLeft = editor.getLeft();
        int editorTop = editor.getTop();
        int editorRight = editor.getRight();
        int editorBottom = editor.getBottom();

        Rect upperBox = new Rect();
        Rect lowerBox = new Rect();
        // The handle size keeps the menu clear of the selection handles.
        int handleSize = getResources().getDimensionPixelSize(R.dimen.handle_size);
        // For modes 1 and 6 the boxes are cut 20 px in from the selection's left or right side.
        // The other modes leave 1.5 handle sizes above the selection.
        if (mode == 1 || mode == 6) {
            upperBox.set(Math.max(left + 20, editorLeft), editorTop, editorRight, top - handleSize);
            lowerBox.set(editorLeft, bottom + handleSize, Math.min(right - 20, editorRight), editorBottom);
        } else {
            upperBox.set(editorLeft, editorTop, editorRight, (int) (top - handleSize * 1.5));
            lowerBox.set(editorLeft, bottom + handleSize, editorRight, editorBottom);
        }
        boolean putAtBottom;
        // Below is preferred, then above, then whichever box is taller.
        if (lowerBox.width() >= contextMenuWidth && lowerBox.height() >= contextMenuHeight) {
            putAtBottom = true;
        } else if (upperBox.width() >= contextMenuWidth && upperBox.height() >= contextMenuHeight) {
            putAtBottom = false;
        } else if (lowerBox.height() > upperBox.height()) {
            putAtBottom = true;
        } else {
            putAtBottom = false;
        }
        int x, y;
        // Modes 3 and 4 start 40 px below and 20 px left of the selection. The left clamp runs
        // after the right one, so on a menu wider than the editor the left edge wins.
        if (mode == 3 || mode == 4) {
            // For example, a selection with left 300 and bottom 800 starts the menu at x = 280, y
            // = 840.
            y = bottom + 40;
            x = left - 20;
            if (x + size.x > editor.getRight()) {
                x -= x + size.x - editor.getRight();
            }
            if (x < editor.getLeft()) {
                x = editor.getLeft();
            }
            // Only mode 3 may move above the selection; mode 4 always stays below.
            if (mode == 3 && !putAtBottom) {
                // Above: the menu's bottom meets the upper box's bottom, clamped to the editor
                // top.
                y = upperBox.bottom - contextMenuHeight;
                if (y < upperBox.top) {
                    y = upperBox.top;
                }
            }
        } else if (mode == SelectionContextMenu.MODE_CELL) {
            // Mode 5 goes 20 px below. If that would pass the editor bottom, it goes 20 px above
            // the selection top instead.
            y = bottom + 20;
            if (y + size.y > editor.getBottom()) {
                y = top - 20 - size.y;
            }
            x = left - 100;
            if (x + size.x > editor.getRight()) {
                x -= x + size.x - editor.getRight();
            }
            if (x < editor.getLeft()) {
                x = editor.getLeft();
            }
        } else {
            if (putAtBottom) {
                // Centred on the selection and kept inside; for example left 100, right 300 and a
                // 400 px menu give x = 200 − 200 = 0.
                x = (right + left) / 2 - contextMenuWidth / 2;
                if (x < 0) {
                    x = 0;
                }

                if (x + contextMenuWidth > editorRight) {
                    x = editorRight - contextMenuWidth;
                }

                // The menu's top meets the lower box's top, moved up if it would pass the bottom.
                y = lowerBox.top;
                if (y + contextMenuHeight > lowerBox.bottom) {
                    y = lowerBox.bottom - contextMenuHeight;
                }
            } else {
                x = (left + right) / 2 - contextMenuWidth / 2;
                if (x < 0) {
                    x = 0;
                }
                if (x + contextMenuWidth > editorRight) {
                    x = editorRight - contextMenuWidth;
                }
                // The menu's bottom meets the upper box's bottom, moved down if it would pass the
                // top.
                y = upperBox.bottom - contextMenuHeight;
                if (y < upperBox.top) {
                    y = upperBox.top;
                }
            }
        }

        // for the find bar of custom action bar
        int yOffset = 0;
        if (this.findReplaceView != null && this.findReplaceView.isVisible()) {
            View findInDoc = findViewById(R.id.find);
            yOffset = findInDoc.getMeasuredHeight();
        }

        y += yOffset;
        // A negative y falls back to 10 px from the top.
        if(y < 0){
            y = 10;
        }
        // Margins place the menu inside its RelativeLayout; show makes it visible.
        p.leftMargin = x;
        p.topMargin = y;
        v.setLayoutParams(p);
        v.requestLayout();

        v.show();
    }

    /**
     * Measures the menu at most as wide as the editor and at most 500 px tall, after resetting it
     * to the top-left with zero margins.
     */
    private Point getContextMenuSize(View v) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.leftMargin = 0;
        p.topMargin = 0;
        v.setLayoutParams(p);

        // The editor's width caps the menu's width.
        int maxWidth = findViewById(R.id.custom_view).getMeasuredWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);

        // A fixed 500 px caps the height.
        int maxHeight = 500;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);

        v.measure(widthSpec, heightSpec);
        int contextMenuWidth = v.getMeasuredWidth();
        int contextMenuHeight = v.getMeasuredHeight();
        Point point = new Point();
        point.set(contextMenuWidth, contextMenuHeight);
        return point;

    }

    /**
     * Hides the selection context menu through its own hide method.
     */
    private void hideSelectionContextMenu() {
        SelectionContextMenu v = (SelectionContextMenu) findViewById(R.id.selection_context_menu);
        v.hide();
    }

    /**
     * Shows the note in a translucent dialog and clears any inline panels first.
     */
    private void showSlideNote(String text) {
        viewMainLayout.removeAllViews();
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.slide_note_viewer, viewMainLayout, false);
        dialog.setContentView(view);
        dialog.setCancelable(true);

        TextView note = (TextView) view.findViewById(R.id.slide_note_data);
        note.setText(text);

        view.findViewById(R.id.btn_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NHNService.sendNClicks(274);
                        dialog.dismiss();
                    }
                }
        );

        dialog.show();

    }

    /**
     * Turns 0 into "A" and 25 into "Z" by adding the code of 'A'.
     */
    private String getColText(int col) {
        char alpha = (char) (col + 65);
        return String.valueOf(alpha);
    }

    /**
     * Rows are shown 1-based: row 0 gives "1".
     */
    private String getRowText(int row) {
        return String.valueOf(row + 1);
    }

    /**
     * Focuses the view, then asks for the keyboard implicitly.
     */
    private void showKeyboard(View view) {
        view.requestFocus();
        view.requestFocusFromTouch();
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Debug scroll benchmark: scrolls 5000 px or to the document's bottom.
     */
    private void performanceTestScroll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(new CharSequence[]{"5000px", "document bottom"}, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    runPerformanceTest(false);
                } else if (which == 1) {
                    runPerformanceTest(true);
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.setNeutralButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Scroll Test");
        builder.create().show();
    }

    /**
     * Runs on its own thread. After 1 s it sends scroll events in 10 px steps about every
     * millisecond with image drawing off; for example 5000 px takes 500 events.
     */
    private void runPerformanceTest(final boolean goToEnd) {
        if (goToEnd) {
            nativeQuatenixOffice.scrollToPage(0);
            sleepQuietly(100);
        }
        int distanceTemp = 5000;
        if (goToEnd) {
            // The distance to the bottom is the document's height minus one screen; nothing runs
            // when that is not positive.
            distanceTemp = nativeQuatenixOffice.getTotalDocumentHeightInScreenPx();
            distanceTemp -= surface.getMeasuredHeight();
        }

        if (distanceTemp > 0) {
            final int distance = distanceTemp * -1;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    int currY = 0;
                    // Each step moves 10 px upward in scroll terms, so the document advances.
                    final int deltaY = -10;
                    sleepQuietly(1000);
                    nativeQuatenixOffice.printTimeInRenderThread("scrollBenchStart");
                    nativeQuatenixOffice.downEvent(0, 0);
                    // Image drawing is off during the run and turned back on after it.
                    nativeQuatenixOffice.setEnableDrawImage(false);
                    while (currY > distance) {
                        sleepQuietly(1);
                        currY += deltaY;
                        nativeQuatenixOffice.scrollEvent(0, 0, 0, currY, 0, deltaY);
                    }
                    sleepQuietly(10);
                    nativeQuatenixOffice.setEnableDrawImage(true);
                    nativeQuatenixOffice.upEvent(0, currY);
                    nativeQuatenixOffice.printTimeInRenderThread("scrollBenchEnd");
                }
            };

            // A plain thread, so the UI thread stays free while events are sent.
            new Thread(r).start();
        }
    }

    /**
     * Sleeps and ignores interruption.
     */
    private void sleepQuietly(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {

        }
    }

    /**
     * Debug zoom benchmark on its own thread: zooms from 1.0 to 4.9 in 0.1 steps, 39 changes 10 ms
     * apart, around the screen centre.
     */
    private void performanceTestZoom() {
        final int centerX = surface.getMeasuredWidth() / 2;
        final int centerY = surface.getMeasuredHeight() / 2;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                sleepQuietly(1000);
                // zoom start
                nativeQuatenixOffice.zoomEvent(centerX, centerY, 1.0f, NativeQuatenixOffice.EVENT_STATUS_BEGIN);
                float currZoom = 1.0f;
                // i runs from 1 to 39, so the last zoom is 1.0 + 0.1 × 39 = 4.9.
                for (int i = 1; i < 40; i++) {
                    sleepQuietly(10);
                    currZoom = 1.0f + 0.1f * i;
                    // zoom change
                    nativeQuatenixOffice.zoomEvent(centerX, centerY, currZoom, NativeQuatenixOffice.EVENT_STATUS_CHANGED);
                }
                sleepQuietly(10);
                // zoom done
                nativeQuatenixOffice.zoomEvent(centerX, centerY, currZoom, NativeQuatenixOffice.EVENT_STATUS_END);

            }
        };

        new Thread(r).start();
    }

    /**
     * Writes three debug dumps next to the document: <path>.data.txt, .pb and .ro.xml. Documents
     * inside the app's private folders are dumped to Download under the same file name instead.
     */
    private void dumpDataModelAndRenderTree() {
        String path = getDocumentFilePath();
        if (path != null) {
            // Private files are out of the user's reach, so their dumps go to Download.
            if (path.startsWith(getFilesDir().getAbsolutePath()) ||
                    path.startsWith(getCacheDir().getAbsolutePath())) {
                File down = new File(Environment.getExternalStorageDirectory(), "Download");

                if (!down.exists()) {
                    down.mkdirs();
                }
                if (path != null) {
                    File src = new File(path);
                    down = new File(down, src.getName());
                } else {
                    down = new File(down, "제목없는문서");
                }
                path = down.getAbsolutePath();
            }
        }
        if (path != null) {
            // File names add suffixes to the full path, for example report.docx.data.txt.
            String filename = path + ".data.txt";
            boolean ret = this.nativeQuatenixOffice.dumpDataModelText(filename);

            String pbfile = path + ".pb";
            nativeQuatenixOffice.dumpPB(pbfile);
            String renderFile = path + ".ro.xml";
            boolean renderRet = nativeQuatenixOffice.dumpRenderingTree(renderFile);
            String message = "!!! dump data failed !!!\n" + path;
            // The data model and render tree dumps must both succeed for the files to be media
            // scanned.
            if (ret && renderRet) {
                message = String.format("dump success\n\n%s\n%s\n%s", filename, pbfile, renderFile);
                MediaScannerConnection.scanFile(this, new String[]{filename, pbfile, renderFile}, null, null);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Data Dump").setMessage(message).setNeutralButton("OK", null);
            builder.create().show();
        }
    }

    /**
     * The cell overlay hides during pinch zoom and returns when it ends.
     */
    public void scaleBegin() {
        if(sheetbarView != null) {
            sheetbarView.hideCellInputOverlay();
        }
    }

    public void scaleEnd() {
        if(sheetbarView != null) {
            sheetbarView.showCellInputOverlay();
        }
    }

    /**
     * Keyboard state as tracked by KeyboardStatusTracker.
     */
    public boolean isKeyboardShowing() {
        return keyboardStatus.isKeyboardShowing();
    }

    public int getSelectedCellRow() {
        return selectedCellRow;
    }

    public int getSelectedCellColumn() {
        return selectedCellCol;
    }

    private void copyWorkDir() {
    }

    private void viewHistoryAll() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Commits the cell input text to the previously selected cell without moving the selection.
     * Nothing happens with no selected cell or with the input hidden.
     */
    private void updatePrevInputCellData() {
        ViewGroup inputArea = (ViewGroup)findViewById(R.id.sheet_input_area);
        EditText input = (EditText)inputArea.findViewById(R.id.sheet_input_text);

        // -1 means no single cell, as after a row or column selection.
        if( selectedCellRow < 0 || selectedCellCol < 0 ) {
            return;
        }

        String currText = input.getText().toString();
        if( inputArea.getVisibility() != View.VISIBLE ||
                input.getVisibility() != View.VISIBLE ) {
            return;
        }
        changeCellText(selectedCellRow, selectedCellCol, currText, false);
    }

    /**
     * The flag says whether the engine's selection should follow the changed cell.
     */
    private void changeCellText(int row, int col, String text, boolean updateSelectedCell) {
        nativeQuatenixOffice.changeCellText(row, col, text, updateSelectedCell);
    }

    /**
     * Rotation and size changes: the action bar, fast scroll, slide list and layout dialog adjust.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActionBar bar = getSupportActionBar();
        CustomActionBarView actionbar;
        if (bar != null) {
            actionbar = (CustomActionBarView) bar.getCustomView();
            if (actionbar != null)
                actionbar.configurationChanged(newConfig);
        }
        // Fast scroll hides, since its positions belong to the old layout.
        hideFastScrollAndPageInfo();

        if (navigationListAdapter != null) {
            navigationListAdapter.resizeEditorAreaIfNeeded();
        }

        // The slide layout dialog's margin depends on orientation.
        updateSlideLayoutDialogHeight();
    }


    /**
     * Show default progress dialog.
     */
    public void showProgressDialog() {
        showProgressDialog(R.string.message_wait);
    }

    /**
     * Show progress dialog and handle cancel event.
     *
     * @param message Progress message string resource Id.
     */
    private void showProgressDialog(int message) {
        // Reuses one dialog; a call while it is showing changes nothing, not even the message.
        if (progressDialog == null || !progressDialog.isShowing()) {
            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }

                // Set message;
                String msg = getString(message);

                // Apply message;
                progressDialog.setMessage(msg);
                // Only the loading dialog can be cancelled: cancelling aborts the native document
                // open and closes the activity. The wait dialog of an undo, redo, reflow or find
                // can't, so the back key doesn't close an open document unasked.
                progressDialog.setCancelable(message == R.string.message_loading_file);
                progressDialog.setCanceledOnTouchOutside(false);
                // The cancel listener aborts the native open, closes the dialog and finishes the
                // activity.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only the loading dialog can be cancelled, so this runs only while a
                        // document is opening.
                        nativeQuatenixOffice.cancelOpenDocument();
                        dialog.dismiss();
                        finish();
                    }
                });

                // Show;
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                // The activity window cannot host the dialog.
                progressDialog = null;
            }
        }
    }

    /**
     * Hide progress dialog.
     */
    public void hideProgressDialog() {
        // The instance is dropped after dismissing, so the next show builds a fresh one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isWritePasswordUnlocked() {
        return nativeQuatenixOffice.isWritePasswordUnlocked();
    }

    /**
     * Commits the cell input to the selected cell, moving the selection; nothing happens when the
     * input is hidden or no cell is selected.
     */
    public void updateSelectedCellData() {
        final View sheetInputArea = findViewById(R.id.sheet_input_area);
        if (sheetInputArea.getVisibility() != View.VISIBLE) {
            return;
        }

        if (selectedCellCol < 0 || selectedCellRow < 0) {
            return;
        }

        EditText sheetInput = (EditText)sheetInputArea.findViewById(R.id.sheet_input_text);
        String text = sheetInput.getText().toString();
        changeCellText(selectedCellRow, selectedCellCol, text, true);
    }

    /**
     * Changing sheets clears the cell selection and updates the tab bar.
     */
    public void changeSheetView(int index) {
        selectedCellCol = -1;
        selectedCellRow = -1;

        if (sheetbarView != null) {
            sheetbarView.changeSelectedSheet(index);
        }
    }

    /**
     * Filter popup for a column. It lists every value, checked when currently shown and sorted by
     * text, with the sort order preset from the engine. Close needs at least one checked value,
     * then applies sort and filter.
     */
    public void showFilterView(final CellFilterSelectedEvent ev) {

        final int sheet = ev.getSheet();
        final int row = ev.getRow();
        final int col = ev.getCol();

        LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View cellFilterView = inflater.inflate(R.layout.cell_filter, null);

        // set default sort order;
        RadioButton btn = null;
        // A positive state checks ascending, a negative one descending, and zero leaves both
        // clear.
        int ord = nativeQuatenixOffice.getFilterSortState(sheet, row, col);
        if( ord > 0 ) {
            btn = (RadioButton)cellFilterView.findViewById(R.id.btn_filter_increase);
        } else if( ord < 0 ) {
            btn = (RadioButton)cellFilterView.findViewById(R.id.btn_filter_decrease);
        }
        if( btn != null ) {
            btn.setChecked(true);
        }

        // The sort buttons only log when changed; the sort is applied on close.
        final RadioGroup sortTypeGroup = (RadioGroup)cellFilterView.findViewById(R.id.filter_sort_group);
        sortTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_filter_increase:
                        NHNService.sendNClicks(422);
                        break;
                    case R.id.btn_filter_decrease:
                        NHNService.sendNClicks(423);
                        break;
                }
            }
        });

        // Focusable, so the back key reaches the popup's key listener.
        final PopupWindow cellFilterPopup = new PopupWindow(cellFilterView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cellFilterPopup.setFocusable(true);
        cellFilterPopup.setTouchable(true);
        cellFilterPopup.setOutsideTouchable(true);
        cellFilterPopup.getContentView().setFocusableInTouchMode(true);
        cellFilterPopup.getContentView().setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cellFilterPopup.dismiss();
                    ret = true;
                }
                return ret;
            }
        });

        // set up the filter list;
        final String[] filteredList = nativeQuatenixOffice.getFilteredList(sheet, row, col);
        // Values hidden by the filter and values still shown come from two engine calls.
        final String[] notFilteredList = nativeQuatenixOffice.getNotFilteredList(sheet, row, col);

        int count,idx;
        // The popup lists both groups, so the arrays hold their combined count.
        count = filteredList.length + notFilteredList.length;
        final String[] elementList = new String[count];
        final boolean[] checkedItems = new boolean[count];

        ArrayList<Integer> seletedItems = new ArrayList<Integer>();

        // Hidden values start unchecked, shown values checked.
        idx = 0;
        for (String s : filteredList) {
            elementList[idx] = s;
            checkedItems[idx] = false;
            idx++;
        }
        for (String s : notFilteredList) {
            elementList[idx] = s;
            checkedItems[idx] = true;
            idx++;
            seletedItems.add(idx);
        }

        String tmpStr;
        boolean tmpChk;

        // sort items;
        int iLoop, jLoop;
        // Swaps whenever value i sorts before value j, keeping each check flag with its value;
        // this leaves the list in ascending order, for example "b", "a", "c" becomes "a", "b",
        // "c".
        for (iLoop=0;iLoop<elementList.length;iLoop++) {
            for (jLoop=0;jLoop<elementList.length;jLoop++) {
                if( iLoop != jLoop ) {
                    if (elementList[iLoop].compareTo(elementList[jLoop]) < 0) {
                        tmpStr = elementList[iLoop];
                        tmpChk = checkedItems[iLoop];
                        elementList[iLoop] = elementList[jLoop];
                        checkedItems[iLoop] = checkedItems[jLoop];
                        elementList[jLoop] = tmpStr;
                        checkedItems[jLoop] = tmpChk;
                    }
                }
            }
        }


        final LinearLayout filterEntryList = (LinearLayout)cellFilterView.findViewById(R.id.cell_filter_entry_list);
        // One row per value, in sorted order.
        for (idx=0;idx<elementList.length;idx++) {
            View entryView = inflater.inflate(R.layout.cell_filter_entry, null);

            TextView text = (TextView)entryView.findViewById(R.id.cell_filter_entry_name);
            text.setText(elementList[idx]);

            CheckBox checkBox = (CheckBox)entryView.findViewById(R.id.cell_filter_entry_check);
            checkBox.setChecked(checkedItems[idx]);
            // The index in the tag ties each checkbox to its slot in checkedItems.
            checkBox.setTag(idx);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    // The tag gives back the slot the click should update.
                    int idx = (Integer)v.getTag();
                    checkedItems[idx] = cb.isChecked();
                    NHNService.sendNClicks(424);
                }
            });

            filterEntryList.addView(entryView);
        }

        // Measured with unspecified specs to get its natural size for placement.
        cellFilterView.measure(0,0);
        int viewWidth = cellFilterView.getMeasuredWidth();
        int viewHeight = cellFilterView.getMeasuredHeight();

        int x,y;
        View editor = findViewById(R.id.custom_view);
        // Placed left of and below the filter button, x = left − width + 20 and y = bottom + 150;
        // if it would pass the editor's right or bottom edge, it is centred.
        x = ev.getLeft() - viewWidth + 20;
        y = ev.getBottom() + 10 + 140;
        if( x + viewWidth > editor.getRight() ||
                y + viewHeight > editor.getBottom() ) {
            cellFilterPopup.showAtLocation(surface.getRootView(), Gravity.CENTER, 0, 0);
        } else {
            cellFilterPopup.showAtLocation(surface.getRootView(), Gravity.NO_GRAVITY, x, y);
        }

        // set button listeners
        cellFilterView.findViewById(R.id.btn_filter_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NHNService.sendNClicks(425);
                cellFilterPopup.dismiss();
            }
        });

        // Close checks for at least one checked value before applying anything.
        cellFilterView.findViewById(R.id.btn_filter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NHNService.sendNClicks(426);
                boolean bDismiss = true;
                // One checked value is enough to apply.
                for (boolean item:checkedItems) {
                    if (item) {
                        bDismiss = false;
                        break;
                    }
                }

                if( bDismiss ) {
                    MessagePopupWindow popupWindow = new MessagePopupWindow(MainActivity.this);
                    popupWindow.setTitle(R.string.information);
                    popupWindow.setMessage(R.string.warning_at_least_one_item);
                    popupWindow.show();
                } else {
                    // do sort;
                    RadioGroup sort = (RadioGroup)cellFilterView.findViewById(R.id.filter_sort_group);
                    // The sort runs before the filter; no checked sort button means no sort.
                    int id = sort.getCheckedRadioButtonId();
                    if( id == R.id.btn_filter_increase) {
                        nativeQuatenixOffice.filterSort(sheet, row, col, true);
                    } else if( id == R.id.btn_filter_decrease) {
                        nativeQuatenixOffice.filterSort(sheet, row, col, false);
                    }

                    // The engine gets the full value list with the check flags, in the same order.
                    nativeQuatenixOffice.resetFilter(elementList, checkedItems, sheet, row, col);
                    cellFilterPopup.dismiss();
                }
            }
        });
    }

    /**
     * Marks pages from beginIndex to beginIndex + length − 1 as laid out unless they already have
     * a state, so thumbnail states aren't overwritten; for example begin 4 and length 3 touch
     * pages 4, 5 and 6.
     */
    private void pageLayoutAdded(int beginIndex, int length) {
        int endIndex = beginIndex + length;
        for (int i=beginIndex;i < endIndex;i++) {
            // A page without an entry reads as PAGE_LAYOUT_NONE.
            int curr = pageLayoutStatus.get(i, PAGE_LAYOUT_NONE);

            if (curr == PAGE_LAYOUT_NONE) {
                // layout not created yet.;
                pageLayoutStatus.put(i, PAGE_LAYOUT_OK);
            }
        }

        WordThumbnailView wordThumbnailView = getWordThumbnailView();
        if (wordThumbnailView != null) {
            wordThumbnailView.pageLayoutAdded();
        }
    }

    /**
     * Drops the states of the removed pages, over the same range as pageLayoutAdded, and tells the
     * thumbnail view.
     */
    private void pageLayoutRemoved(int beginIndex, int length) {
        int endIndex = beginIndex + length;
        for (int i = beginIndex; i < endIndex; i++) {
            pageLayoutStatus.delete(i);
        }

        WordThumbnailView wordThumbnailView = getWordThumbnailView();
        if (wordThumbnailView != null) {
            wordThumbnailView.pageLayoutRemoved();
        }
    }

    private void pageLayoutDone() {
    }

    /**
     * The list is created if needed, so files can be registered at any time.
     */
    public void addDeleteOnDestoryFile(File file) {
        if (deleteOnDestoryFiles == null) {
            deleteOnDestoryFiles = new ArrayList<File>();
        }

        deleteOnDestoryFiles.add(file);
    }

    /**
     * Shows a one-time hint per mode after a toggle, on phones only and not on isQuatenixAll
     * builds.
     */
    private void displayReflowFullscreenInfo(boolean currReflow) {
        if (!Util.isPhoneSize(this) || ConfigUtil.isQuatenixAll()) {
            return;
        }

        // No hint while the thumbnail view is open.
        if (findViewById(R.id.word_thumbnail) != null) {
            return;
        }

        // A single skip request is used up here.
        if (ignoreViewModeMessageOneTime) {
            ignoreViewModeMessageOneTime = false;
            return;
        }

        // Each mode has its own "shown" key, so each hint appears once.
        final String key;
        if (currReflow) {
            key = "reflow_message_displayed";
        } else {
            key = "fullscreen_message_displayed";
        }
        final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        boolean alreadyViewed = pref.getBoolean(key, false);
        // In reflow mode the fullscreen message is shown, and in page mode the reflow message.
        if (!alreadyViewed) {
            final Dialog dialog = new Dialog(this,
                    android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.reflow_fullscreen_info);
            dialog.setCancelable(true);

            final RelativeLayout container =
                    (RelativeLayout) dialog.findViewById(R.id.reflow_fullscreen_info_contents);

            final int resId;
            if (currReflow) {
                resId = R.string.message_fullscreen;
            } else {
                resId = R.string.message_reflow;
            }

            CharSequence text = Html.fromHtml(getResources().getString(resId));
            TextView messageView =
                    (TextView) container.findViewById(R.id.reflow_fullscreen_info_message);
            messageView.setText(text);

            int itemWidth = getResources().getDimensionPixelOffset(R.dimen.actionbar_item_width);
            int paddingRight =
                    getResources().getDimensionPixelOffset(R.dimen.actionbar_padding_right);
            // The hint points at the fourth action bar item from the right; for example item width
            // 48 and padding 8 give 3 × 48 + 8 + 24 = 176 px.
            int menuHorizontalPos = itemWidth * 3 + paddingRight + itemWidth / 2;
            int containerWidth =
                    getResources().getDimensionPixelOffset(R.dimen.reflow_fullscreen_container_width);
            // The container is centred on that point; with a 200 px container the right margin is
            // 176 − 100 = 76.
            int marginRight = menuHorizontalPos - (containerWidth / 2);
            int marginTop = getSupportActionBar().getHeight();

            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) container.getLayoutParams();
            lp.rightMargin = marginRight;
            // It sits 10 px below the action bar.
            lp.topMargin = marginTop + 10;
            container.setLayoutParams(lp);

            dialog.findViewById(R.id.reflow_fullscreen_info_container)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.findViewById(R.id.reflow_fullscreen_info_close)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the close button records the hint as seen; tapping outside
                            // dismisses it and it shows again next time.
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean(key, true);
                            editor.commit();

                            dialog.dismiss();
                        }
                    });

            // Errors while showing the dialog are ignored, so the hint can't break the toggle.
            try {
                dialog.show();
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    /**
     * Other views and dialogs reach the engine through this.
     */
    public NativeQuatenixOffice getNativeQuatenixOffice() {
        return nativeQuatenixOffice;
    }

    /**
     * Reads the text style from the engine and marks it valid only with a caret or text selection,
     * then passes it to the style editor if open.
     */
    public void requestTextStyle() {
        TextStyle textStyle = new TextStyle();
        nativeQuatenixOffice.getStyle(textStyle);

        textStyle.setValid(nativeQuatenixOffice.hasCarret()
                || nativeQuatenixOffice.hasTextSelection());

        StyleEditorMainFragment fragment = getStyleEditor();
        if (fragment != null) {
            fragment.updateState(textStyle);
        }
    }

    /**
     * Same as requestTextStyle, for the paragraph style.
     */
    public void requestParaStyle() {
        ParaStyle paraStyle = new ParaStyle();
        nativeQuatenixOffice.getStyle(paraStyle);

        paraStyle.setValid(nativeQuatenixOffice.hasCarret()
                || nativeQuatenixOffice.hasTextSelection());

        StyleEditorMainFragment fragment = getStyleEditor();
        if (fragment != null) {
            fragment.updateState(paraStyle);
        }
    }

    /**
     * The shape style is valid only with a shape selected.
     */
    public void requestShapeStyle() {
        ShapeStyle shapeStyle = new ShapeStyle();
        nativeQuatenixOffice.getStyle(shapeStyle);

        shapeStyle.setValid(nativeQuatenixOffice.hasShapeSelection());

        StyleEditorMainFragment fragment = getStyleEditor();
        if (fragment != null) {
            fragment.updateState(shapeStyle);
        }
    }

    /**
     * With nothing selected, the engine enters style edit mode, which the cell style editor uses.
     */
    public void requestStyleData() {
        if (!nativeQuatenixOffice.hasCarret()
                && !nativeQuatenixOffice.hasTextSelection()
                && !nativeQuatenixOffice.hasShapeSelection()) {
            nativeQuatenixOffice.beginEditSyleMode();
        }
    }

    /**
     * StyleManager entry point: passes a style change straight to the engine.
     */
    public void updateStyle(int styleType, int value1, int value2) {
        nativeQuatenixOffice.changeSelectedStyle(styleType, value1, value2);
    }

    /**
     * Sets the font name of the selection.
     */
    public void updateFontName(String fontName) {
        nativeQuatenixOffice.changeSelectedFontName(fontName);
    }

    /**
     * Visible means the fragment is in the manager, found by its tag.
     */
    private boolean isStyleEditorVisible() {
        return getStyleEditor() != null;
    }

    /**
     * The flags choose the first page shown: shape for shapes, vertical alignment for tables and
     * shapes.
     */
    public void showShapeStyleEditor() {
        showStyleEditor(true, true);
    }

    public void showTextStyleEditor() {
        showStyleEditor(false, false);
    }

    public void showTableStyleEditor() {
        showStyleEditor(false, true);
    }

    /**
     * Adds the style editor fragment once, after unlocking the write password. Pending cell input
     * is committed first, so styles apply to up-to-date text.
     */
    private void showStyleEditor(boolean preferShapeStyle,
                                 boolean preferVerticalAlignStyle) {
        if (isStyleEditorVisible() == false) {
            // Styling needs the write password unlocked, as saving does.
            if (!isWritePasswordUnlocked()) {
                showWritePasswordInput(false);
            } else {
                // The cell input is committed without moving the selection, and its overlay hides.
                if (sheetbarView != null) {
                    final View sheetInput = findViewById(R.id.sheet_input_text);
                    String text = ((EditText) sheetInput).getText()
                            .toString();

                    if (selectedCellRow >= 0 && selectedCellCol >= 0) {
                        changeCellText(selectedCellRow, selectedCellCol, text, false);
                    }

                    sheetbarView.hideCellInputOverlay();
                }

                surface.hideKeyboard();

                // The fragment gets its first page, whether it edits cell style and the usable
                // fonts.
                StyleEditorMainFragment fragment = new StyleEditorMainFragment();

                Bundle arguments = new Bundle();
                arguments.putBoolean("showShapeFirst", preferShapeStyle);
                arguments.putBoolean("showVerticalAlign", preferVerticalAlignStyle);
                // cell style applies to a spreadsheet with nothing selected inside a cell
                arguments.putBoolean("IS_CELL", (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL
                        && !nativeQuatenixOffice.hasCarret()
                        && !nativeQuatenixOffice.hasTextSelection() && !nativeQuatenixOffice
                        .hasShapeSelection()));
                // The font list comes from the engine.
                arguments.putStringArray("fontNames",
                        nativeQuatenixOffice.getUsableFontList());
                fragment.setArguments(arguments);

                // Phones slide the editor up; larger screens slide it in from the side.
                boolean isPhone = Util.isPhoneSize(this);
                int enterAnimation = isPhone ? R.anim.slide_up : R.anim.slide_left;

                // commitAllowingStateLoss lets this run even after state has been saved, at the
                // cost of the change not being restored.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(enterAnimation, 0)
                        .add(R.id.style_editor_placeholder, fragment,
                                "STYLE_EDITOR_TAG")
                        .commitAllowingStateLoss();

                // Run at once so isStyleEditorVisible is true right after this call.
                getSupportFragmentManager().executePendingTransactions();

                CustomActionBarView actionbar = (CustomActionBarView) getSupportActionBar()
                        .getCustomView();
                // Slide show is disabled while the editor is open.
                actionbar.setEnableMenuItem(R.id.menu_slide_show, false);

                if (isPhone) {
                    actionbar.hideActionBar();
                }
            }
        }
    }

    /**
     * Removes the editor fragment with the matching exit animation and enables slide show again.
     */
    public void hideStyleEditor() {
        if (isStyleEditorVisible()) {
            boolean isPhone = Util.isPhoneSize(this);
            int outAnimation = isPhone ? R.anim.slide_down : R.anim.slide_right;

            StyleEditorMainFragment editor = getStyleEditor();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, outAnimation)
                    .remove(editor).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();

            // For spreadsheets, the engine leaves style edit mode entered for cell styles.
            if (nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
                nativeQuatenixOffice.endEditSyleMode();
            }

            CustomActionBarView actionbar = (CustomActionBarView) getSupportActionBar()
                    .getCustomView();
            // Phones get the action bar back, which showStyleEditor hid.
            actionbar.setEnableMenuItem(R.id.menu_slide_show, true);

            if (isPhone) {
                actionbar.showActionBar();
            }
        }
    }

    /**
     * Null when the editor isn't added.
     */
    public StyleEditorMainFragment getStyleEditor() {
        return (StyleEditorMainFragment) getSupportFragmentManager()
                .findFragmentByTag("STYLE_EDITOR_TAG");
    }

    /**
     * Style edit mode also closes and locks the slide drawer, so it can't be opened over the
     * editor.
     */
    public void beginEditStyleMode() {
        nativeQuatenixOffice.beginEditSyleMode();

        // disable slide navigation layer
        hideSlideNavigation();
        setEnableSlideNavigation(false);
    }

    /**
     * Ending it unlocks the drawer again and shows the keyboard when there is a caret without a
     * selection.
     */
    public void endEditStyleMode() {
        setEnableSlideNavigation(true);
        nativeQuatenixOffice.endEditSyleMode();

        // A caret means typing can go on, so the keyboard returns.
        if (nativeQuatenixOffice.hasCarret()
                && !nativeQuatenixOffice.hasTextSelection()) {
            surface.showKeyboard();
        }
    }

    /**
     * Turns single taps on the surface on or off, if the surface exists.
     */
    public void setEnableEditorSingleTap(boolean enable) {
        CustomSurfaceView editorView = (CustomSurfaceView) findViewById(R.id.custom_view);
        if (editorView != null) {
            editorView.setEnableSingleTap(enable);
        }
    }

    /**
     * Returns the clockwise rotation from the EXIF orientation tag: 90, 180 or 270, and 0 for
     * other values, a missing tag or an unreadable file.
     */
    public static int GetExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            // Any error while reading EXIF only logs and leaves exif null.
            exif = new ExifInterface(filepath);
        } catch (Exception e) {
            Logger.d("cannot read exif");
        }

        if (exif != null) {
            // -1 is the default returned when the tag is absent, which skips the switch.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }
}
