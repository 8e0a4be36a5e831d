/*
 * Runs the spreadsheet's bottom sheet-tab bar and the floating overlay that mirrors text typed
 * into the selected cell. onCreate must run first: it caches the activity, the native office
 * object and the views, installs a SheetTabAdapter on the draggable tab list and loads the tab
 * data. Tapping the add button appends a sheet. Tapping a tab switches the native sheet index, or,
 * on the already selected tab, opens a popup menu. SheetMenuOnClickListener then moves, renames,
 * copies, hides, reveals or deletes sheets and reloads the adapter. Write actions first pass the
 * MainActivity read-only and write-password checks.
 */
package com.quatenix.office;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ConfirmPopupWindow;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.CustomPopupMenu;
import com.quatenix.office.utils.KeyboardStatusTracker;
import com.quatenix.office.utils.RevealSheetWindow;

import java.util.ArrayList;

import kr.co.caldevik.hdragrecycler.HDragRecyclerView;

/**
 * One instance serves the add button and every tab view; any view other than the add button that
 * reaches onClick is treated as a tab.
 */
public class SheetBarView implements View.OnClickListener, View.OnLongClickListener, KeyboardStatusTracker.Listener {

    private NativeQuatenixOffice nativeQuatenixOffice;
    private CustomSurfaceView surface;
    private Activity activity;
    private View view;
    private View bottomLayout;
    /**
     * Both start at 1 and are replaced in onCreate with pixel sizes from dimension resources; the
     * overlay uses them for its text size and as the border offset around the cell bound.
     */
    private int cellInputOverlayTextSize = 1;
    private int cellInputOverlayBorderWidth = 1;

    public void onCreate(Activity activity, NativeQuatenixOffice nativeQuatenixOffice, CustomSurfaceView surface) {
        this.activity = activity;
        this.nativeQuatenixOffice = nativeQuatenixOffice;
        this.surface = surface;
        bottomLayout = activity.findViewById(R.id.bottom_wrapper);
        view = activity.findViewById(R.id.sheetbar);
        cellInputOverlayTextSize = activity.getResources().getDimensionPixelSize(R.dimen.cell_input_overlay_text_size);
        cellInputOverlayBorderWidth = activity.getResources().getDimensionPixelSize(R.dimen.cell_input_overlay_border_width);
        activity.findViewById(R.id.sheetbar).setVisibility(View.VISIBLE);
        // Defaults to writable when the host activity is not a MainActivity.
        boolean isReadOnly = false;
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            isReadOnly = mainActivity.isReadOnly();
        }
        ImageButton addBtn = (ImageButton) view.findViewById(R.id.sheet_add);
        // In read-only mode the add button is removed and never gets a listener; otherwise tag -1
        // marks it as not a sheet, which the id >= 0 checks in the tab handlers rely on.
        if (isReadOnly) {
            addBtn.setVisibility(View.GONE);
        } else {
            addBtn.setTag(-1);
            addBtn.setOnClickListener(this);
        }
        HDragRecyclerView tabList = getSheetTabList();
        // An existing adapter is kept, so a repeated onCreate only reloads its data instead of
        // replacing it.
        if (tabList.getAdapter() == null) {
            SheetTabAdapter adapter = new SheetTabAdapter(nativeQuatenixOffice, this);
            tabList.setAdapter(adapter);
        }
        refreshSheetBar();
    }

    private View getSheetBar() {
        // Re-finds the bar if it was not cached; returns null when no activity is set, and the two
        // getters below pass that null through.
        if (view == null && activity != null) {
            view = activity.findViewById(R.id.sheetbar);
        }
        return view;
    }

    private HDragRecyclerView getSheetTabList() {
        View view = getSheetBar();
        return (view == null) ? null : (HDragRecyclerView) view.findViewById(R.id.sheet_tab_list);
    }

    private SheetTabAdapter getSheetTabAdapter() {
        HDragRecyclerView tabList = getSheetTabList();
        return (tabList == null) ? null : (SheetTabAdapter)tabList.getAdapter();
    }

    private void refreshSheetBar() { // 로딩된 데이터로 다시 생성한다.
        // Does nothing before an adapter has been installed.
        SheetTabAdapter adapter = getSheetTabAdapter();
        if (adapter != null) {
            adapter.loadSheetTabData();
        }
    }

    public void changeSelectedSheet(int selectedIndex) { // 엑셀에서 선택된 인덱스를 설정한다.
        // Unlike refreshSheetBar this has no null check on the adapter, so it must only be called
        // after onCreate.
        getSheetTabAdapter().selectTab(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sheet_add) {
            NHNService.sendNClicks(339);
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = ((MainActivity) activity);
                // Read-only returns silently, while a locked write password opens the password
                // prompt instead of adding a sheet.
                if (mainActivity.isReadOnly()) return;
                if (!mainActivity.isWritePasswordUnlocked()) {
                    ((MainActivity) activity).showWritePasswordInput(false);
                    return;
                }
            }
            // The sheet is created on the native side first; the reload afterwards makes its new
            // tab appear.
            nativeQuatenixOffice.appendNewSheet();
            SheetTabAdapter adapter = getSheetTabAdapter();
            adapter.loadSheetTabData();
        } else {
            SheetTabAdapter adapter = getSheetTabAdapter();
            // A negative model index means the view maps to no sheet, and the tap is ignored.
            int index = adapter.getModelIndexFromView(v);
            if (index >= 0) {
                int selectedIndex = adapter.getSelectedModelIndex();
                // A second tap on the selected tab opens its menu; a tap on any other tab only
                // asks the native side to switch sheets.
                if (index == selectedIndex) {
                    Logger.d("show sheet popup menu");
                    showSheetTabContextMenu(v);
                }
                else {
                    NHNService.sendNClicks(340);
                    nativeQuatenixOffice.setSheetIndex(index);
                }
            }
        }
    }

    private boolean showSheetTabContextMenu(View v) {
        // Same read-only and password gate as adding; every branch returns true.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = ((MainActivity) activity);
            if (mainActivity.isReadOnly()) return true;
            if (!mainActivity.isWritePasswordUnlocked()) {
                ((MainActivity) activity).showWritePasswordInput(false);
                return true;
            }
        }
        NHNService.sendNClicks(341);
        SheetTabAdapter adapter = getSheetTabAdapter();
        int id = adapter.getModelIndexFromView(v);
        if (id>=0) {
            CustomPopupMenu popupMenu = new CustomPopupMenu(activity, v, R.attr.listPopupWindowStyle, R.menu.menu_sheet);
            popupMenu.setListener(new SheetMenuOnClickListener());
            popupMenu.setBackgroundRes(R.drawable.bg_overflow_menu);
            popupMenu.show();
        }
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = ((MainActivity) activity);
            if (mainActivity.isReadOnly()) return true;
            if (!mainActivity.isWritePasswordUnlocked()) {
                ((MainActivity) activity).showWritePasswordInput(false);
                return true;
            }
        }
        NHNService.sendNClicks(341);
        // Requires the tab's tag to be an Integer holding its sheet index.
        int id = (Integer)v.getTag();
        View buttonViewHasLowY = v;
        ViewGroup parent = (ViewGroup)v.getParent();
        // Finds the position of v among its siblings; i stays -1 when v is not among them.
        int i = -1;
        for (int nIndex = 0, count=parent.getChildCount(); nIndex < count; nIndex++) {
            View child = parent.getChildAt(nIndex);
            if (child == v) {
                i = nIndex;
                break;
            }
        }

        // With five children and v at index 4, the menu anchors to child 3; a lone child (i == 0)
        // keeps v as the anchor.
        if (i >= 1 && i+1 == parent.getChildCount()) { // 마지막 뷰인 경우 그 한 칸 왼쪽의 뷰로 좌표를 취한다.
            buttonViewHasLowY = parent.getChildAt(i - 1);
        }
        if (id >= 0) {
            CustomPopupMenu popupMenu = new CustomPopupMenu(activity, buttonViewHasLowY, R.attr.listPopupWindowStyle, R.menu.menu_sheet);
            popupMenu.setListener(new SheetMenuOnClickListener());
            popupMenu.setBackgroundRes(R.drawable.bg_overflow_menu);
            popupMenu.show();
        }
        return true;
    }

    public void setVisible(boolean visible) {
        // Uses the fields cached in onCreate, so it must not run before onCreate; both the bottom
        // wrapper and the sheet bar switch together.
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }
        else {
            bottomLayout.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    public void cellBoundChanged() {
        final TextView input = (TextView) activity.findViewById(R.id.cell_input_overlay);
        // Only repositions an overlay already on screen; a hidden overlay stays hidden when the
        // cell bound moves.
        if (input.getVisibility() == View.VISIBLE) {
            showCellInputOverlay();
        }
    }

    public void cellTextChanged() {
        // Unlike cellBoundChanged, a text change can make the overlay appear, not only move it.
        if (activity instanceof MainActivity) {
            showCellInputOverlay();
        }
    }

    public void showCellInputOverlay() {
        // The overlay is shown only in MainActivity, with the input area visible and the soft
        // keyboard showing; otherwise the call does nothing.
        if (activity instanceof MainActivity && isSheetInputAreaVisibie()) {
            MainActivity a = (MainActivity)activity;
            if (a.isKeyboardShowing()) {
                Rect bound = a.getSelectedCellBound();
                // Skips cells whose left edge, plus the border, lies under the row-header strip
                // scaled by zoom; for example, header width 40 at scale 1.5 skips cells with left
                // + border < 60.
                if (bound.left + cellInputOverlayBorderWidth < nativeQuatenixOffice.getCellRowNameAreaWidth() * nativeQuatenixOffice.getScale()) return;
                // Same test against the column-header strip at the top.
                if (bound.top + cellInputOverlayBorderWidth < nativeQuatenixOffice.getCellColumnNameAreaHeight() * nativeQuatenixOffice.getScale()) return;

                EditText editText = (EditText) a.findViewById(R.id.sheet_input_text);
                TextView input = (TextView) a.findViewById(R.id.cell_input_overlay);
                CharSequence text = editText.getText();
                // Empty text uses a 1 px font so that an empty overlay does not get a full-size
                // text line.
                input.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.length() > 0 ? cellInputOverlayTextSize : 1);
                input.setText(text);
                // Text taller than maxHeight can scroll inside the overlay.
                input.setMovementMethod(new ScrollingMovementMethod());
                View contentView = activity.findViewById(R.id.custom_view);
                int contentBottom = contentView.getBottom();
                // heightByBottom is the room from the overlay's top edge to the content bottom;
                // for example, contentBottom 1000, top 900 and border 2 give 102, and a 40 px cell
                // gives extra 44, so the height ranges from 44 to 102; with top 980 it ranges from
                // 22 to 44.
                int heightByBottom = contentBottom - (bound.top - cellInputOverlayBorderWidth);
                int extra = bound.height() + cellInputOverlayBorderWidth * 2;
                int maxHeight = Math.max(heightByBottom, extra);
                int minHeight = Math.min(heightByBottom, extra);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) input.getLayoutParams();
                // Offsetting by one border width up and left lets the border surround the cell;
                // the params must come from a RelativeLayout parent.
                param.leftMargin = bound.left - cellInputOverlayBorderWidth;
                param.topMargin = bound.top - cellInputOverlayBorderWidth;
                // The width covers the cell plus one border width on each side.
                int minWidth = bound.width() + cellInputOverlayBorderWidth * 2;
                input.setLayoutParams(param);
                input.setMinWidth(minWidth);
                input.setMinHeight(minHeight);
                input.setMaxHeight(maxHeight);
                input.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isSheetInputAreaVisibie() {
        // A missing input area counts as hidden; both overlay methods depend on this check.
        View v = activity.findViewById(R.id.sheet_input_area);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    public EditText getSheetInputView() {
        return (EditText) activity.findViewById(R.id.sheet_input_text);
    }

    public void hideCellInputOverlay() { // 중복 호출되어도 무방함
        // Only acts while the input area is visible, so when the area is already hidden the
        // overlay's visibility is left as it was.
        if (isSheetInputAreaVisibie()) {
            TextView input = (TextView) activity.findViewById(R.id.cell_input_overlay);
            if (input != null) {
                input.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void keyboardStatusChanged(boolean isShowing) {
        // Only the keyboard closing is handled here; showing the overlay is driven by cell bound
        // and text changes.
        if (!isShowing) {
            hideCellInputOverlay();
        }
    }

    /**
     * Inner class that reads the outer bar's fields; a new instance is attached to each popup
     * menu.
     */
    class SheetMenuOnClickListener implements ActionItemListener {

        @Override
        public void onPreparePopupMenu(Menu menu) {
            // Reveal is enabled when any sheet has a positive hidden flag. Move left and right are
            // disabled at the ends of the tab positions, and delete and hide need at least two
            // tabs; with three tabs and position 2 selected, only move right is disabled.
            boolean showSheetRevealMenu = false;
            int[] hiddenInfo = nativeQuatenixOffice.getSheetHiddenState();
            for (int i=0; i<hiddenInfo.length; i++) {
                if (hiddenInfo[i] > 0) {
                    showSheetRevealMenu = true;
                }
            }
            setMenuItemEnabled(menu, R.id.sheet_reveal, showSheetRevealMenu);

            SheetTabAdapter adapter = getSheetTabAdapter();
            int selectedPosition = adapter.getSelectedPosition();
            boolean firstSelected = (selectedPosition == 0);
            boolean lastSelected = (selectedPosition == adapter.getItemCount() - 1);
            setMenuItemEnabled(menu, R.id.sheet_move_to_left, !firstSelected);
            setMenuItemEnabled(menu, R.id.sheet_move_to_right, !lastSelected);
            boolean hasManyItems = (adapter.getItemCount() > 1);
            setMenuItemEnabled(menu, R.id.sheet_delete, hasManyItems);
            setMenuItemEnabled(menu, R.id.sheet_hide, hasManyItems);
        }

        private void setMenuItemEnabled(Menu menu, int menuId, boolean enabled) {
            // Menu ids absent from the inflated menu are skipped instead of failing.
            MenuItem item = menu.findItem(menuId);
            if (item != null) {
                item.setEnabled(enabled);
            }
        }

        private void showSheetNameChangeDlg(final String sheetName, String msg) {
            final ConfirmPopupWindow2 confirmPopup = new ConfirmPopupWindow2(activity);
            // The title is the resource string followed directly by the sheet name, plus a second
            // line with msg when msg is non-empty.
            final String title = activity.getResources().getString(R.string.change_sheet_name);
            if (msg != null && !msg.isEmpty()) {
                confirmPopup.setTitle(title + sheetName + "\n" + msg);
            } else {
                confirmPopup.setTitle(title + sheetName);
            }
            final EditText input = new EditText(activity);
            input.setBackgroundResource(R.drawable.save_pass_textfield_bg);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(sheetName);
            confirmPopup.setView(input);
            confirmPopup.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Invalid input keeps the dialog open: an empty name restores the old name and
                    // shows the too-short message, and a name already used by a sheet shows the
                    // duplicate message. A valid name is sent to the native side for the selected
                    // model index, then the tabs reload and the dialog closes. With no selected
                    // sheet nothing happens.
                    String msg = null;
                    String newName = input.getText().toString();
                    SheetTabAdapter adapter = getSheetTabAdapter();
                    adapter.getSelectedPosition();
                    int selectedModelIndex = adapter.getSelectedModelIndex();
                    if (selectedModelIndex >= 0) {
                        if (newName.isEmpty()) {
                            input.setText(sheetName);
                            msg = activity.getResources().getString(R.string.msg_short_sheet_name);
                        } else if (adapter.hasSameSheetName(newName, -1)) {
                            msg = activity.getResources().getString(R.string.msg_duplicate_sheet_name);
                        }
                        if (msg != null) {
                            confirmPopup.setTitle(title + sheetName + "\n" + msg);
                        } else {
                            nativeQuatenixOffice.changeSheetName(selectedModelIndex, newName);
                            refreshSheetBar();
                            dialog.dismiss();
                        }
                    }
                }
            });
            confirmPopup.show();
        }

        @Override
        public void onItemClicked(int itemId, Object item) {
            switch (itemId) {
                case R.id.sheet_move_to_left : {
                    NHNService.sendNClicks(343);
                    SheetTabAdapter adapter = getSheetTabAdapter();
                    // The adapter reorders from the selected position to its left neighbour;
                    // onPreparePopupMenu disables this item at position 0.
                    int position = adapter.getSelectedPosition();
                    int newPosition = position - 1;
                    adapter.reorderItem(position, newPosition);
                    break;
                }
                case R.id.sheet_move_to_right : {
                    NHNService.sendNClicks(344);
                    SheetTabAdapter adapter = getSheetTabAdapter();
                    // Mirror of the left move; disabled when the last position is selected.
                    int position = adapter.getSelectedPosition();
                    int newPosition = position + 1;
                    adapter.reorderItem(position, newPosition);
                    break;
                }
                case R.id.sheet_reveal : {
                    NHNService.sendNClicks(347);
                    // hiddenInfo is indexed with the same index as sheetNames, so both arrays
                    // describe the sheets in the same order.
                    final String[] sheetNames = nativeQuatenixOffice.getSheetNames();
                    final int[] hiddenInfo = nativeQuatenixOffice.getSheetHiddenState();
                    final ArrayList<String> items = new ArrayList<>();
                    for (int idx=0; idx<sheetNames.length; idx++) {
                        if (hiddenInfo[idx] > 0) {
                            items.add(sheetNames[idx]);
                        }
                    }

                    String[] itemArray = items.toArray(new String[items.size()]);
                    RevealSheetWindow revealSheetWindow = new RevealSheetWindow(activity, surface);
                    revealSheetWindow.setListData(itemArray);
                    revealSheetWindow.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int revealCandidate) {
                            for (int idx = 0; idx < sheetNames.length; idx++) {
                                if (items.get(revealCandidate).equals(sheetNames[idx])) {
                                    nativeQuatenixOffice.setSheetHiddenState(idx, false);
                                    refreshSheetBar();
                                    break;
                                }
                            }
                        }
                    });
                    revealSheetWindow.show();
                    break;
                }
                case R.id.sheet_change_name : {
                    NHNService.sendNClicks(342);
                    SheetTabAdapter adapter = getSheetTabAdapter();
                    // The name is looked up by tab position, while the apply handler renames by
                    // model index.
                    int position = adapter.getSelectedPosition();
                    String name = adapter.getSheetName(position);
                    showSheetNameChangeDlg(name, null);
                    break;
                }
                case R.id.sheet_copy : {
                    NHNService.sendNClicks(515);
                    SheetTabAdapter adapter = getSheetTabAdapter();
                    // Copies only when a sheet is actually selected.
                    int modelIndex = adapter.getSelectedModelIndex();
                    if (modelIndex >= 0) {
                        adapter.copySheet(modelIndex);
                    }
                    break;
                }
                case R.id.sheet_hide : {
                    NHNService.sendNClicks(346);
                    SheetTabAdapter adapter = getSheetTabAdapter();
                    int modelIndex = adapter.getSelectedModelIndex();
                    if (modelIndex >= 0) {
                        // The native hidden flag is set first; the reload then rebuilds the tab
                        // list with the new hidden state.
                        nativeQuatenixOffice.setSheetHiddenState(modelIndex, true);
                        adapter.loadSheetTabData();
                    }
                    break;
                }
                case R.id.sheet_delete : {
                    NHNService.sendNClicks(345);
                    final SheetTabAdapter adapter = getSheetTabAdapter();
                    // Position and name are captured now, so confirming deletes the tab that was
                    // selected when the menu was used, even if the selection changes before the
                    // dialog is answered.
                    final int position = adapter.getSelectedPosition();
                    final String sheetName = adapter.getSheetName(position);
                    ConfirmPopupWindow confirmPopup = new ConfirmPopupWindow(activity);
                    String title = String.format(activity.getResources().getString(R.string.delete_sheet), sheetName);
                    confirmPopup.setTitle(title);
                    confirmPopup.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adapter.deleteSheet(position);
                        }
                    });
                    confirmPopup.show();
                    break;
                }
            }
        }

    }
}
