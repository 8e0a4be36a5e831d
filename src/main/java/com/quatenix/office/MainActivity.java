package com.quatenix.office;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.quatenix.office.appevent.AppEvent;
import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.nform.FormUtil;
import com.quatenix.office.nhn.NHNClickLog;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.style.ShapeStyle;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ClipBoard;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.CustomSpinner;
import com.quatenix.office.utils.FastScrollHandle;
import com.quatenix.office.utils.KeyboardStatusTracker;
import com.quatenix.office.utils.PageInfoView;
import com.quatenix.office.utils.SelectionContextMenu;
import com.quatenix.office.utils.SlideLayoutAdapter;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {

    public static final String EXTRA_NDRIVE_FILE_VERSION = "ndriveFileVersion";
    public static final String EXTRA_NDRIVE_PATH = "ndrivePath";

    public static final String EXTRA_NDRIVE_SERVICE = "service";
    public static final String EXTRA_NDRIVE_SERVICE_NDRIVE = "ndrive";
    public static final String EXTRA_NDRIVE_SERVICE_worksdrive = "worksdrive";
    public static final String EXTRA_NDRIVE_SERVICE_officedrive = "officedrive";

    private static final String PREF_LAST_VIEW_MODE = "lastViewMode";
    private static final boolean PREF_LAST_VIEW_MODE_FULLSCREEN = false;
    private static final boolean PREF_LAST_VIEW_MODE_REFLOW = true;

    private static final int REQUEST_SELECT_SHAPE = 100;
    private static final int REQUEST_FILESAVE = 101;
    private static final int REQUEST_AUTO_SAVE_LIST = 102;
    private static final int REQUEST_SAVE_NDRIVE = 103;
    private static final int REQUEST_SAVE_BOOKMARK = 104;
    private static final int REQUEST_LOGIN = 1012;

    public static final int REQUEST_INSERT_IMAGE = 1;
    public static final int REQUEST_INSERT_CAMERA = 2;

    public static final int EditLevelWritable = 0;
    public static final int EditLevelReadOnly = 1;
    public static final int EditLevelLinkOnly = 2;
    public static final int EditLevelZero = 3;

    private static final String STYLE_EDITOR_TAG = "STYLE_EDITOR_TAG";
    private static final String THUMBNAIL_DIR_NAME = "thumbnail";
    private static final String WORK_DIR_NAME = "work";
    private static final String AUTO_SAVE_FILE_NAME_PREFIX = "autosave";

    /**
     * 600 * 1000 ms is 10 minutes.
     */
    private static final long AUTO_SAVE_PERIOD_ENTERVAL = 600 * 1000;
    /**
     * 20 * 1000 ms is 20 seconds.
     */
    private static final long AUTO_SAVE_EDIT_INTERVAL = 20 * 1000;

    private int timeMeasurementKey;
    private boolean syncBookmarkServer;

    private BookmarkController bookmarkController;

    public static final String EXTRA_NEW_DOCUMENT = "newDoc";
    public static final String EXTRA_NEW_DOCUMENT_WORD = "word";
    public static final String EXTRA_NEW_DOCUMENT_SLIDE = "slide";
    public static final String EXTRA_NEW_DOCUMENT_CELL = "cell";
    public static final String EXTRA_NEW_DOCUMENT_FORM = "form";
    public static final String EXTRA_LOAD_AUTO_SAVE = "loadAutoSave";

    private NativeQuatenixOffice nativeQuatenixOffice;
    private GcsApi gcsApi;
    private FontColorView fontColorView;
    private RelativeLayout editorLayout;
    private FrameLayout viewMainLayout;
    private Handler renderToAppHandler;
    private NavigationListAdapter navigationListAdapter;
    private ProgressDialog progressDialog;

    private int delay = 100;
    private CustomSurfaceView surface;

    private boolean bCommentView = false;

    private File cameraImagePath;
    private Uri capturedImageURI = null;

    private boolean fastScrollMode = false;
    private PopupWindow mDocInfoPopupWindow = null;

    private boolean ignoreViewModeMessageOneTime = false;

    boolean isCalledFromQuatenixOffice = false;
    private boolean isNdriveFile;
    private boolean isHwp;
    private boolean isReflow;
    private boolean isTxt;

    private int documentType;

    private ClipBoard clipBoard;

    private SheetBarView sheetbarView;

    public static final int PAGE_LAYOUT_NONE = 0;
    public static final int PAGE_LAYOUT_OK = 1;

    public static final int PAGE_THUMBNAIL_REQUESTED = 2;
    public static final int PAGE_THUMBNAIL_CREATED = 3;
    private SparseIntArray pageLayoutStatus;

    private FindReplaceView findReplaceView;

    private History history;
    private HistoryManager historyManager;

    private final int[] removableViewIds = new int[] {
            R.id.file_save,
            R.id.font_color, R.id.shape,
            R.id.style_menu, R.id.shape_style_editor, R.id.cell_style_editor,
            R.id.word_thumbnail, R.id.cell_func_selector
    };

    private SlideLayoutAdapter slideLayoutAdapter = null;
    private Dialog slideLayoutDialog = null;


    private File tempDirRoot;
    /**
     * -1 means no temp number has been assigned.
     */
    private int currentTempNum = -1;


    private Runnable showReflowLayoutDialog =  new Runnable() {
        @Override
        public void run() {
            showProgressDialog(R.string.message_wait);
        }
    };

    private Runnable caretClearedCallback =  new Runnable() {
        @Override
        public void run() {
            updateActionBarToNormalMode();
        }
    };

    private Runnable autoSaveEdit =  new Runnable() {
        @Override
        public void run() {
            Logger.d("auto save edit");
            autoSaveTemp();
        }
    };

    private Runnable autoSavePeriod =  new Runnable() {
        @Override
        public void run() {
            Logger.d("auto save period");
            autoSaveTemp();
        }
    };

    private boolean ignoreCellTextInputChange = false;

    private Runnable fastScrollPageInfoHider =  new Runnable() {
        @Override
        public void run() {
            FastScrollHandle fastScroll = (FastScrollHandle)findViewById(R.id.fast_scroll_handle);
            fastScroll.setVisibility(View.GONE);

            PageInfoView pageInfo = (PageInfoView)findViewById(R.id.page_info_view);
            pageInfo.setVisibility(View.GONE);
        }
    };


    private KeyboardStatusTracker keyboardStatus;

    private List<File>  deleteOnDestoryFiles;   // Temp files to be destoyed on destory

    private boolean deleteAutoSaveOnFinish;

    private Rect selectedCellBound;
    private int selectedCellRow;
    private int selectedCellCol;


    private boolean invalidFile = false;
    private boolean saved = false;
    private String tempSaveFilePath;

    SurfaceViewCallBack surfaceViewCallBack = new SurfaceViewCallBack() {
        @Override
        public void clearView() {
            styleClose();
        }

        @Override
        public void onTab() {
            // A tap first closes an open find/replace bar and re-enables slide navigation. Only
            // when the bar is already closed does it refresh the style view.
            if(findReplaceView.isVisible()) {

                findReplaceView.setVisible(false);
                setEnableSlideNavigation(true);
            } else {
                updateStyleView();
            }
        }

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

    CustomSpinner.SpinnerClickListener fontSelectionListener = new CustomSpinner.SpinnerClickListener() {
        @Override
        public void onSpnnerClicked(CustomSpinner spinner, String clickedItem) {
            if (spinner.getId() == R.id.btn_font) {
                nativeQuatenixOffice.changeSelectedFontName(clickedItem);
            } else if (spinner.getId() == R.id.btn_size) {
                try {
                    int size = Integer.parseInt(clickedItem);
                    // Negative sizes are ignored, and text that is not a number is dropped by the
                    // catch below.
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

        // This runs on every focus change, both gaining and losing focus, and only when not
        // launched with the CALLEDFROMSYNAP extra.
        if (ConfigUtil.isNaverOrWorksOrNCS() && !isCalledFromQuatenixOffice) {
            NHNClickLog.Lifecycle.onCreate(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The implementation class comes from the build configuration and is created by
            // reflection. Any failure to instantiate it is swallowed here.
            gcsApi = (GcsApi) BuildConfig.GCS_API_IMPL.newInstance();
        } catch (Exception e) {
            // GCS API implementation not available
        }

        // The layout must be set before initView and every findViewById below.
        setContentView(R.layout.main_activity);


        gcsApi.initView(this);

        keyboardStatus = new KeyboardStatusTracker(this, R.id.editor);

        deleteOnDestoryFiles = new ArrayList<File>();

        // A value of -1 marks that no cell is selected.
        selectedCellCol = -1;
        selectedCellRow = -1;
        selectedCellBound = new Rect(-1, -1, -1, -1);

        // server bookmark 받아오는  flag
        syncBookmarkServer = true;

        if (ConfigUtil.isNaverOrWorksOrNCS()) {
            NHNService.initNELO(this);
            timeMeasurementKey = LoggingManager.getTimeMeasurementKey();
            LoggingManager.setStartTime("loadingdoc", "screen", "open", timeMeasurementKey);
        }

        Util.logIntent(getIntent(), "main open");

        //파일 내용을 그대로 앱에서 열수 있게 하는 기능
        Util.ContentResult handleContentIntentResult = handleContentIntent();
        // A content URI is copied to a local file and handled by a new instance of this activity,
        // so this instance finishes whether the copy succeeded or failed. Only NOT_CONTENT
        // continues here.
        if ( handleContentIntentResult != Util.ContentResult.NOT_CONTENT ) {
            finish();   // Close this instance in any case
            return;
        }

        isCalledFromQuatenixOffice = getIntent().getBooleanExtra("CALLEDFROMSYNAP", false);

        isHwp = false;
        isTxt = false;
        // Values are the PAGE_LAYOUT_* and PAGE_THUMBNAIL_* states. 16 is only the initial
        // capacity.
        pageLayoutStatus = new SparseIntArray(16);
        historyManager = new HistoryManager(getApplicationContext());
        // Created in onCreate, this Handler is bound to the main looper, so events from the native
        // side run on the UI thread. Every message's obj must be an AppEvent.
        renderToAppHandler = new Handler() {
            public void handleMessage(Message message) {
                AppEvent event = (AppEvent)message.obj;
                handleAppEvent(event);
            }
        };

        // The density is set on the class before the native instance is constructed and
        // initialised.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        NativeQuatenixOffice.setScreenScaleRatio(metrics.density);

        nativeQuatenixOffice = new NativeQuatenixOffice(renderToAppHandler);
        String localeStr = getResources().getString(R.string.lang_script);
        String defaultFont = getString(R.string.default_font);
        nativeQuatenixOffice.init(localeStr, defaultFont);
        nativeQuatenixOffice.setPageLoadingMessage(getResources().getString(R.string.msg_loading_page));
        registFonts();

        // Intent 처리하여 history 를 설정함
        final boolean isLoadHistoryItem = loadHistoryItem();
        // A false result means the path from the intent could not be resolved. The user sees a
        // toast near the top and the activity closes.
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
        // Without a document path, only a request to restore an auto-save may continue.
        if ((docFilePath == null) && (loadAutoSave == false) ) {
            finish();
            return;
        }

        if (docFilePath != null) {
            // The extension check ignores case. Form files are handed to the form activity when it
            // can build an intent for them.
            if (docFilePath.toLowerCase().endsWith(".nfrm"))  {
                Intent intent = FormUtil.createFormOpenIntent(this, getIntent());
                if (intent != null) {
                    startActivity(intent);
                    finish();
                }
            }

        }

        // temp 디렉토리 정보를 setting
        tempDirRoot = new File(getCacheDir(), history.getTempDirName());

        // autoSave지원을위해 autoSave파일에 대한 삭제 및 처리.
        deleteAutoSaveOnFinish = !loadAutoSave;

        progressDialog = null;

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_container);
        // The drawer is locked closed and told not to intercept touches, so gestures reach the
        // document surface.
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

        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setCustomView(R.layout.actionbar);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        CustomActionBarView actionBarView = (CustomActionBarView) actionbar.getCustomView();
        actionBarView.setListener(this);
        String title = getDocTitle();
        actionBarView.setTitle(title);

        Util.setActionbarPadding0(this);

        findReplaceView = new FindReplaceView();
        findReplaceView.onCreate(this, nativeQuatenixOffice, surface);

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

        documentType = 0;

        SelectionContextMenu selectionContextMenu = (SelectionContextMenu)findViewById(R.id.selection_context_menu);
        selectionContextMenu.setNativeQuatenixOffice(nativeQuatenixOffice);

        FastScrollHandle fastScrollHandle = (FastScrollHandle)findViewById(R.id.fast_scroll_handle);
        fastScrollHandle.setNativeQuatenixOffice(nativeQuatenixOffice);

        PageInfoView pageInfoView = (PageInfoView)findViewById(R.id.page_info_view);
        pageInfoView.setNativeQuatenixOffice(nativeQuatenixOffice);

        bookmarkController = new BookmarkController();

        //문서를 열기 시작
        openDocument("", 1500);

        saved = false;
        invalidFile = false;

        // nextInt(Integer.MAX_VALUE) gives an id from 0 to Integer.MAX_VALUE - 1, never negative.
        clipBoard = new ClipBoard(this, new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE));
        clipBoard.init();

        // text 변경 시 처리
        EditText activeCell = (EditText) findViewById(R.id.sheet_input_text);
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
                // While the flag is set, edits in the cell input box neither disable cell
                // selection nor notify the sheet bar.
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

        if (ConfigUtil.isNaverOrWorksOrNCS()) {
            // Uses the same key as the start time set earlier, so the timing covers onCreate up to
            // this point.
            LoggingManager.sendTiming("loadingdoc", "screen", "open", timeMeasurementKey);
        }
    }

    /**
     * Returns NOT_CONTENT when there is no intent, no data URI, or a scheme other than "content".
     * On FAIL it shows an open error. On SUCCESS it relaunches with a file URI.
     */
    private Util.ContentResult handleContentIntent() {
        Intent intent = getIntent();

        if (intent == null) return Util.ContentResult.NOT_CONTENT;

        Uri uri = intent.getData();
        if (uri == null) return Util.ContentResult.NOT_CONTENT;

        String scheme = uri.getScheme();
        if (scheme == null || !scheme.equals("content")) return Util.ContentResult.NOT_CONTENT;

        Bundle orgExtra = Util.getAdditionalInfo(intent);
        Pair<File, Util.ContentResult> result = Util.copyContents(this, uri, orgExtra);

        if (result.second == Util.ContentResult.NOT_CONTENT) return result.second;

        if (result.second == Util.ContentResult.FAIL) {
            Toast.makeText(this, R.string.message_open_error, Toast.LENGTH_SHORT).show();
            return result.second;
        }

        File cachedFile = result.first;
        Uri newUri = Uri.fromFile(cachedFile);

        // Now launch this app using a Local file.
        intent =  new Intent(intent);
        intent.setClass(this, MainActivity.class);
        intent.setDataAndType(newUri, intent.getType());
        // FORWARD_RESULT passes the caller's result request on to the relaunched activity, so a
        // result still reaches the original caller after this instance finishes.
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

        Intent intent = getIntent();
        if (intent == null) {
            return true;
        }

        // new document open handling
        String newDoc = intent.getStringExtra(EXTRA_NEW_DOCUMENT);
        if (newDoc != null) {
            String localFilePath = FileManager.templateFilePath(this, newDoc); // asset 샘플로 로컬 파일 생성.
            if (localFilePath != null) {
                history = new History();
                // The temp dir name is the current time in milliseconds, so each new document gets
                // its own cache subdirectory.
                history.setTempDirName("" + System.currentTimeMillis());
                history.setLocalUri(localFilePath);


                // 문서에 대한 확장자 처리.
                String ext = ".docx";
                if (newDoc.equals(EXTRA_NEW_DOCUMENT_WORD)) {
                    ext = ".docx";
                } else if (newDoc.equals(EXTRA_NEW_DOCUMENT_SLIDE)) {
                    ext = ".pptx";
                } else if (newDoc.equals(EXTRA_NEW_DOCUMENT_CELL)) {
                    ext = ".xlsx";
                }


                tempDirRoot = new File(getCacheDir(), history.getTempDirName());
                if (!tempDirRoot.exists()) {
                    tempDirRoot.mkdirs();
                }
                // 임시 파일에 대한 번호 생성
                currentTempNum = Util.findNextTempNumber(tempDirRoot, ext);

                return true;
            }
        }

        // opening activity from history
        String tempPath = intent.getStringExtra("tempDirName");
        String localUri = null;
        String ndriveUri = null;

        Uri uri = intent.getData();

        // If the named history is not found, control falls through to the bundle handling. The
        // data URI is not read in that case, because of the else-if.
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

        Bundle ndriveInfo = getAdditionalInfoBundle();
        if (ndriveInfo != null) {
            try {
                // The intent is rewritten to point at a local copy and stored with setIntent.
                // Later getIntent() calls and the "filepath" extra depend on this. Any runtime
                // failure here counts as an unresolvable path.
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
            ndriveUri = localUri;
        }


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
                return false;
            }

            history.setLocalUri(decodedLocalUri);

            if (ndriveInfo != null) {
                history.setAdditionalinfo(ndriveInfo);
            }
        }

        // Returning true without setting a history leaves rejection to onCreate's null-path check.
        return true;
    }

    //---------------
    private String getDocumentFilePath() {
        String localFilePath = null;

        if (history != null) {
            localFilePath = history.getLocalFilePath();
            // An empty path is turned into null, so callers only need to test for null.
            if (localFilePath.length() == 0) {
                localFilePath = null;
            }
        }

        return localFilePath;
    }


    private boolean isDocumentFilePathValid() {
        return getDocumentFilePath() == null ? false : true;
    }

}
