package com.quatenix.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;
import com.quatenix.office.cloud.NDrive;
import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.style.ParaStyle;
import com.quatenix.office.style.ShapeResToTypeMapper;
import com.quatenix.office.style.TextStyle;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ColorPicker;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.CustomSpinner;
import com.quatenix.office.utils.SlideLayoutAdapter;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Activity hosting the document surface, the style and function panels and the comment views. It
 * also handles results from image pickers, shape selection, auto save and the ndrive overwrite
 * save.
 */
public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {

    // ui
    private CustomSurfaceView   surface;
    private FrameLayout         viewMainLayout;
    private FontColorView       fontColorView;

    // native quatenix office
    private NativeQuatenixOffice   nativeQuatenixOffice;

    private String              tempSaveFilePath;

    private int                 documentType;

    // 공통 데이터
    private boolean                     bCommentView = false;

    // native에 설정하지 않고 java에서 관리하는 설정 데이터
    private boolean                     isReflow;
    private boolean                     syncBookmarkServer;

    private History                     history;
    private HistoryManager              historyManager;
    private BookmarkController          bookmarkController;
    private boolean                     deleteAutoSaveOnFinish;

    private GcsApi gcsApi;
    private File cameraImagePath;
    private File tempDirRoot;

    private SlideLayoutAdapter slideLayoutAdapter  = null;
    private Dialog slideLayoutDialog = null;

    private void updateFontStyleView(View fontStyleView, TextStyle info) {

        setChecked(fontStyleView, R.id.btn_bold, info.getBold());
        setChecked(fontStyleView, R.id.btn_italic, info.getItalic());
        // The code treats 17 as "off" for underline and strike. Any other value shows the button
        // checked, and styleClickHandler sends 0 when checked and 17 when unchecked.
        setChecked(fontStyleView, R.id.btn_underline, info.getUnderline() != 17);
        setChecked(fontStyleView, R.id.btn_strike, info.getStrike() != 17);

        // Forces the alpha byte to opaque so a color stored without alpha still shows, e.g.
        // 0x336699 becomes 0xFF336699.
        updateColor(fontStyleView, R.id.btn_font_color, info.hasColor(), info.getColor() | 0xFF000000);
        updateColor(fontStyleView, R.id.btn_background, info.hasBackgroundColor(), info.getBackgroundColor() | 0xFF000000);

        String fontSize = info.hasFontSize() ? Integer.toString(info.getFontSize()) : "";
        // The spinners are looked up on the activity, not inside fontStyleView. A missing size or
        // name selects the empty string.
        CustomSpinner fontSizeSpinner = (CustomSpinner) findViewById(R.id.btn_size);
        fontSizeSpinner.setCurrentSelected(fontSize);

        String fontName = info.hasFontName() ? info.getFontName() : "";
        CustomSpinner fontNameSpinner = (CustomSpinner) findViewById(R.id.btn_font);
        fontNameSpinner.setCurrentSelected(fontName);
    }

    /**
     * A missing view is ignored.
     */
    private void setChecked(View root, int id, boolean checked) {
        CompoundButton button = (CompoundButton)root.findViewById(id);
        if (button != null)
            button.setChecked(checked);
    }

    private void updateColor(View root, int id, boolean hasColor, int color) {
        ColorView color_btn = (ColorView)root.findViewById(id);
        if (color_btn != null) {
            if(hasColor)
                color_btn.setColor(color);
            else
                color_btn.resetColor();
        }
    }

    private void updateParaStyleView(View paraStyleView, ParaStyle info) {
        int id = 0;
        // The native align codes are 0 both, 1 left, 2 right, 3 center, matching changeParaAlign's
        // callers. Any other value clears the radio group.
        switch(info.getAlign()) {
            case 0: id = R.id.btn_both; break;
            case 1: id = R.id.btn_left; break;
            case 2: id = R.id.btn_right; break;
            case 3: id = R.id.btn_center; break;
            default: break;
        }

        if (id != 0) {
            setChecked(paraStyleView, id, true);
        } else {
            RadioGroup g = (RadioGroup)paraStyleView.findViewById(R.id.para_align_group);
            g.clearCheck();
        }
    }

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

        // Layout thumbnails go under tempDirRoot/slide_layout, created on first use.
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

                if (slideLayoutAdapter != null) {
                    int layoutId = slideLayoutAdapter.getLayoutId(index);
                    // Inserts a new slide at insertIndex using the clicked cell's layout id.
                    nativeQuatenixOffice.insertSlidePage(insertIndex, layoutId);
                }

                dialog.dismiss();
            }
        });

        // Clearing both fields on dismiss makes later height updates a no-op and stops item clicks
        // from using a stale adapter.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                slideLayoutAdapter = null;
                slideLayoutDialog = null;
            }
        });

        // The margin is applied before show so the first layout pass already uses it.
        updateSlideLayoutDialogHeight();

        dialog.show();
    }

    private void updateSlideLayoutDialogHeight() {
        // Only resized on non-phone screens. Any failure is swallowed and the layout stays as it
        // was.
        if(slideLayoutDialog != null && !Util.isPhoneSize(this)) {
            try {
                ViewGroup root = (ViewGroup) slideLayoutDialog.findViewById(R.id.select_slide_layout_container);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
                // Outside portrait, the top margin copies the container's current bottom margin.
                int marginTop = params.bottomMargin;

                int orientation = getResources().getConfiguration().orientation;

                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Point size = Util.getRealScreenSize(this);
                    int maxValue = Math.max(size.x, size.y);
                    // In portrait the top margin is one third of the longer real screen side, e.g.
                    // 1920x1200 gives 640.
                    marginTop = maxValue / 3;
                }

                params.topMargin = marginTop;

                root.setLayoutParams(params);
            } catch(Exception e) { }
        }
    }

    public void styleClickHandler(View view) {
        switch(view.getId()) {
            case R.id.btn_bold : {
                CompoundButton btn = (CompoundButton)findViewById(R.id.btn_bold);
                int style = btn.isChecked() ? 1: 0;
                // The first argument picks the attribute: 1 bold, 2 italic, 3 underline, 4 strike,
                // 5 font color, 6 background, 8 align, 11 depth.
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
            case R.id.btn_fontstyle_apply: {
                if (fontColorView != null) {
                    int targetId = fontColorView.getTargetId();
                    int selectedColor = fontColorView.getSelectedColor();
                }

                // This expects the style panel at child 0 and the color picker at child 1, the
                // layout displayColorSelectView leaves behind. Removing child 1 and showing child
                // 0 undoes it.
                viewMainLayout.removeViewAt(1);
                View layoutStyle = viewMainLayout.getChildAt(0);
                layoutStyle.setVisibility(View.VISIBLE);
                break;
            }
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

            case R.id.btn_decrease_depth : {
                Logger.d("btn_decrease_depth");
                // Depth is sent as a relative step of -1 or +1.
                nativeQuatenixOffice.changeSelectedStyle(11, -1, 1);
                break;
            }
            case R.id.btn_increase_depth : {
                Logger.d("btn_increase_depth");
                nativeQuatenixOffice.changeSelectedStyle(11, 1, 1);
                break;
            }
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

    public void funcClickHandler(View view) {
        switch(view.getId()) {
            case R.id.btn_func_cate : {
                NHNService.sendNClicks(414);

                // The input text is cleared before each list is rebuilt.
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

                // An empty recent list swaps the list for the empty view.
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
                int selectedColor = color;
                // This reads the fontColorView field when the callback fires, so it follows
                // whichever color view was created last, not always the one built in this call.
                int targetId = fontColorView.getTargetId();

                if(targetId == R.id.btn_background) {
                    nativeQuatenixOffice.changeSelectedStyle(6, selectedColor, 1);
                } else if (targetId == R.id.btn_font_color) {
                    nativeQuatenixOffice.changeSelectedStyle(5, selectedColor, 1);
                }

                ColorView colorView = (ColorView)findViewById(targetId);
                colorView.setColor(selectedColor);
            }

            @Override
            public void onClearColorSelected(ColorPicker colorPicker) {
                int targetId = fontColorView.getTargetId();

                if(targetId == R.id.btn_background) {
                    // Clearing sends 0 as the last argument, where every other style change sends
                    // 1; the color value is then ignored as 0.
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

    public void styleClose() {
        // Re-enables the keyboard and removes every overlay view from the main layout.
        surface.setEnableKeyboard(true);
        viewMainLayout.removeAllViews();
        CustomActionBarView actionBar = (CustomActionBarView)getSupportActionBar().getCustomView();
        // The action bar stays hidden while a slide show is running.
        if (!nativeQuatenixOffice.isSlideShowMode())
            actionBar.showActionBar();
    }

    private void changeParaAlign(int align) {
        // Does nothing when there is no paragraph style. The local ParaStyle is updated before the
        // native call so the panel reads the new align.
        ParaStyle s = surface.getParaStyle();
        if (s != null) {
            s.setAlign(true, align);
            nativeQuatenixOffice.changeSelectedStyle(8, align, 1);
        }
    }

    private void deleteTempSaveFile() {
        // Deletes the whole parent directory of the temp save file, not just the file. Nulling the
        // path makes a repeated call a no-op.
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
        // The GCS API gets the first chance at every result. When it consumes one, nothing below
        // runs.
        if(gcsApi != null && gcsApi.handleActivityResult(this, requestCode, resultCode, intent))
            return;

        // Request 103 is the result logged as the ndrive overwrite. A successful save clears
        // undo/redo and returns the action bar to normal mode.
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {

                nativeQuatenixOffice.clearUndoRedo();
                updateActionBarToNormalMode();
                Util.logIntent(intent,"ndrive overwrite");
                Uri uri = Util.getUriFromBundle(intent);
                if (uri != null) {

                    String currUriText = uri.toString();
                    // Same URI: only a toast and fresh additional info. A different URI makes the
                    // history entry for that URI the current one.
                    if (currUriText.equals(history.getUri())) {
                        String msg = getString(R.string.msg_save_filename);
                        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                        toast.show();
                        history.setAdditionalinfo(Util.getAdditionalInfo(intent));
                    }
                    else {
                        // Temp files and streams keep their current history and are not switched
                        // to the new URI.
                        if (!(history.isTempFile(this) || history.isStream(this))) {
                            // The old entry is written first so its state is not lost when the
                            // field is replaced below.
                            historyManager.updateHistory(history);//일단은 기존문서 업데이트

                            History newHistory = historyManager.getHistory(currUriText);//기존 도큐먼트 디비에서 로드
                            // The temp dir name is the current time in milliseconds as a string,
                            // giving the entry a fresh directory name.
                            newHistory.setTempDirName("" + System.currentTimeMillis());//현재 닫으려는 문서의 정보로 업데이트 시작
                            newHistory.setDateTime(System.currentTimeMillis());//업데이트 시간
                            newHistory.setAdditionalinfo(Util.getAdditionalInfo(intent));

                            history = newHistory;

                            historyManager.updateHistory(history);
                        }
                    }
                }
                // Bookmarks are sent only on these builds, and only when syncBookmarkServer is
                // false. A null list is sent as an empty array.
                if ((ConfigUtil.isNaverOrWorksOrNCS()) && !syncBookmarkServer && bookmarkController != null ) {
                    //save bookmarks
                    Vector<Integer> bookmarkList = bookmarkController.getList();
                    if (bookmarkList == null)
                        bookmarkList = new Vector<Integer>();
                    // The native bridge takes int[], so the Integer list is unboxed one element at
                    // a time.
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
                    startActivityForResult(i, 104);
                }
            }
        }
        else {
            // Every request code other than 103 acts only on RESULT_OK. Unknown codes fall through
            // the switch and are ignored.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 2: {
                        if (resultCode == RESULT_OK && cameraImagePath != null && cameraImagePath.exists() && cameraImagePath.isFile()) {
                            String path = cameraImagePath.getAbsolutePath();
                            int degree = GetExifOrientation(path);

                            surface.insertImage(path, degree);
                            Logger.d("Insert image : " + path);

                            // Clearing the path stops a later result for code 2 from inserting the
                            // same file again.
                            cameraImagePath = null;
                        }
                        break;
                    }
                    case 1: {
                        // A missing intent or URI ends in the catch block and shows the same error
                        // toast as an unresolved path.
                        try {
                            Uri uri = intent.getData();
                            String imgPath = getPath(uri);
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
                    case 102: { //save temp result
                        Util.logIntent(intent, "auto save result");
                        String tempDirPath = intent.getStringExtra("tempDirName");
                        if (tempDirPath != null) {
                            Logger.d("auto save path : %s", tempDirPath);
                            History autoSave = historyManager.getHistoryByTempPath(tempDirPath);
                            // If the auto save belongs to the open document, keep it.
                            // deleteTempSaveFile skips deleting while this flag is false, so the
                            // relaunched activity can still load it.
                            if (autoSave.getTempDirName().equals(history.getTempDirName()))
                                deleteAutoSaveOnFinish = false;

                            // The copy keeps every extra of the result, including tempDirName, and
                            // adds loadAutoSave. The new instance is started before this one
                            // finishes.
                            Intent i = new Intent(intent);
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
                    case 100: {
                        // A missing resId arrives as -1. Only the line icon resource sets the line
                        // flag.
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
     * Returns null for a null URI, or when the query finds no row. File URIs skip the MediaStore
     * query.
     */
    private String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            if (uri.getScheme().equals("file")) {
                path = uri.getPath();
            } else {
                String[] projection = { MediaStore.Images.Media.DATA };
                // managedQuery ties the cursor to this activity's lifecycle, so it is not closed
                // here.
                Cursor cursor = managedQuery(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                }
            }
        }

        return path;
    }

    public boolean isReflowMode() {
        return isReflow;
    }

    public void showCommentView(final ArrayList<Integer> indexList) {
        surface.hideKeyboard();

        // An empty list shows nothing.
        if (!indexList.isEmpty()) {
            // Runs 100 ms later, after the keyboard has been asked to hide. Any open comment view
            // is closed first, so only one is ever shown.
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
                        commentView.onCreate(MainActivity.this, viewMainLayout, nativeQuatenixOffice, indexList);

                        bCommentView = true;

                        // The sheet input area is hidden while a comment is shown;
                        // closeCommentView restores it for document type 3.
                        View sheetInput = findViewById(R.id.sheet_input_area);
                        sheetInput.setVisibility(View.GONE);
                    }
                }
            }, 100);
        }
    }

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

    public boolean closeCommentView() {
        // The flag is cleared even when no comment view exists. The method returns true only when
        // a view was removed.
        bCommentView = false;
        View comment = findViewById(R.id.comment_view);
        if (comment != null) {
            surface.onEvent();

            View focus = getCurrentFocus();
            if (focus != null) {
                int id = focus.getId();

                // The soft input is hidden only when the focused view's id is found inside the
                // comment view.
                View found = comment.findViewById(id);
                if( found != null ) {
                    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(found.getWindowToken(), 0);
                }
            }

            ViewGroup parent = (ViewGroup)comment.getParent();
            parent.removeView(comment);

            // spreadsheet document: restore the cell input area
            if (documentType == 3){
                View sheetInput = findViewById(R.id.sheet_input_area);
                sheetInput.setVisibility(View.VISIBLE);
            }

            return true;
        }
        return false;
    }

}
