/*
 * Robolectric tests of the selection context menu on stub documents. In a spreadsheet, a dragged
 * range is merged and split, panes are frozen at a cell, and a row is inserted, removed, hidden
 * and shown again from its header. In a word document, a selection gets a yellow highlight. The
 * menu spreads its items over two pages, so chooseItem turns to the other page when the wanted
 * item is not shown.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.click;
import static com.quatenix.office.EditorTestSupport.clickInWindow;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.engineDocument;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.longPress;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.surface;
import static com.quatenix.office.EditorTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quatenix.office.stub.StubDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The selection context menu's sheet items, and the highlight of selected text. */
@RunWith(RobolectricTestRunner.class)
public class EditorContextMenuTest {

    private static boolean shown(MainActivity activity, int id) {
        // isShown is true only when the view and all its ancestors are visible, so an item on the
        // menu's hidden page reads false.
        return activity.findViewById(id).isShown();
    }

    /** Taps the item, turning to the menu's other page first where the item is on it. */
    private static void chooseItem(MainActivity activity, int id, int otherPage) {
        if (!shown(activity, id)) {
            click(activity, otherPage);
        }
        // Fails the test when the item is on neither page.
        assertTrue(shown(activity, id));
        click(activity, id);
    }

    /** A finger put on the document at x,y and moved to x2,y2. */
    private static void drag(MainActivity activity, float x, float y, float x2, float y2) {
        // The three events go straight to the document surface and share one down time, which
        // makes them a single gesture.
        View surface = surface(activity);
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling between events lets the editor handle each event before the next one arrives.
        idle(50);
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x2, y2, 0));
        idle(50);
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        // The longer wait after the finger lifts lets the editor finish the selection.
        idle(500);
    }

    @Test
    public void cellsAreMergedFrozenAndRowsHiddenInsertedAndRemoved() throws Exception {
        MainActivity activity = open(document("ledger.xlsx"));
        StubDocument.Sheet budget = engineDocument(activity).content.sheets.get(0);

        // A2:B3 by dragging from A2, then a long press in it; two of its cells hold values
        tap(activity, 40 + 50, 40 + 60);
        // Dragging from A2 to B3 extends the selection that the tap began.
        drag(activity, 40 + 50, 40 + 60, 40 + 150, 40 + 100);
        longPress(activity, 40 + 150, 40 + 100);
        assertTrue(shown(activity, R.id.selection_context_menu));
        chooseItem(activity, R.id.menu_cell_merge, R.id.menu_cell_2);
        // The merge is confirmed in a dialog, whose apply button is pressed through the dialog's
        // own window.
        clickInWindow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_apply);
        assertEquals(List.of("A2:B3"), budget.merged);
        // Only A2's value, Rent, survives the merge.
        assertEquals("Rent", budget.cells.get("A2"));

        // the merged cell offers to split it; then each cell is selectable again, and panes freeze at it
        longPress(activity, 40 + 50, 40 + 60);
        chooseItem(activity, R.id.menu_cell_merge, R.id.menu_cell_2);
        // On a merged cell the same item reads as the split command, and choosing it has removed
        // the merge.
        assertEquals(activity.getString(R.string.split_cell),
                ((TextView) activity.findViewById(R.id.menu_cell_merge)).getText().toString());
        assertTrue(budget.merged.isEmpty());
        assertEquals("Rent", budget.cells.get("A2"));
        tap(activity, 40 + 150, 40 + 100);
        int[] cell = engineDocument(activity).selectedCells;
        // A tap at B3 now selects a single cell: selectedCells[0] equals [2] and [1] equals [3].
        assertTrue(cell[0] == cell[2] && cell[1] == cell[3]);
        longPress(activity, 40 + 50, 40 + 60);
        chooseItem(activity, R.id.menu_cell_fixedlayout, R.id.menu_cell_2);
        assertEquals("A2", budget.frozen);
        longPress(activity, 40 + 50, 40 + 60);
        // Turns the page as chooseItem does but clicks nothing, so the item's label can be read.
        // While panes are frozen, the item offers to cancel.
        if (!shown(activity, R.id.menu_cell_fixedlayout)) {
            click(activity, R.id.menu_cell_2);
        }
        assertEquals(activity.getString(R.string.cell_fixedlayout_cancel),
                ((TextView) activity.findViewById(R.id.menu_cell_fixedlayout)).getText().toString());

        // the merge kept the first value only; the third row's header: insert a row before it,
        // remove it again, hide it, show it
        tap(activity, 20, 40 + 100);
        assertTrue(shown(activity, R.id.selection_context_menu));
        chooseItem(activity, R.id.menu_cell_add_row_column, R.id.menu_namecell_2);
        // Inserting a row before the third row moves Rent share from A4 to A5.
        assertEquals("Rent share", budget.cells.get("A5"));
        tap(activity, 20, 40 + 100);
        click(activity, R.id.menu_delete);
        // Removing the inserted row brings Rent share back to A4.
        assertEquals("Rent share", budget.cells.get("A4"));
        tap(activity, 20, 40 + 100);
        chooseItem(activity, R.id.menu_hide, R.id.menu_namecell_2);
        // The hidden third row is recorded as 2.
        assertTrue(budget.hiddenRows.contains(2));
        tap(activity, 20, 40 + 60);
        // The unhide item is chosen from the second row's header, next to the hidden row.
        chooseItem(activity, R.id.menu_unhide, R.id.menu_namecell_2);
        assertTrue(budget.hiddenRows.isEmpty());
    }

    @Test
    public void selectedTextIsHighlighted() throws Exception {
        MainActivity activity = open(document("report.docx"));
        // "First"
        longPress(activity, 2 * StubDocument.CHAR_WIDTH, 10);
        // Highlight is not on the page shown after the long press, so chooseItem turns to
        // menu_text_2.
        assertFalse(shown(activity, R.id.menu_highlight));
        chooseItem(activity, R.id.menu_highlight, R.id.menu_text_2);
        // The selection's background color becomes 0xFFFF00, yellow as RGB.
        assertEquals(Integer.valueOf(0xFFFF00), engineDocument(activity).getStyle(false).backgroundColor);
    }
}
