/*
 * Tests of the spreadsheet editor's sheet tabs and cell input bar. tabNames reads the laid-out tab
 * views and marks the checked one, tapTab clicks a tab, and tabMenu taps the selected tab to open
 * its popup menu and choose an item. The tab test is one sequence in which every step relies on
 * the order and selection left by the step before. The cell test edits B3 and checks the stub
 * sheet's cells.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.click;
import static com.quatenix.office.EditorTestSupport.clickInWindow;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.latestPopupWindow;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.tap;
import static com.quatenix.office.EditorTestSupport.choosePopupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quatenix.office.stub.StubDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorSheetsTest {

    private static RecyclerView tabs(MainActivity activity) {
        return activity.findViewById(R.id.sheet_tab_list);
    }

    /** The names on the tabs, and the selected one's marked with a star. */
    private static List<String> tabNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView tabs = tabs(activity);
        // Counts the laid-out children, not the adapter's items, so the result only covers tabs
        // that currently have views.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            android.widget.CheckedTextView tab = tabs.getChildAt(i).findViewById(android.R.id.title);
            names.add(tab.getText() + (tab.isChecked() ? "*" : ""));
        }
        return names;
    }

    private static void tapTab(MainActivity activity, int position) {
        // The child index is taken as the tab's position, which holds while every tab has a view
        // in order.
        tabs(activity).getChildAt(position).performClick();
        idle(0);
    }

    /** Chooses an item of the tab's popup menu, which a tap on the selected tab opens. */
    private static void tabMenu(MainActivity activity, int position, int itemId) {
        // The tab given must already be selected for the tap to open the menu and not just select
        // it.
        tapTab(activity, position);
        choosePopupItem(itemId);
    }

    private static void rename(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.content_layout)).getChildAt(0)).setText(name);
        clickInWindow(dialog.getWindow().getDecorView(), R.id.btn_apply);
    }

    @Test
    public void sheetTabsAreAddedRenamedCopiedMovedHiddenAndDeleted() throws Exception {
        MainActivity activity = open(document("ledger.xlsx"));
        // The first sheet is selected on open.
        assertEquals(Arrays.asList("Budget*", "Plan", "Notes"), tabNames(activity));

        tapTab(activity, 1);
        assertEquals(1, activity.getNativeQuatenixOffice().getSelectedSheetIndex());
        assertEquals(Arrays.asList("Budget", "Plan*", "Notes"), tabNames(activity));

        click(activity, R.id.sheet_add);
        // A new sheet is added at the end as Sheet4 and selected.
        assertEquals(Arrays.asList("Budget", "Plan", "Notes", "Sheet4*"), tabNames(activity));

        // a name another sheet has is refused, with the dialog kept open
        tabMenu(activity, 3, R.id.sheet_change_name);
        rename("Plan");
        // A duplicate name keeps the same dialog up, so the next rename goes into it again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        rename("Summary");
        assertEquals(Arrays.asList("Budget", "Plan", "Notes", "Summary*"), tabNames(activity));

        tabMenu(activity, 3, R.id.sheet_move_to_left);
        // Moving left swaps Summary with Notes.
        assertEquals(Arrays.asList("Budget", "Plan", "Summary*", "Notes"), tabNames(activity));

        // a long press lifts the tab, which then goes where the finger takes it
        RecyclerView tabs = tabs(activity);
        View summary = tabs.getChildAt(2);
        long down = SystemClock.uptimeMillis();
        float y = summary.getHeight() / 2f;
        // Pressed 5 pixels into Summary's tab, then held longer than the long-press timeout so the
        // tab is lifted.
        tabs.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, summary.getX() + 5, y, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // The finger moves left by a quarter of the tab's width every 60 ms, from Summary's left
        // edge until it is half a width past the list's start.
        for (float x = summary.getX(); x > -summary.getWidth() / 2f; x -= summary.getWidth() / 4f) {
            tabs.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            idle(60);
        }
        // Lifted at x 0 so the tab drops first; its selection goes with it.
        tabs.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, y, 0));
        idle(0);
        assertEquals(Arrays.asList("Summary*", "Budget", "Plan", "Notes"), tabNames(activity));

        tabMenu(activity, 0, R.id.sheet_copy);
        // The copy of the selected Summary is named "Summary (2)", placed right after it at index
        // 1, and selected.
        assertEquals("Summary (2)", activity.getNativeQuatenixOffice().getSheetNames()[1]);
        assertEquals(1, activity.getNativeQuatenixOffice().getSelectedSheetIndex());

        // hiding the selected sheet selects the next; it comes back from the reveal list
        tabMenu(activity, 1, R.id.sheet_hide);
        // Hiding Summary (2) selects Budget, and the hidden tab drops out of the list.
        assertEquals(Arrays.asList("Summary", "Budget*", "Plan", "Notes"), tabNames(activity));
        tabMenu(activity, 1, R.id.sheet_reveal);
        clickInWindow(latestPopupWindow().getContentView(), R.id.btn_apply);
        // After the reveal there are five sheets again, counted from the adapter's items, not from
        // laid-out children.
        assertEquals(5, tabs.getAdapter().getItemCount());

        tabMenu(activity, 2, R.id.sheet_delete);
        clickInWindow(latestPopupWindow().getContentView(), R.id.btn_apply);
        // Order after the reveal is Summary, Summary (2), Budget, Plan, Notes; deleting Budget at
        // index 2 selects Plan, which moves into its place.
        assertEquals(Arrays.asList("Summary", "Summary (2)", "Plan*", "Notes"), tabNames(activity));
    }

    @Test
    public void aCellIsEditedInTheInputBarAndItsValidationErrorShown() throws Exception {
        MainActivity activity = open(document("ledger.xlsx"));
        StubDocument.Sheet budget = EditorTestSupport.engineDocument(activity).content.sheets.get(0);
        EditText input = activity.findViewById(R.id.sheet_input_text);

        // B3: the second column, third row, below and right of the headers
        tap(activity, 40 + 150, 40 + 100);
        assertTrue(activity.findViewById(R.id.sheet_input_area).isShown());
        // Selecting B3 opens the input bar with its value, 300.
        assertEquals("300", input.getText().toString());

        input.setText("450");
        click(activity, R.id.btn_sheet_update_cell);
        // Updating stores the text under the cell's name in the stub sheet.
        assertEquals("450", budget.cells.get("B3"));

        input.setText("9999");
        // 9999 is above the limit of 5000, so the update is refused.
        click(activity, R.id.btn_sheet_update_cell);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Amount", ((TextView) error.findViewById(R.id.title)).getText().toString());
        assertEquals("Enter a whole number from 0 to 5000.", ((TextView) error.findViewById(R.id.message)).getText().toString());
        // The refused value is not stored, and the cell keeps 450.
        assertEquals("450", budget.cells.get("B3"));
    }
}
