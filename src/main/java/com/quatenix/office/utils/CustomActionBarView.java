/*
 * A LinearLayout used as the document action bar. On attach it routes clicks of its direct button
 * children to doClick. doClick opens the overflow or insert popup itself and forwards every other
 * button to the ActionItemListener. setMode turns a mode constant into document type, edit and
 * reflow state, then shows only the buttons allowed for that state. The popups are built on first
 * use and reused. They read the shared mode, documentType, isEdit, isReflow and title fields, so
 * setMode and setTitle should run before a menu opens.
 */
package com.quatenix.office.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenix.office.CustomSurfaceView;
import com.quatenix.office.Logger;
import com.quatenix.office.MainActivity;
import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;
import com.quatenix.office.nhn.NHNService;

public class CustomActionBarView extends LinearLayout {
    /**
     * Modes passed to setMode. getDocumentType maps word, slide, cell and none modes to a document
     * type. Input text, text style, shape selection, shape style and table selection map to none,
     * so the previous document type stays.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_WORD = 1;
    public static final int MODE_WORD_REFLOW = 2;
    public static final int MODE_WORD_THUMBNAIL = 3;
    public static final int MODE_SLIDE = 4;
    public static final int MODE_CELL = 5;
    public static final int MODE_INPUT_TEXT = 6;
    public static final int MODE_EDIT_TEXT_STYLE = 7;
    public static final int MODE_SHAPE_SELECTION = 8;
    public static final int MODE_EDIT_SHAPE_STYLE = 9;
    public static final int MODE_CELL_ROW_COLUMN_SELECTION = 10; // row/column 선택
    public static final int MODE_CELL_SELECTION = 11; // 셀 선택
    public static final int MODE_TABLE_SELECTION = 12; // 테이블 선택
    public static final int MODE_TEXT = 13; // 텍스트

    private int mode;

    /**
     * Both popups are built on first open and reused. configurationChanged hides them.
     */
    private CustomPopupMenu popupMenu;
    private CustomPopupMenu insertMenu; // 삽입 메뉴

    /**
     * The overflow popup takes this listener when it is first built, so a later setListener does
     * not reach it. The insert popup's wrapper reads this field on every click, so that one does
     * see later changes.
     */
    private ActionItemListener listener;

    /**
     * Used both as the displayed text and for the file-extension checks in setMode and
     * prepareInsertMenu.
     */
    private String title; // 제목
    private int documentType;
    private boolean isPhoneSize; // Phone Size 여부
    private boolean isReflow; // 리플로우 모드 여부 - 워드 전용
    private boolean isEdit; // 수정 모드 여부

    public CustomActionBarView(Context context) {
        super(context);
    }

    public CustomActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CustomActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 버튼 클릭 리스너를 설정합니다.
     * 
     * @param listener
     *            리스너
     */
    public void setListener(ActionItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init runs on every attach, so detaching and re-attaching resets mode, document type,
        // reflow and edit state to their defaults.
        init();
    }

    /**
     * 이벤트 초기화 작업을 진행합니다.
     */
    private void init() {
        isPhoneSize = Util.isPhoneSize(getContext());

        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(v);
            }
        };

        // Only direct children are wired, so a button nested inside a child layout gets no click
        // handling here.
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);

            if (child instanceof ImageButton || child instanceof Button) {
                child.setOnClickListener(clickListener);
            }
        }

        mode = MODE_NONE;
        documentType = NativeQuatenixOffice.DOCUMENT_TYPE_UNKNOWN;
        isReflow = false;
        isEdit = false;
    }

    /**
     * 버튼 클릭 처리 이벤트를 정의합니다.
     * 
     * @param view
     *            클릭 된 뷰
     */
    private void doClick(View view) {        
        if (view.getId() == R.id.menu_overflow) {
            NHNService.sendNClicks(documentType, 20, 145, 285);
            // 확장 메뉴를 엽니다.
            showOverflowMenu();
        } else if (view.getId() == R.id.menu_insert) {
            NHNService.sendNClicks(documentType, 19, 144, 284);

            // Stays false unless the host is a MainActivity, so other hosts always reach the
            // reflow or insert branches.
            boolean readOnly = false;
            Activity activity = Util.getActivity(getContext());
            if (activity instanceof MainActivity) {
                MainActivity main = (MainActivity) activity;
                readOnly = main.isReadOnly();
            }

            if (readOnly) {
                Util.showReadOnlyWindow(Util.getActivity(getContext()));
            } else if (isReflow) {
                // 리플로우 모드에서는 삽입 전에 리플로우 해제 여부를 확인합니다.
                ConfirmPopupWindow2 win = new ConfirmPopupWindow2(Util.getActivity(getContext()));

                DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                
                // Apply turns reflow off and closes the popup. The insert menu is not opened
                // afterwards, so the user taps insert again. The cast assumes the host is a
                // MainActivity.
                DialogInterface.OnClickListener apply = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity activity = (MainActivity) Util.getActivity(getContext());
                        activity.reflowViewToggle();
                        dialog.dismiss();
                    }
                };

                win.setOnClickListener(apply, cancel);
                win.setTitle(R.string.information);

                // The message goes in as a custom view through setView rather than through the
                // popup's own setMessage layout.
                View messageView = LayoutInflater.from(getContext()).inflate(R.layout.confirm_message, null);
                win.setView(messageView);
                TextView message = messageView.findViewById(R.id.confirm_message);
                message.setText(R.string.change_reflow_toggle);

                win.show();
            } else {
                showInsertMenu();
            }
        } else if (listener != null) {
            int viewId = view.getId();
            listener.onItemClicked(viewId, view);
        }
    }

    /**
     * 확장 버튼 이벤트 처리를 진행합니다.
     */
    public void showOverflowMenu() {
        // Nothing opens while the support action bar is hidden.
        if (!isActionbarVisible()) {
            return;
        }

        if (popupMenu == null) {
            View view = findViewById(R.id.menu_overflow);
            popupMenu = new CustomPopupMenu(getContext(), view, R.attr.listPopupWindowStyle, R.menu.menu_editor);
            popupMenu.setListener(listener);
            popupMenu.setBackgroundRes(R.drawable.bg_overflow_menu);
        }

        // Opening the overflow menu also closes the keyboard when the host is a MainActivity.
        if (!popupMenu.isShowing()) {
            popupMenu.show();
            Activity activity = Util.getActivity(getContext());
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).tryCloseKeyboard();
            }
        }
    }

    private boolean isActionbarVisible() {
        // Requires the host to be an AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) Util.getActivity(getContext())).getSupportActionBar();
        return actionBar.isShowing();
    }

    /**
     * 삽입 메뉴 버튼 이벤트 처리를 진행합니다.
     */
    public void showInsertMenu() {
        if (!isActionbarVisible()) {
            return;
        }

        Activity currentActivity = Util.getActivity(getContext());
        if (currentActivity instanceof MainActivity) {
            MainActivity activity = (MainActivity) currentActivity;

            // When the write password is still locked, the password prompt is shown instead and
            // the menu stays closed.
            if (activity.isWritePasswordUnlocked() == false) {
                activity.showWritePasswordInput(false);
                return;
            }

            activity.hideSlideNavigation();
        }

        if (insertMenu == null) {
            View view = findViewById(R.id.menu_insert);
            insertMenu = new CustomPopupMenu(getContext(), view, R.attr.listPopupWindowStyle, R.menu.menu_insert);

            // The wrapper re-prepares the items each time the menu is prepared. It forwards clicks
            // to whatever listener is current at that moment.
            ActionItemListener insertListener = new ActionItemListener() {
                @Override
                public void onPreparePopupMenu(Menu menu) {
                    prepareInsertMenu(menu);
                }

                @Override
                public void onItemClicked(int itemId, Object item) {
                    if (listener != null) {
                        listener.onItemClicked(itemId, item);
                    }
                }
            };

            insertMenu.setListener(insertListener);
            insertMenu.setBackgroundRes(R.drawable.bg_overflow_menu);
        }

        if (!insertMenu.isShowing()) {
            Activity activity = Util.getActivity(getContext());
            if (activity != null) {
                // Expects the host activity to contain a CustomSurfaceView with id custom_view.
                CustomSurfaceView view = activity.findViewById(R.id.custom_view);
                view.hideKeyboard();
            }

            insertMenu.show();
        }
    }

    /**
     * 삽입 메뉴가 수행되기 전 현재 문서 타입에 따라 액션 메뉴의 활성/비활성화를 처리합니다.
     * 
     * @param menu
     *            메뉴
     */
    private void prepareInsertMenu(Menu menu) {
        // The order matters: the enable pass runs first, then visibility by document type, then by
        // extension. The later steps only hide items, never re-show them. For example, "a.nxls" in
        // a cell document hides textbox and slide (not a slide document) and then shape.
        int size = menu.size();
        // 리플로우 모드에서는 모든 삽입 메뉴를 비활성화합니다.
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            item.setEnabled(!isReflow);
        }

        // Textbox and slide items are visible only for slide documents.
        boolean visible = (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE);
        menu.findItem(R.id.menu_insert_textbox).setVisible(visible);
        menu.findItem(R.id.menu_insert_slide).setVisible(visible);

        String ext = Util.getFileExtention(title);
        boolean isNdoc = "ndoc".equals(ext);
        boolean isNppt = "nppt".equals(ext);
        boolean isNxls = "nxls".equals(ext);

        if (isNdoc) {
            menu.findItem(R.id.menu_insert_shape).setVisible(false);
            menu.findItem(R.id.menu_insert_textbox).setVisible(false);
            menu.findItem(R.id.menu_insert_memo).setVisible(false);
        }

        if (isNppt) {
            menu.findItem(R.id.menu_insert_memo).setVisible(false);
        }

        if (isNxls) {
            menu.findItem(R.id.menu_insert_shape).setVisible(false);
            menu.findItem(R.id.menu_insert_textbox).setVisible(false);
        }

        // 스타일 편집기를 닫습니다.
        Activity activity = Util.getActivity(getContext());
        // Preparing the menu closes the style editor each time, as a side effect.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideStyleEditor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();   
    }

    /**
     * 현재 액션바 모드를 설정합니다.
     * 
     * @param mode
     *            모드
     */
    public void setMode(int mode) {
        // State is updated first so every branch below sees the new mode, document type, edit and
        // reflow flags.
        updateState(mode);

        // Seven slots cover the most any branch adds: two for undo and redo plus four for a word
        // or slide document.
        int[] idList = { -1, -1, -1, -1, -1, -1, -1 };
        int length = 0;

        // Undo and redo show in edit state, except in the word thumbnail mode.
        if (isEdit && this.mode != MODE_WORD_THUMBNAIL) {
            idList[length++] = R.id.menu_undo;
            idList[length++] = R.id.menu_redo;
        }

        switch (documentType) {
        case NativeQuatenixOffice.DOCUMENT_TYPE_UNKNOWN:
            // With an unknown document type, only a configuration flag decides whether the
            // overflow button appears.
            if (ConfigUtil.isQuatenixAll()) {
                // QuatenixAll 의 경우 확장 메뉴 버튼을 표시합니다.
                idList[length++] = R.id.menu_overflow;
            }
            break;
        case NativeQuatenixOffice.DOCUMENT_TYPE_WORD:
            if (this.mode != MODE_WORD_THUMBNAIL) {
                idList[length++] = R.id.menu_overflow;

                // A title ending in ".txt" leaves only the overflow button, plus undo and redo
                // when editing. For example, "notes.txt" outside edit state shows only overflow.
                if (title == null || !title.endsWith(".txt")) {
                    // text 파일인 경우 reflow mode 를 표시하지 않습니다.
                    idList[length++] = isReflow ? R.id.menu_fullscreen : R.id.menu_reflow;
                    idList[length++] = R.id.menu_insert;

                    // 네이버앱인 경우 수정 모드가 아니면 공유하기 버튼을 표시합니다.
                    if (!isEdit && ConfigUtil.isNaver()) {
                        idList[length++] = R.id.menu_share;
                    } else {
                        idList[length++] = R.id.menu_style;
                    }
                }
            }
            break;
        case NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE:
            idList[length++] = R.id.menu_overflow;
            idList[length++] = R.id.menu_slide_show;
            // 네이버앱인 경우 수정 모드가 아니면 공유하기 버튼을 표시합니다.
            if (!isEdit && ConfigUtil.isNaver()) {
                idList[length++] = R.id.menu_share;
            } else {
                idList[length++] = R.id.menu_style;
            }
            idList[length++] = R.id.menu_insert;
            break;
        case NativeQuatenixOffice.DOCUMENT_TYPE_CELL:
            idList[length++] = R.id.menu_overflow;
            // 네이버앱인 경우 수정 모드가 아니면 공유하기 버튼을 표시합니다.
            if (!isEdit && ConfigUtil.isNaver()) {
                idList[length++] = R.id.menu_share;
            } else {
                idList[length++] = R.id.menu_style;
            }
            idList[length++] = R.id.menu_insert;
            break;
        }

        // Every direct child except back and title is hidden unless its id was collected above. A
        // document type with no case here therefore keeps only undo and redo.
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);

            if (child.getId() == R.id.menu_back) {
                continue;
            }

            if (child.getId() == R.id.doc_title) {
                continue;
            }

            child.setVisibility(containsId(child, idList) ? View.VISIBLE : View.GONE);
        }

        ImageButton menuback = (ImageButton) findViewById(R.id.menu_back);
        View undoButton = findViewById(R.id.menu_undo);
        // Visible undo means edit state. The title is then blanked and the back button shows the
        // confirm icon. Otherwise the stored title and the previous icon return.
        if (undoButton.getVisibility() == View.VISIBLE) {
            hideTitle();
            menuback.setImageResource(R.drawable.actionbar_confirm_icon);
        } else {
            showTitle();
            menuback.setImageResource(R.drawable.actionbar_previous_icon);
        }

        if (!isPhoneSize) {
            // 태블렛인 경우 항상 풀스크린 버튼은 표시하지 않습니다. setMode() 를 호출하는 경우
            // 항상 버튼을 표시하기 때문에 이를 숨기기 위해 다시 한번 처리합니다.
            findViewById(R.id.menu_fullscreen).setVisibility(GONE);
            // 태블렛은 리플로우 버튼도 표시하지 않습니다.
            findViewById(R.id.menu_reflow).setVisibility(GONE);
        }
    }
    
    private void updateState(int newMode) {
        mode = newMode;

        // A negative result keeps the previous document type. For example, MODE_INPUT_TEXT after
        // MODE_SLIDE stays a slide document.
        int docType = getDocumentType(newMode);
        if (docType >= 0) {
            documentType = docType;
        }

        isEdit = getIsEditMode(newMode);

        // Only MODE_WORD and MODE_WORD_REFLOW change isReflow. Going from MODE_WORD_REFLOW to
        // MODE_INPUT_TEXT therefore keeps it true.
        if (newMode == MODE_WORD_REFLOW) {
            isReflow = true;
        } else if (newMode == MODE_WORD) {
            isReflow = false;
        }
    }

    private int getDocumentType(int mode) {
        int type;

        if (mode == MODE_WORD || mode == MODE_WORD_THUMBNAIL || mode == MODE_WORD_REFLOW || mode == MODE_TEXT) {
            type = NativeQuatenixOffice.DOCUMENT_TYPE_WORD;
        } else if (mode == MODE_SLIDE) {
            type = NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE;
        } else if (mode == MODE_CELL || mode == MODE_CELL_SELECTION || mode == MODE_CELL_ROW_COLUMN_SELECTION) {
            type = NativeQuatenixOffice.DOCUMENT_TYPE_CELL;
        } else if (mode == MODE_NONE) {
            type = NativeQuatenixOffice.DOCUMENT_TYPE_UNKNOWN;
        } else {
            // Any negative value here tells updateState to keep the previous type.
            type = -100;
        }

        return type;
    }

    private boolean getIsEditMode(int mode) {
        Activity ctx = Util.getActivity(getContext());
        // Unsaved changes alone also count as edit state. So MODE_WORD with pending edits still
        // shows undo and redo. This requires MainActivity to return a non-null
        // NativeQuatenixOffice.
        boolean unsaved = false;
        if (ctx instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) ctx;
            NativeQuatenixOffice nativeQuatenixOffice = mainActivity.getNativeQuatenixOffice();
            unsaved = nativeQuatenixOffice.hasUnSavedChanges();
        }

        boolean result = (mode == MODE_INPUT_TEXT || mode == MODE_EDIT_TEXT_STYLE || mode == MODE_EDIT_SHAPE_STYLE
                         || mode == MODE_SHAPE_SELECTION || mode == MODE_EDIT_SHAPE_STYLE
                         || mode == MODE_CELL_ROW_COLUMN_SELECTION || mode == MODE_CELL_SELECTION || mode == MODE_TABLE_SELECTION
                         || unsaved);

        return result;
    }

    /**
     * 대상 view 가 id 에 포함되어있는지 여부를 확인합니다.
     * 
     * @param view
     *            대상 view
     * @param ids
     *            id 목록
     * @return 포함되어있는 경우 true 그렇지 않은 경우 false
     */
    private boolean containsId(View view, int[] ids) {
        boolean result = false;

        if (ids != null) {
            final int currId = view.getId();
            for (int id : ids) {
                if (id == currId) {
                    return true;
                }
            }
        }

        return result;
    }
    
    public int getMode() {
        return mode;
    }

    /**
     * 클립보드와 Undo/Redo 의 현재 상태를 설정합니다.
     * 
     * @param hasUndo
     *            Undo 가능 여부
     * @param hasRedo
     *            Redo 가능 여부
     * @param hasCopied
     *            클립보드 사용 가능 여부
     */
    public void updateUndoRedoPasteStatus(boolean hasUndo, boolean hasRedo, boolean hasCopied) {
        // The paste button's enabled flag doubles as the clipboard state that hasCopied reads
        // back.
        setHasUndo(hasUndo);
        setHasRedo(hasRedo);

        Logger.d("has copied : %b", hasCopied);
        setHasCopied(hasCopied);
    }

    private void setHasUndo(boolean hasUndo) {
        findViewById(R.id.menu_undo).setEnabled(hasUndo);
    }

    private void setHasRedo(boolean hasRedo) {
        findViewById(R.id.menu_redo).setEnabled(hasRedo);
    }

    private void setHasCopied(boolean hasCopied) {
        findViewById(R.id.menu_paste).setEnabled(hasCopied);
    }

    /**
     * 클립보드 사용 가능 여부를 반환합니다.
     * 
     * @return 클립보드 사용 가능 여부
     */
    public boolean hasCopied() {
        // Returns the last hasCopied value set through updateUndoRedoPasteStatus, or whatever else
        // enabled or disabled menu_paste.
        return findViewById(R.id.menu_paste).isEnabled();
    }

    /**
     * 타이틀을 설정합니다.
     * 
     * @param title
     *            타이틀
     */
    public void setTitle(String title) {
        this.title = title;
        // The title is displayed at once, even in edit state. The next setMode call blanks it
        // again if undo is visible.
        showTitle();
    }

    /**
     * 타이틀을 표시합니다.
     */
    public void showTitle() {
        TextView titleView = findViewById(R.id.doc_title);
        titleView.setText(title);
    }

    /**
     * 타이틀을 숨깁니다.
     */
    public void hideTitle() {
        TextView titleView = findViewById(R.id.doc_title);
        // Only the text is blanked. The stored title is kept, so showTitle restores it.
        titleView.setText("");
    }

    /**
     * 기기 회전 발생 시 팝업메뉴를 닫아야 함
     * 
     * @param newConfig
     *            새 configuration 정보
     */
    public void configurationChanged(Configuration newConfig) {
        // Both popups are hidden but kept, so the next open reuses them.
        if (popupMenu != null) {
            popupMenu.hide();
        }
        if (insertMenu != null) {
            insertMenu.hide();
        }
    }

    /**
     * 액션바를 숨깁니다.
     */
    public void hideActionBar() {
        AppCompatActivity activity = (AppCompatActivity) Util.getActivity(getContext());
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();

            // On Android N and later, the show/hide animation is turned off before hiding.
            // showActionBar below does the same before showing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                actionBar.setShowHideAnimationEnabled(false);
            }
            actionBar.hide();
        }
    }

    /**
     * 액션바를 표시합니다.
     */
    public void showActionBar() {
        AppCompatActivity activity = (AppCompatActivity) Util.getActivity(getContext());
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                actionBar.setShowHideAnimationEnabled(false);
            }

            actionBar.show();
        }
    }
    
    public void setEnableMenuItem(int menuId, boolean enable) {
        // Ids not found are ignored. setMode changes only visibility, so an item disabled here
        // stays disabled across mode changes.
        View view = findViewById(menuId);
        if (view != null) {
            view.setEnabled(enable);
        }
    }
}
