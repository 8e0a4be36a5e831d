package com.quatenix.office;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ClipBoard;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.SelectionContextMenu;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.Arrays;

/**
 * Activity hosting the native document editor; it also keeps the bookmark, find-bar and cell-input
 * UI in step with the document type.
 */
public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {
    private BookmarkController bookmarkController;
    private ClipBoard clipBoard;
    private int documentType;
    private FindReplaceView findReplaceView;
    private History history;
    private boolean isReflow;
    private boolean isTxt;
    private NativeQuatenixOffice nativeQuatenixOffice;
    private Rect selectedCellBound;
    private CustomSurfaceView surface;
    private FrameLayout viewMainLayout;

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

                // An empty password keeps the popup open and swaps in the empty-password message.
                // Only a non-empty one is passed on and closes the popup.
                if (password.isEmpty()) {
                    errorMessage.setText(R.string.message_protected_document_empty_password);
                    errorMessage.setVisibility(View.VISIBLE);
                } else {

                    nativeQuatenixOffice.tryUnlockWritePassword(password);
                    dlg.dismiss();
                }
            }
        };

        // Cancelling the write-password prompt only closes the popup; the activity stays open.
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

    private void showCellValidationError(int titleIconId, String title, String msg) {
        final Dialog dialog = new Dialog(this, R.style.AppThemeDialog);
        // A zero dim amount leaves the content behind the popup undimmed.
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

        // A no-op handler so taps on the popup body are consumed by its root view.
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

    public Rect getSelectedCellBound() {
        return this.selectedCellBound;
    }

    private CellFunctionSelector createCellFunctionSelector(final ViewGroup parent) {
        final CellFunctionSelector cellFunctionMenu = (CellFunctionSelector) getLayoutInflater().inflate(R.layout.sheet_function_menu, parent, false);
        // One-shot handlers. On attach, the phone layout closes the cell input. On detach, the
        // chosen function is written back into the cell input.
        cellFunctionMenu.setAttachDetachListener(new CellFunctionSelector.AttachDetachListener() {

            @Override
            public void onAttach(CellFunctionSelector view) {
                if (Util.isPhoneSize(MainActivity.this)) {
                    closeCellInputArea(false);
                }
                showFuncRecentList();
            }

            @Override
            public void onDetach(final CellFunctionSelector view) {
                findViewById(R.id.sheet_input_area).setVisibility(View.VISIBLE);

                final EditText sheetInput = (EditText) findViewById(R.id.sheet_input_text);
                String inputText = sheetInput.getText().toString();
                int start = sheetInput.getSelectionStart();
                int end = sheetInput.getSelectionEnd();
                String newInputText = "";
                int pos = 0;
                // An empty input becomes a new formula, e.g. "SUM" gives "=SUM(" with the caret at
                // 5. If no function was chosen, the input stays empty.
                if (inputText.isEmpty()) {
                    String selected = view.getSelectedFunction();
                    if (selected != null && selected.length() > 0) {
                        newInputText = "=" + view.getSelectedFunction() + "(";
                        pos = newInputText.length();
                    }
                } else {
                    // A caret at the very start wraps the existing text, e.g. "A1" gives "=SUM(A1"
                    // with the caret at the end.
                    if (start == 0 && end == 0) {
                        newInputText = "=" + view.getSelectedFunction() + "(" + inputText;
                        pos = newInputText.length();
                    } else {
                        // Otherwise the selected range is replaced by the function name and "(".
                        newInputText = inputText.substring(0, start);
                        newInputText += view.getSelectedFunction() + "(";
                        newInputText += inputText.substring(end);
                        pos = start + view.getSelectedFunction().length();
                    }
                }

                sheetInput.setText(newInputText);
                sheetInput.setSelection(pos);
                sheetInput.setFocusable(true);

                // The keyboard is requested 100 ms later, after the input area made visible above
                // has had a chance to lay out and take focus.
                sheetInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(sheetInput);
                    }
                }, 100);

                CustomActionBarView actionbar = (CustomActionBarView) getSupportActionBar().getCustomView();
                actionbar.showActionBar();

                // Cleared so a later detach of the same view does not insert the function again.
                view.setAttachDetachListener(null);
            }
        });

        // The recent-functions tab is checked before the menu is added to the parent.
        final RadioButton recent = (RadioButton) cellFunctionMenu.findViewById(R.id.btn_func_latest);
        recent.setChecked(true);

        parent.addView(cellFunctionMenu);

        // The phone layout hides the action bar while the menu is open; onDetach shows it again.
        if (Util.isPhoneSize(this)) {
            CustomActionBarView actionbar = (CustomActionBarView) getSupportActionBar().getCustomView();
            actionbar.hideActionBar();
        }

        return cellFunctionMenu;
    }

    /**
     * Asks for the open password. showError reveals the invalid-password message when re-prompting
     * after a failed attempt.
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

                if (password.isEmpty()) {
                    errorMessage.setText(R.string.message_protected_document_empty_password);
                    errorMessage.setVisibility(View.VISIBLE);
                } else {
                    openDocument(password, 0);
                    dlg.dismiss();
                }
            }
        };

        // Without a password the document cannot be shown, so cancelling also finishes the
        // activity.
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

    private void updateActionBarToNormalMode() {

        CustomActionBarView menubar = (CustomActionBarView) getSupportActionBar().getCustomView();
        // Maps the document type to an action bar mode. For type 1, the txt flag is checked before
        // reflow, so a txt file never gets the reflow mode. Other types leave the mode unchanged.
        switch (documentType) {
            case 0:
                menubar.setMode(0);
                break;
            case 1:
                if (isTxt) {
                    menubar.setMode(13);
                } else if (isReflow) {
                    menubar.setMode(2);
                } else {
                    menubar.setMode(1);
                }
                break;
            case 2:
                menubar.setMode(4);
                break;
            case 3:
                menubar.setMode(5);
                break;
        }

        ActionBar actionbar = getSupportActionBar();
        // The keyboard is hidden only while the action bar is showing, and never for type 3.
        if (actionbar.isShowing()) {
            if (documentType != 3) {
                // hide keyboard default
                surface.hideKeyboard();
            }
        }
    }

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
     * Bookmarks are loaded only when extra info exists and history.isNdrive() holds. The intent
     * extra "bookmarklist" takes precedence over "bookmarkList" in the bundle. When neither is
     * present, the list is empty.
     */
    private void initializeBookmark() {
        Bundle bundle = getAdditionalInfoBundle();
        if (bundle != null && history.isNdrive()) {
            int[] bookmarks = getIntent().getIntArrayExtra("bookmarklist");
            if (bookmarks == null) {
                bookmarks = bundle.getIntArray("bookmarkList");
            }
            if (bookmarks == null) {
                bookmarks = new int[0];
            }
            // The native side gets a sorted copy, while the controller receives the bookmarks in
            // their given order.
            int[] pageIndexList = bookmarks.clone();

            Arrays.sort(pageIndexList);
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

    public Bundle getAdditionalInfoBundle() {
        Bundle bundle = Util.getAdditionalInfo(getIntent());
        return bundle;
    }

    private boolean isContextMenuShowing() {
        View contextMenu = findViewById(R.id.selection_context_menu);

        return contextMenu != null &&
                contextMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Places the selection context menu next to the selection rectangle (left, top, right,
     * bottom), inside the editor view. The weight picks both the menu mode and the placement rule.
     */
    private void showSelectionContextMenu(int weight, int left, int top, int right, int bottom) {
        SelectionContextMenu v = (SelectionContextMenu) findViewById(R.id.selection_context_menu);
        // The mode is set before measuring because the menu's size depends on it.
        v.setMode(weight);
        Point size = getContextMenuSize(v);
        // Read only after getContextMenuSize, which replaces the layout params with fresh top-left
        // ones.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        int contextMenuWidth = size.x;
        int contextMenuHeight = size.y;

        View editor = findViewById(R.id.custom_view);
        int editorWidth = editor.getMeasuredWidth();
        // fall back to a narrower menu when it does not fit the editor width
        if (weight == 5 && contextMenuWidth >= editorWidth) {
            v.setMode(8);
            size = getContextMenuSize(v);
            // Re-read for the same reason: measuring again installed new layout params.
            p = (RelativeLayout.LayoutParams) v.getLayoutParams();
            contextMenuWidth = size.x;
            contextMenuHeight = size.y;
        }

        int editorLeft = editor.getLeft();
        int editorTop = editor.getTop();
        int editorRight = editor.getRight();
        int editorBottom = editor.getBottom();

        // Free areas above and below the selection, kept clear of the selection handles. If the
        // selection reaches the editor edge, a box can have zero or negative height and then never
        // counts as fitting.
        Rect upperBox = new Rect();
        Rect lowerBox = new Rect();
        int handleSize = getResources().getDimensionPixelSize(R.dimen.handle_size);
        // For weights 1 and 6 the boxes are cut 20 px in from the selection's left or right side.
        // The other weights leave 1.5 handle sizes above the selection.
        if (weight == 1 || weight == 6) {
            upperBox.set(Math.max(left + 20, editorLeft), editorTop, editorRight, top - handleSize);
            lowerBox.set(editorLeft, bottom + handleSize, Math.min(right - 20, editorRight), editorBottom);
        } else {
            upperBox.set(editorLeft, editorTop, editorRight, (int) (top - handleSize * 1.5));
            lowerBox.set(editorLeft, bottom + handleSize, editorRight, editorBottom);
        }
        // Prefer below, then above, whichever fully fits. If neither fits, use the taller box.
        boolean putAtBottom;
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
        // Weights 3 and 4 start 40 px below and 20 px left of the selection. The left clamp runs
        // after the right one, so on a menu wider than the editor the left edge wins.
        if (weight == 3 || weight == 4) {
            y = bottom + 40;
            x = left - 20;
            if (x + size.x > editor.getRight()) {
                x -= x + size.x - editor.getRight();
            }
            if (x < editor.getLeft()) {
                x = editor.getLeft();
            }
            // Only weight 3 may move above the selection; weight 4 always stays below.
            if (weight == 3 && !putAtBottom) {
                y = upperBox.bottom - contextMenuHeight;
                if (y < upperBox.top) {
                    y = upperBox.top;
                }
            }
        } else if (weight == 5) {
            // Weight 5 goes 20 px below. If that would pass the editor bottom, it goes 20 px above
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
            // The default is centred on the selection and clamped to the chosen box. Example: a
            // selection from 100 to 300 with a 120 px menu gives x = 140. Note that x is clamped
            // to 0 here, not to editorLeft.
            if (putAtBottom) {
                x = (right + left) / 2 - contextMenuWidth / 2;
                if (x < 0) {
                    x = 0;
                }

                if (x + contextMenuWidth > editorRight) {
                    x = editorRight - contextMenuWidth;
                }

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

        // Push the menu down by the find bar's height while that bar is visible. A result still
        // above the top is pinned to 10 px.
        y += yOffset;
        if(y < 0){
            y = 10;
        }
        p.leftMargin = x;
        p.topMargin = y;
        v.setLayoutParams(p);
        v.requestLayout();

        v.show();
    }

    /**
     * Measures v with layout params reset to top-left and zero margins. Width is capped at the
     * editor's measured width and height at 500 px. As a side effect, it leaves those new params
     * on v.
     */
    private Point getContextMenuSize(View v) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.leftMargin = 0;
        p.topMargin = 0;
        v.setLayoutParams(p);

        int maxWidth = findViewById(R.id.custom_view).getMeasuredWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);

        int maxHeight = 500;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);

        v.measure(widthSpec, heightSpec);
        int contextMenuWidth = v.getMeasuredWidth();
        int contextMenuHeight = v.getMeasuredHeight();
        Point point = new Point();
        point.set(contextMenuWidth, contextMenuHeight);
        return point;

    }

    private void hideSelectionContextMenu() {
        SelectionContextMenu v = (SelectionContextMenu) findViewById(R.id.selection_context_menu);
        v.hide();
    }

    private void showSlideNote(String text) {
        // The main layout is emptied before the note dialog opens. The note view is inflated
        // against it for layout params only and is not attached to it.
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
     * A zero-based column index becomes a letter, e.g. 0 gives "A" and 2 gives "C".
     */
    private String getColText(int col) {
        char alpha = (char) (col + 65);
        return String.valueOf(alpha);
    }

    private String getRowText(int row) {
        // Converts a zero-based row index to the one-based label, e.g. 0 gives "1".
        return String.valueOf(row + 1);
    }

    private void showKeyboard(View view) {
        view.requestFocus();
        view.requestFocusFromTouch();
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // 1 is InputMethodManager.SHOW_IMPLICIT.
        keyboard.showSoftInput(view, 1);
    }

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
     * Scroll benchmark, run on a worker thread. With goToEnd, it first jumps to page 0 and waits
     * 100 ms on the calling thread. The distance then becomes the document height minus the
     * surface height.
     */
    private void runPerformanceTest(final boolean goToEnd) {
        if (goToEnd) {
            nativeQuatenixOffice.scrollToPage(0);
            sleepQuietly(100);
        }
        int distanceTemp = 5000;
        if (goToEnd) {
            distanceTemp = nativeQuatenixOffice.getTotalDocumentHeightInScreenPx();
            distanceTemp -= surface.getMeasuredHeight();
        }

        // Nothing runs when the document is not taller than the surface.
        if (distanceTemp > 0) {
            final int distance = distanceTemp * -1;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    int currY = 0;
                    final int deltaY = -10;
                    sleepQuietly(1000);
                    nativeQuatenixOffice.printTimeInRenderThread("scrollBenchStart");
                    nativeQuatenixOffice.downEvent(0, 0);
                    nativeQuatenixOffice.setEnableDrawImage(false);
                    // Steps of -10 px every 1 ms until the negative distance is reached, e.g. 5000
                    // px gives 500 scroll events. Image drawing is off in between.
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

            new Thread(r).start();
        }
    }

    /**
     * An interruption just ends the sleep early; it is neither rethrown nor re-flagged.
     */
    private void sleepQuietly(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {

        }
    }

    /**
     * Zoom benchmark around the surface centre. Phases are 0 for start, 1 for change and 2 for
     * done, stepping from 1.1 up to 4.9 (i = 39) in 10 ms steps.
     */
    private void performanceTestZoom() {
        final int centerX = surface.getMeasuredWidth() / 2;
        final int centerY = surface.getMeasuredHeight() / 2;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                sleepQuietly(1000);
                // zoom start
                nativeQuatenixOffice.zoomEvent(centerX, centerY, 1.0f, 0);
                float currZoom = 1.0f;
                for (int i = 1; i < 40; i++) {
                    sleepQuietly(10);
                    currZoom = 1.0f + 0.1f * i;
                    // zoom change
                    nativeQuatenixOffice.zoomEvent(centerX, centerY, currZoom, 1);
                }
                sleepQuietly(10);
                // zoom done
                nativeQuatenixOffice.zoomEvent(centerX, centerY, currZoom, 2);

            }
        };

        new Thread(r).start();
    }

    private void dumpDataModelAndRenderTree() {
        String path = getDocumentFilePath();
        if (path != null) {
            // Documents in app-private files or cache are dumped under the external Download
            // folder with the same file name, so the output can be reached outside the app.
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
            // Writes three files next to the path: ".data.txt", ".pb" and ".ro.xml".
            String filename = path + ".data.txt";
            boolean ret = this.nativeQuatenixOffice.dumpDataModelText(filename);

            String pbfile = path + ".pb";
            nativeQuatenixOffice.dumpPB(pbfile);
            String renderFile = path + ".ro.xml";
            boolean renderRet = nativeQuatenixOffice.dumpRenderingTree(renderFile);
            String message = "!!! dump data failed !!!\n" + path;
            // Success and the media scan depend only on the data-model and render-tree dumps.
            if (ret && renderRet) {
                message = String.format("dump success\n\n%s\n%s\n%s", filename, pbfile, renderFile);
                MediaScannerConnection.scanFile(this, new String[]{filename, pbfile, renderFile}, null, null);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Data Dump").setMessage(message).setNeutralButton("OK", null);
            builder.create().show();
        }
    }

}
