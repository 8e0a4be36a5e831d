/*
 * Runs the find-and-replace panel of the document screen and passes every search and replace
 * request to the NativeQuatenixOffice instance given to onCreate. onCreate must run first: it
 * binds the panel's buttons and text fields, and setVisible does nothing until it has. Showing the
 * panel starts a native find session, and hiding it ends that session. A settings dialog picks
 * search or replace mode and, for spreadsheets, the search range. Whether the replace row is
 * visible decides the mode, and the cellWithinSheet flag holds the range and goes with every
 * native call.
 */
package com.quatenix.office;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

public class FindReplaceView implements View.OnClickListener {

    /**
     * Created on the first message and reused after that, so only one message popup exists per
     * panel.
     */
    private MessagePopupWindow popupWindow = null;

    /**
     * The five panel buttons whose clicks onCreate sends to onClick.
     */
    private static final int[] BTN_ID = { R.id.btn_find_change_mode, R.id.btn_find_prev, R.id.btn_find_next,
            R.id.btn_replace, R.id.btn_replace_all };

    private Activity activity = null;
    /**
     * Non-null only from showConfigView until that dialog is dismissed. changeCheckStatus does
     * nothing and isConfigChecked returns false while it is null.
     */
    private Dialog configDialog;
    private NativeQuatenixOffice nativeQuatenixOffice;
    private CustomSurfaceView surface;
    private View view;

    private ImageButton btnChangeMode = null;
    private EditText findField = null;
    private EditText replaceField = null;
    private LinearLayout replaceRow = null;

    /**
     * True searches the current sheet only and false searches all sheets. It starts as true, is
     * kept each time the dialog opens, and is passed to every native find and replace call,
     * whatever the document type.
     */
    private boolean cellWithinSheet = true;

    /**
     * Every field that other methods use is set here, so nothing else should be called before this
     * method.
     */
    public void onCreate(Activity activity, NativeQuatenixOffice nativeQuatenixOffice, CustomSurfaceView surface) {

        this.activity = activity;
        this.nativeQuatenixOffice = nativeQuatenixOffice;
        this.surface = surface;
        view = activity.findViewById(R.id.find);

        for (int i = 0; i < BTN_ID.length; i++) {
            view.findViewById(BTN_ID[i]).setOnClickListener(this);
        }

        btnChangeMode = (ImageButton)view.findViewById(R.id.btn_find_change_mode);
        findField = (EditText)view.findViewById(R.id.txt_find);
        replaceField = (EditText)view.findViewById(R.id.txt_replace);
        replaceRow = (LinearLayout)view.findViewById(R.id.tablerow_replace);

        findField.clearFocus();
        replaceField.clearFocus();

        // Pressing done, go or search, or a hardware enter, in the find field runs findNext. A key
        // event counts only on key up, so one enter press searches once and not on both down and
        // up.
        TextView.OnEditorActionListener l = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) &&
                        (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                    String searchString = findField.getText().toString();
                    findNext(searchString);
                }
                // Returns true even for ignored actions, so the field consumes every editor
                // action.
                return true;
            }
        };
        findField.setOnEditorActionListener(l);

        // Consumes every editor action in the replace field, so its keyboard action never starts a
        // search or a replace.
        TextView.OnEditorActionListener doNothing = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        };
        replaceField.setOnEditorActionListener(doNothing);
    }

    /**
     * Does nothing when the view is null, which is the case until onCreate has run.
     */
    public void setVisible(boolean isVisible) {
        if (view != null) {
            if (isVisible) {
                ((MainActivity)activity).hideFastScrollAndPageInfoImmediately();
                // Each time the panel opens it starts in search mode, even if it was closed while
                // in replace mode.
                if (isReplaceMode()) {
                    changeToSearchMode();
                }

                view.setVisibility(View.VISIBLE);

                final EditText text = (EditText)view.findViewById(R.id.txt_find);
                text.requestFocus();

                // Opens the native find session that the hide branch closes again with
                // findDispose.
                findInit();
                // Shows the soft keyboard one second after the field gets focus, once the panel is
                // on screen.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager mgr =
                                (InputMethodManager)text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(text, 0);
                    }
                }, 1000);
            } else {
                ((MainActivity)activity).hideFastScrollAndPageInfoImmediately();
                view.setVisibility(View.GONE);
                findDispose();
            }
        }
    }

    /**
     * Replace mode depends only on the row's visibility. While the settings dialog is open the row
     * is INVISIBLE, so this returns false then.
     */
    private boolean isReplaceMode() {
        return replaceRow.getVisibility() == View.VISIBLE;
    }

    private boolean isCellWithinSheetMode() {
        return this.cellWithinSheet;
    }

    private void toggleMode() {

        if (replaceRow.getVisibility() == View.VISIBLE) {
            btnChangeMode.setImageResource(R.drawable.lnb_find_icon);
            replaceRow.setVisibility(View.GONE);
        } else {
            btnChangeMode.setImageResource(R.drawable.lnb_find2_icon);
            replaceRow.setVisibility(View.VISIBLE);
        }
    }

    public boolean isVisible() {
        return (this.view != null) && (this.view.getVisibility() == View.VISIBLE);
    }

    /**
     * Handles the panel buttons and also the settings dialog items and dialog root, since all of
     * them use this listener.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        switch (viewId) {
            // The root is padded so its content sits under the find row, so a tap on the padding
            // closes the dialog.
            case R.id.dialog_find_replace_config_root:

                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 498, 502, 506);
                if (configDialog != null) {
                    configDialog.dismiss();
                }

                break;
            case R.id.dialog_find_replace_config_find:

                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 499, 503, 507);

                changeCheckStatus(R.id.dialog_find_replace_config_find, R.id.dialog_find_replace_config_replace);

                // A non-spreadsheet document has no range choice, so the dialog closes at once. A
                // spreadsheet keeps it open so the range can be chosen as well.
                if (nativeQuatenixOffice.getDocumentType() != NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
                    if (configDialog != null) {
                        configDialog.dismiss();
                    }
                }

                break;
            case R.id.dialog_find_replace_config_replace:

                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 500, 504, 508);

                changeCheckStatus(R.id.dialog_find_replace_config_replace, R.id.dialog_find_replace_config_find);

                if (nativeQuatenixOffice.getDocumentType() != NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
                    if (configDialog != null) {
                        configDialog.dismiss();
                    }
                }

                break;
            // Sets only the flag and the check marks. The dialog stays open.
            case R.id.dialog_find_replace_config_range_sheet:

                NHNService.sendNClicks(509);

                changeToRangeSheetMode();
                break;
            case R.id.dialog_find_replace_config_range_all:

                NHNService.sendNClicks(510);

                changeToRangeAllMode();
                break;
            case R.id.btn_find_change_mode:

                // A read-only document or a locked write password stops here and the settings
                // dialog does not open. Each break leaves the whole switch.
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity)activity;
                    if (mainActivity.isReadOnly()) {
                        Util.showReadOnlyWindow(activity);
                        break;
                    }
                    if (!mainActivity.isWritePasswordUnlocked()) {
                        mainActivity.showWritePasswordInput(false);
                        break;
                    }
                }

                Logger.d("FindReplaceView.onClick() : btn_find_change_mode");

                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 497, 501, 505);

                showConfigView();

                break;

            case R.id.btn_find_prev:

                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 112, 247, 427);

                Logger.d("FindReplaceView.onClick() : btn_find_prev");
                findPrev(findField.getText().toString());
                break;

            case R.id.btn_find_next:

                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 113, 248, 428);

                Logger.d("FindReplaceView.onClick() : btn_find_next");
                findNext(findField.getText().toString());
                break;
            case R.id.btn_replace:

                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 114, 249, 429);

                Logger.d("FindReplaceView.onClick() : btn_replace");
                replaceText(findField.getText().toString(), replaceField.getText().toString());
                break;
            case R.id.btn_replace_all:

                NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 115, 250, 430);

                Logger.d("FindReplaceView.onClick() : btn_replace_all");
                replaceAllText(findField.getText().toString(), replaceField.getText().toString());
                break;
        }
    }

    private void showNoFindTextMessage() {
        showMessage(activity.getResources().getString(R.string.find),
                activity.getResources().getString(R.string.find_input_find_string));
    }

    /**
     * Public so that callers outside this class can report a search that found nothing.
     */
    public void showNoFoundResultMessage() {
        showMessage(activity.getResources().getString(R.string.find),
                activity.getResources().getString(R.string.find_no_result));
    }

    /**
     * Chooses a message by count: 0 and 1 have their own strings. Any other count, for example 5,
     * is put into the format string as 5.
     */
    public void showReplaceResultMessage(int count) {

        String message;

        if (count == 0) {
            message = activity.getResources().getString(R.string.replace_all_message_zero);
        } else if (count == 1) {
            message = activity.getResources().getString(R.string.replace_all_message_one);
        } else {
            message =
                    String.format(activity.getResources().getString(R.string.replace_all_message_other), count);
        }

        showMessage(activity.getResources().getString(R.string.replace), message);
    }

    private void showMessage(String caption, String message) {

        if (popupWindow == null) {
            popupWindow = new MessagePopupWindow(activity);
        }
        popupWindow.setTitle(caption);
        popupWindow.setMessage(message);
        popupWindow.show();
    }

    /**
     * Shows nothing when the activity is not a MainActivity.
     */
    private void showProgressDialog() {

        if (activity instanceof MainActivity) {
            ((MainActivity)activity).showProgressDialog();
        }
    }

    private void findInit() {

        Logger.d("[FindReplaceView] findInit");
        nativeQuatenixOffice.findInit();
    }

    private void findDispose() {

        Logger.d("[FindReplaceView] findDispose");
        nativeQuatenixOffice.findDispose();
    }

    /**
     * includeAnchor is true in search mode and false in replace mode, and that value goes straight
     * to the native call.
     */
    private void findPrev(String findText) {

        boolean includeAnchor = !isReplaceMode();

        Logger.d("[FindReplaceView] findPrev : [%s], includeAnchor:%s", findText, includeAnchor ? "true" : "false");

        // An empty search string only shows a prompt and makes no native call. findNext and both
        // replace methods check the same way.
        if ((findText == null) || findText.equalsIgnoreCase("")) {

            showNoFindTextMessage();
            return;
        }

        showProgressDialog();
        nativeQuatenixOffice.findPrev(findText, includeAnchor, cellWithinSheet);
    }

    private void findNext(String findText) {

        boolean includeAnchor = !isReplaceMode();

        Logger.d("[FindReplaceView] findNext : [%s], includeAnchor:%s", findText, includeAnchor ? "true" : "false");

        if ((findText == null) || findText.equalsIgnoreCase("")) {

            showNoFindTextMessage();
            return;
        }

        showProgressDialog();
        nativeQuatenixOffice.findNext(findText, includeAnchor, cellWithinSheet);
    }

    /**
     * Only the search text is checked, so an empty replacement is passed on to the native call.
     */
    private void replaceText(String oldText, String newText) {

        Logger.d("[FindReplaceView] replaceText : [%s], [%s]", oldText, newText);

        if ((oldText == null) || oldText.equalsIgnoreCase("")) {

            showNoFindTextMessage();
            return;
        }

        showProgressDialog();
        nativeQuatenixOffice.replaceText(oldText, newText, cellWithinSheet);
    }

    private void replaceAllText(String oldText, String newText) {

        Logger.d("[FindReplaceView] replaceAllText : [%s], [%s]", oldText, newText);

        if ((oldText == null) || oldText.equalsIgnoreCase("")) {
            showNoFindTextMessage();
            return;
        }

        nativeQuatenixOffice.replaceAllText(oldText, newText, cellWithinSheet);
        showProgressDialog();
    }

    private void showConfigView() {

        View findRow = view.findViewById(R.id.tablerow_find);
        View bottomPadding = view.findViewById(R.id.find_padding_bottom);
        // The dialog top is the find row's bottom plus the measured bottom padding plus a
        // dimension margin. For example 120 + 8 + 4 gives a top padding of 132 px, which puts the
        // items just under the find row.
        final int offset = findRow.getBottom() + bottomPadding.getMeasuredHeight();
        int popupTopMargin =
                findRow.getContext().getResources().getDimensionPixelSize(R.dimen.find_replace_config_offset);
        final int popupTop = offset + popupTopMargin;

        Dialog dialog = new Dialog(activity, R.style.AppThemeDialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.dialog_find_replace_config);

        final View dialogRoot = dialog.findViewById(R.id.dialog_find_replace_config_root);
        dialogRoot.setPadding(0, popupTop, 0, 0);

        setupConfigClickItem(dialogRoot, R.id.dialog_find_replace_config_find, R.string.find_replace_config_find);
        setupConfigClickItem(dialogRoot, R.id.dialog_find_replace_config_replace,
                R.string.find_replace_config_replace);
        setupConfigClickItem(dialogRoot, R.id.dialog_find_replace_config_range_sheet,
                R.string.find_replace_config_range_sheet);
        setupConfigClickItem(dialogRoot, R.id.dialog_find_replace_config_range_all,
                R.string.find_replace_config_range_all);
        // The range header uses this listener, but onClick has no case for it, so tapping it does
        // nothing and does not close the dialog.
        dialogRoot.findViewById(R.id.find_replace_config_range).setOnClickListener(this);

        dialogRoot.setOnClickListener(this);

        // Set before the change calls below, because changeCheckStatus only updates check marks
        // while configDialog is non-null.
        this.configDialog = dialog;

        // Hides the range header and both range items for non-spreadsheet documents.
        if (nativeQuatenixOffice.getDocumentType() != NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
            dialog.findViewById(R.id.find_replace_config_range).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_find_replace_config_range_sheet).setVisibility(View.GONE);
            dialog.findViewById(R.id.dialog_find_replace_config_range_all).setVisibility(View.GONE);
        }

        // The first check marks follow the current mode and cellWithinSheet. These calls also set
        // the replace row's visibility, which onShow then overrides.
        if (this.isReplaceMode()) {
            changeToReplaceMode();
        } else {
            changeToSearchMode();
        }

        if (this.isCellWithinSheetMode()) {
            changeToRangeSheetMode();
        } else {
            changeToRangeAllMode();
        }

        final ImageView openConfigButton = (ImageView)view.findViewById(R.id.btn_find_change_mode);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // INVISIBLE hides the replace row but keeps its space, so the find row and the
                // dialog offset stay in place while the dialog is open.
                replaceRow.setVisibility(View.INVISIBLE);
                openConfigButton.setImageResource(R.drawable.lnb_find2_icon);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // The replace item's tag, set by changeCheckStatus, decides the mode after
                // dismissal. It is read before configDialog is cleared, because isConfigChecked
                // returns false once it is null.
                int visibility = isConfigChecked(R.id.dialog_find_replace_config_replace) ? View.VISIBLE : View.GONE;
                replaceRow.setVisibility(visibility);

                openConfigButton.setImageResource(R.drawable.lnb_find_icon);
                configDialog = null;
            }
        });

        dialog.show();

    }

    /**
     * Called from setVisible with no dialog open, this only hides the replace row.
     * changeCheckStatus then does nothing.
     */
    private void changeToSearchMode() {
        ((MainActivity)activity).hideFastScrollAndPageInfoImmediately();
        replaceRow.setVisibility(View.GONE);
        changeCheckStatus(R.id.dialog_find_replace_config_find, R.id.dialog_find_replace_config_replace);
    }

    /**
     * Puts a check mark on one item and clears it from the other, and records true or false in
     * each item's tag for isConfigChecked. setImageResource(0) removes the mark. If either item or
     * its mark is missing, nothing changes.
     */
    private void changeCheckStatus(int checkItemId, int unCheckItemId) {

        if (configDialog != null) {
            final View checkItem = configDialog.findViewById(checkItemId);
            final View uncheckItem = configDialog.findViewById(unCheckItemId);

            if ((checkItem != null) && (uncheckItem != null)) {

                ImageView check = (ImageView)checkItem.findViewById(R.id.selected_mark);
                ImageView uncheck = (ImageView)uncheckItem.findViewById(R.id.selected_mark);

                if ((check != null) && (uncheck != null)) {

                    check.setImageResource(R.drawable.icon_v_check_on);
                    checkItem.setTag(true);

                    uncheck.setImageResource(0);
                    uncheckItem.setTag(false);
                }
            }
        }
    }

    private void changeToReplaceMode() {
        ((MainActivity)activity).hideFastScrollAndPageInfoImmediately();
        replaceRow.setVisibility(View.VISIBLE);
        changeCheckStatus(R.id.dialog_find_replace_config_replace, R.id.dialog_find_replace_config_find);
    }

    /**
     * The range methods change only cellWithinSheet and the marks. The new value takes effect on
     * the next find or replace call.
     */
    private void changeToRangeSheetMode() {

        this.cellWithinSheet = true;
        changeCheckStatus(R.id.dialog_find_replace_config_range_sheet, R.id.dialog_find_replace_config_range_all);
    }

    private void changeToRangeAllMode() {

        this.cellWithinSheet = false;
        changeCheckStatus(R.id.dialog_find_replace_config_range_all, R.id.dialog_find_replace_config_range_sheet);
    }

    /**
     * Returns false when there is no dialog, when the item is missing, or when its tag was never
     * set.
     */
    private boolean isConfigChecked(int id) {

        boolean check = false;
        if (configDialog != null) {
            View item = configDialog.findViewById(id);
            if (item != null) {
                Boolean value = (Boolean)item.getTag();
                if (value != null) {
                    check = value.booleanValue();
                }
            }
        }
        return check;
    }

    /**
     * The click listener is attached only when the item has both its text view and its mark view.
     */
    private void setupConfigClickItem(View dialog, int id, int textId) {

        View item = dialog.findViewById(id);
        if (item != null) {
            TextView text = (TextView)item.findViewById(R.id.text_item);
            ImageView image = (ImageView)item.findViewById(R.id.selected_mark);
            if ((text != null) && (image != null)) {
                text.setText(textId);
                text.setTextColor(Color.BLACK);
                text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                item.setOnClickListener(this);
            }
        }
    }
}
