package com.quatenix.office;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quatenix.office.appevent.CellFilterSelectedEvent;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.style.ParaStyle;
import com.quatenix.office.style.ShapeStyle;
import com.quatenix.office.style.TextStyle;
import com.quatenix.office.styleeditor.StyleEditorMainFragment;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.KeyboardStatusTracker;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {
    private NavigationListAdapter navigationListAdapter;

    private KeyboardStatusTracker keyboardStatus;

    private CustomSurfaceView surface;
    private NativeQuatenixOffice nativeQuatenixOffice;

    private int selectedCellRow;
    private int selectedCellCol;
    private SparseIntArray pageLayoutStatus;
    private int documentType;
    private SheetBarView sheetbarView;

    private boolean ignoreViewModeMessageOneTime = false;
    private List<File> deleteOnDestoryFiles;

    private ProgressDialog progressDialog;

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

    private void updatePrevInputCellData() {
        ViewGroup inputArea = (ViewGroup)findViewById(R.id.sheet_input_area);
        EditText input = (EditText)inputArea.findViewById(R.id.sheet_input_text);

        // A negative row or column means no cell is selected; changeSheetView sets both to -1.
        if( selectedCellRow < 0 || selectedCellCol < 0 ) {
            return;
        }

        String currText = input.getText().toString();
        if( inputArea.getVisibility() != View.VISIBLE ||
                input.getVisibility() != View.VISIBLE ) {
            return;
        }
        // Commits the typed text without moving the selection, unlike updateSelectedCellData,
        // which passes true.
        changeCellText(selectedCellRow, selectedCellCol, currText, false);
    }

    private void changeCellText(int row, int col, String text, boolean updateSelectedCell) {
        nativeQuatenixOffice.changeCellText(row, col, text, updateSelectedCell);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActionBar bar = getSupportActionBar();
        CustomActionBarView actionbar;
        if (bar != null) {
            // The custom view may be absent, so it is checked before forwarding the new
            // configuration.
            actionbar = (CustomActionBarView) bar.getCustomView();
            if (actionbar != null)
                actionbar.configurationChanged(newConfig);
        }
        hideFastScrollAndPageInfo();

        if (navigationListAdapter != null) {
            navigationListAdapter.resizeEditorAreaIfNeeded();
        }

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
        // Only one dialog instance is kept. It is created on first use and reused while not null,
        // and a call while it is showing does nothing.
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
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // Cancelling aborts the native document open and closes the activity, because the
                // dialog guards document loading.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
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
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared after dismissal, so the next show creates a fresh dialog.
            progressDialog = null;
        }
    }

    public boolean isWritePasswordUnlocked() {
        return nativeQuatenixOffice.isWritePasswordUnlocked();
    }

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

    public void changeSheetView(int index) {
        // Resets the selection so text typed before the switch is not written into the new sheet.
        selectedCellCol = -1;
        selectedCellRow = -1;

        if (sheetbarView != null) {
            sheetbarView.changeSelectedSheet(index);
        }
    }

    /**
     * Builds and shows the filter popup for the cell in the event. All native calls use that
     * event's sheet, row and column.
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
        // A positive state checks the ascending button and a negative one checks descending. Zero
        // leaves both unchecked, so no sort is applied on close unless the user picks one.
        int ord = nativeQuatenixOffice.getFilterSortState(sheet, row, col);
        if( ord > 0 ) {
            btn = (RadioButton)cellFilterView.findViewById(R.id.btn_filter_increase);
        } else if( ord < 0 ) {
            btn = (RadioButton)cellFilterView.findViewById(R.id.btn_filter_decrease);
        }
        if( btn != null ) {
            btn.setChecked(true);
        }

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

        final PopupWindow cellFilterPopup = new PopupWindow(cellFilterView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cellFilterPopup.setFocusable(true);
        cellFilterPopup.setTouchable(true);
        cellFilterPopup.setOutsideTouchable(true);
        // The content view must take focus in touch mode, or the back-key listener never receives
        // key events.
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
        final String[] notFilteredList = nativeQuatenixOffice.getNotFilteredList(sheet, row, col);

        int count,idx;
        count = filteredList.length + notFilteredList.length;
        final String[] elementList = new String[count];
        final boolean[] checkedItems = new boolean[count];

        ArrayList<Integer> seletedItems = new ArrayList<Integer>();

        idx = 0;
        // Filtered values start unchecked and non-filtered values start checked, so the boxes show
        // what is currently visible. The array is filtered first, then non-filtered, until the
        // sort below reorders it.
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
        // Each pass swaps a name together with its check state, so elementList and checkedItems
        // stay index-aligned. compareTo orders by UTF-16 code units, so case and accents affect
        // order. The filtered list shows this order, not the native one.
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
        for (idx=0;idx<elementList.length;idx++) {
            View entryView = inflater.inflate(R.layout.cell_filter_entry, null);

            TextView text = (TextView)entryView.findViewById(R.id.cell_filter_entry_name);
            text.setText(elementList[idx]);

            CheckBox checkBox = (CheckBox)entryView.findViewById(R.id.cell_filter_entry_check);
            checkBox.setChecked(checkedItems[idx]);
            // The tag is the index after sorting, so the click listener writes back to the slot
            // that matches this row's name.
            checkBox.setTag(idx);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    int idx = (Integer)v.getTag();
                    checkedItems[idx] = cb.isChecked();
                    NHNService.sendNClicks(424);
                }
            });

            filterEntryList.addView(entryView);
        }

        // Zero specs are MeasureSpec.UNSPECIFIED, which yields the popup's natural size before it
        // is shown, for the position check below.
        cellFilterView.measure(0,0);
        int viewWidth = cellFilterView.getMeasuredWidth();
        int viewHeight = cellFilterView.getMeasuredHeight();

        int x,y;
        View editor = findViewById(R.id.custom_view);
        // Places the popup left of the cell, with its right edge 20px past the cell's left. For
        // example, left 500, width 300 and bottom 400 give x = 220 and y = 550.
        x = ev.getLeft() - viewWidth + 20;
        y = ev.getBottom() + 10 + 140;
        // Only overflow past the editor's right or bottom edge is checked. In that case the popup
        // is centred on the root view instead.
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

        cellFilterView.findViewById(R.id.btn_filter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NHNService.sendNClicks(426);
                boolean bDismiss = true;
                // At least one value must stay checked. If none is, the popup stays open and a
                // warning appears instead of applying the filter.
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
                    int id = sort.getCheckedRadioButtonId();
                    if( id == R.id.btn_filter_increase) {
                        // The sort runs before resetFilter. If neither radio button is checked, no
                        // sort call is made.
                        nativeQuatenixOffice.filterSort(sheet, row, col, true);
                    } else if( id == R.id.btn_filter_decrease) {
                        nativeQuatenixOffice.filterSort(sheet, row, col, false);
                    }

                    // Passes the sorted names and their final check states, so both arrays must
                    // still be index-aligned here.
                    nativeQuatenixOffice.resetFilter(elementList, checkedItems, sheet, row, col);
                    cellFilterPopup.dismiss();
                }
            }
        });
    }

    private void pageLayoutAdded(int beginIndex, int length) {
        // Covers indices beginIndex to beginIndex + length - 1, and a length of 0 changes nothing.
        // Only absent entries, which read as 0, are set to 1, so any other stored state is kept.
        int endIndex = beginIndex + length;
        for (int i=beginIndex;i < endIndex;i++) {
            int curr = pageLayoutStatus.get(i, 0);

            if (curr == 0) {
                // layout not created yet.;
                pageLayoutStatus.put(i, 1);
            }
        }

        WordThumbnailView wordThumbnailView = getWordThumbnailView();
        if (wordThumbnailView != null) {
            wordThumbnailView.pageLayoutAdded();
        }
    }

    private void pageLayoutRemoved(int beginIndex, int length) {
        int endIndex = beginIndex + length;
        for (int i = beginIndex; i < endIndex; i++) {
            // Deleting the keys makes these pages read as 0, that is not created, again.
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
     * The list is created on first use. Duplicate files are added again.
     */
    public void addDeleteOnDestoryFile(File file) {
        if (deleteOnDestoryFiles == null) {
            deleteOnDestoryFiles = new ArrayList<File>();
        }

        deleteOnDestoryFiles.add(file);
    }

    private void displayReflowFullscreenInfo(boolean currReflow) {
        if (!Util.isPhoneSize(this) || ConfigUtil.isQuatenixAll()) {
            return;
        }

        if (findViewById(R.id.word_thumbnail) != null) {
            return;
        }

        // The flag suppresses exactly one message and is then cleared.
        if (ignoreViewModeMessageOneTime) {
            ignoreViewModeMessageOneTime = false;
            return;
        }

        final String key;
        if (currReflow) {
            key = "reflow_message_displayed";
        } else {
            key = "fullscreen_message_displayed";
        }
        final SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        boolean alreadyViewed = pref.getBoolean(key, false);
        // The message shows on each call until the close button stores the flag. Tapping the
        // surrounding container dismisses it without saving, so it will appear again.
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
            // Horizontal centre of the fourth action bar item from the right edge. For example,
            // item 48, padding 8 and container 200 give 144 + 8 + 24 = 176, so the right margin is
            // 176 - 100 = 76.
            int menuHorizontalPos = itemWidth * 3 + paddingRight + itemWidth / 2;
            int containerWidth =
                    getResources().getDimensionPixelOffset(R.dimen.reflow_fullscreen_container_width);
            int marginRight = menuHorizontalPos - (containerWidth / 2);
            // Pushes the container below the action bar, plus 10px.
            int marginTop = getSupportActionBar().getHeight();

            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) container.getLayoutParams();
            lp.rightMargin = marginRight;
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
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean(key, true);
                            editor.commit();

                            dialog.dismiss();
                        }
                    });

            try {
                // A failure to show is ignored and nothing is saved, so the message is offered
                // again next time.
                dialog.show();
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    public NativeQuatenixOffice getNativeQuatenixOffice() {
        return nativeQuatenixOffice;
    }

    public void requestTextStyle() {
        TextStyle textStyle = new TextStyle();
        nativeQuatenixOffice.getStyle(textStyle);

        // Text styles are valid only with a caret or text selection. Otherwise the editor receives
        // the style marked invalid.
        textStyle.setValid(nativeQuatenixOffice.hasCarret()
                || nativeQuatenixOffice.hasTextSelection());

        StyleEditorMainFragment fragment = getStyleEditor();
        if (fragment != null) {
            fragment.updateState(textStyle);
        }
    }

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

    public void requestShapeStyle() {
        ShapeStyle shapeStyle = new ShapeStyle();
        nativeQuatenixOffice.getStyle(shapeStyle);

        // Shape styles depend only on a shape selection, not on the caret.
        shapeStyle.setValid(nativeQuatenixOffice.hasShapeSelection());

        StyleEditorMainFragment fragment = getStyleEditor();
        if (fragment != null) {
            fragment.updateState(shapeStyle);
        }
    }

    public void requestStyleData() {
        // Style edit mode is only entered when there is no caret, text selection or shape
        // selection to apply styles to.
        if (!nativeQuatenixOffice.hasCarret()
                && !nativeQuatenixOffice.hasTextSelection()
                && !nativeQuatenixOffice.hasShapeSelection()) {
            nativeQuatenixOffice.beginEditSyleMode();
        }
    }

    public void updateStyle(int flag1, int flag2, int value) {
        nativeQuatenixOffice.changeSelectedStyle(flag1, flag2, value);
    }

    public void updateFontName(String fontName) {
        nativeQuatenixOffice.changeSelectedFontName(fontName);
    }

    private boolean isStyleEditorVisible() {
        return getStyleEditor() != null;
    }

    public void showShapeStyleEditor() {
        showStyleEditor(true, true);
    }

    public void showTextStyleEditor() {
        showStyleEditor(false, false);
    }

    public void showTableStyleEditor() {
        showStyleEditor(false, true);
    }

    private void showStyleEditor(boolean preferShapeStyle,
                                 boolean preferVerticalAlignStyle) {
        // Does nothing if the editor fragment is already attached. A locked document asks for the
        // write password instead of opening the editor.
        if (isStyleEditorVisible() == false) {
            if (!isWritePasswordUnlocked()) {
                showWritePasswordInput(false);
            } else {
                if (sheetbarView != null) {
                    // Commits pending cell input before the overlay is hidden, so typed text is
                    // not lost.
                    final View sheetInput = findViewById(R.id.sheet_input_text);
                    String text = ((EditText) sheetInput).getText()
                            .toString();

                    if (selectedCellRow >= 0 && selectedCellCol >= 0) {
                        changeCellText(selectedCellRow, selectedCellCol, text, false);
                    }

                    sheetbarView.hideCellInputOverlay();
                }

                surface.hideKeyboard();

                StyleEditorMainFragment fragment = new StyleEditorMainFragment();

                Bundle arguments = new Bundle();
                arguments.putBoolean("showShapeFirst", preferShapeStyle);
                arguments.putBoolean("showVerticalAlign", preferVerticalAlignStyle);
                // cell style applies to a spreadsheet with nothing selected inside a cell
                arguments.putBoolean("IS_CELL", (documentType == 3
                        && !nativeQuatenixOffice.hasCarret()
                        && !nativeQuatenixOffice.hasTextSelection() && !nativeQuatenixOffice
                        .hasShapeSelection()));
                arguments.putStringArray("fontNames",
                        nativeQuatenixOffice.getUsableFontList());
                fragment.setArguments(arguments);

                boolean isPhone = Util.isPhoneSize(this);
                int outAnimation = isPhone ? R.anim.slide_up : R.anim.slide_left;

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(outAnimation, 0)
                        .add(R.id.style_editor_placeholder, fragment,
                                "STYLE_EDITOR_TAG")
                        .commitAllowingStateLoss();

                // Runs the add now so getStyleEditor and isStyleEditorVisible see the fragment
                // immediately.
                getSupportFragmentManager().executePendingTransactions();

                CustomActionBarView actionbar = (CustomActionBarView) getSupportActionBar()
                        .getCustomView();
                // Slide show stays disabled while the editor is open and is enabled again in
                // hideStyleEditor.
                actionbar.setEnableMenuItem(R.id.menu_slide_show, false);

                if (isPhone) {
                    actionbar.hideActionBar();
                }
            }
        }
    }

    public void hideStyleEditor() {
        if (isStyleEditorVisible()) {
            boolean isPhone = Util.isPhoneSize(this);
            int outAnimation = isPhone ? R.anim.slide_down : R.anim.slide_right;

            StyleEditorMainFragment editor = getStyleEditor();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(0, outAnimation)
                    .remove(editor).commitAllowingStateLoss();
            // Runs the removal now so isStyleEditorVisible reports false right away.
            getSupportFragmentManager().executePendingTransactions();

            if (nativeQuatenixOffice.getDocumentType() == 3) {
                nativeQuatenixOffice.endEditSyleMode();
            }

            CustomActionBarView actionbar = (CustomActionBarView) getSupportActionBar()
                    .getCustomView();
            actionbar.setEnableMenuItem(R.id.menu_slide_show, true);

            if (isPhone) {
                actionbar.showActionBar();
            }
        }
    }

    public StyleEditorMainFragment getStyleEditor() {
        StyleEditorMainFragment fragment = (StyleEditorMainFragment) getSupportFragmentManager()
                .findFragmentByTag("STYLE_EDITOR_TAG");
        return fragment;
    }

    public void beginEditStyleMode() {
        nativeQuatenixOffice.beginEditSyleMode();

        // disable slide navigation layer
        hideSlideNavigation();
        // Slide navigation stays disabled until endEditStyleMode enables it again.
        setEnableSlideNavigation(false);
    }

    public void endEditStyleMode() {
        setEnableSlideNavigation(true);
        nativeQuatenixOffice.endEditSyleMode();

        // The keyboard comes back only for a bare caret. A text selection keeps it hidden.
        if (nativeQuatenixOffice.hasCarret()
                && !nativeQuatenixOffice.hasTextSelection()) {
            surface.showKeyboard();
        }
    }

    public void setEnableEditorSingleTap(boolean enable) {
        CustomSurfaceView editorView = (CustomSurfaceView) findViewById(R.id.custom_view);
        if (editorView != null) {
            editorView.setEnableSingleTap(enable);
        }
    }

    /**
     * Returns 0 for an unreadable file, a missing tag, or any orientation other than the three
     * plain rotations, such as mirrored ones.
     */
    public static int GetExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (Exception e) {
            Logger.d("cannot read exif");
        }

        if (exif != null) {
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
