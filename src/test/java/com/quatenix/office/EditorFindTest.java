/*
 * Robolectric tests of the editor's find bar, driven through EditorTestSupport helpers: each test
 * opens a document, opens the bar from the replace menu, fills its fields and presses its buttons,
 * then checks the stub engine document or the popup message. The helpers type, message and
 * configure wrap the repeated steps. configure needs the find bar already open, since it starts
 * from the bar's mode button.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.chooseMenu;
import static com.quatenix.office.EditorTestSupport.click;
import static com.quatenix.office.EditorTestSupport.clickInWindow;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.engineDocument;
import static com.quatenix.office.EditorTestSupport.latestPopupWindow;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quatenix.office.stub.StubDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorFindTest {

    /**
     * Sets the field's text directly, with no key events, so nothing is searched until a find or
     * replace button is pressed.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the message view of the latest popup window, so it is meaningful only right after a
     * step that shows one, such as a search with no match.
     */
    private static String message() {
        return ((TextView) latestPopupWindow().getContentView().findViewById(R.id.message)).getText().toString();
    }

    /** The find bar's config dialog: find or replace, and in sheets the range. */
    private static void configure(MainActivity activity, int... items) {
        // Opens the config dialog and clicks each given item in order. The dialog may still be up
        // afterwards, so a tap on its root then closes it; that tap is skipped when it has already
        // gone.
        click(activity, R.id.btn_find_change_mode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int item : items) {
            clickInWindow(dialog.getWindow().getDecorView(), item);
        }
        if (dialog.isShowing()) {
            clickInWindow(dialog.getWindow().getDecorView(), R.id.dialog_find_replace_config_root);
        }
    }

    @Test
    public void findsNextAndPreviousAndSaysWhenNothingIsFound() throws Exception {
        MainActivity activity = open(document("report.docx"));
        StubDocument document = engineDocument(activity);
        // The text is taken before searching, so the expected offsets come from the same content
        // the search runs over.
        String text = document.content.text;

        chooseMenu(activity, R.id.menu_replace);
        assertTrue(activity.findViewById(R.id.find).isShown());
        type(activity, R.id.txt_find, "line 4");
        click(activity, R.id.btn_find_next);
        assertEquals(text.indexOf("Line 4"), document.getSelectionStart());
        click(activity, R.id.btn_find_next);
        assertEquals(text.indexOf("Line 40"), document.getSelectionStart());
        click(activity, R.id.btn_find_prev);
        assertEquals(text.indexOf("Line 4"), document.getSelectionStart());

        type(activity, R.id.txt_find, "nowhere");
        click(activity, R.id.btn_find_next);
        // With no match the selection is left alone and a popup carries the no-result string.
        assertEquals(activity.getString(R.string.find_no_result), message());

        // the find bar hides the action bar, and a tap on the document closes it and brings the bar back
        assertFalse(activity.getSupportActionBar().isShowing());
        // Any tap on the document closes the bar; these coordinates only need to land inside it.
        tap(activity, 0, 10);
        assertFalse(activity.findViewById(R.id.find).isShown());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void replacesOneAtATimeOrAll() throws Exception {
        MainActivity activity = open(document("report.docx"));
        StubDocument document = engineDocument(activity);

        chooseMenu(activity, R.id.menu_replace);
        // Replace mode has to be chosen in the dialog before the replace row shows and the replace
        // buttons act.
        configure(activity, R.id.dialog_find_replace_config_replace);
        assertTrue(activity.findViewById(R.id.tablerow_replace).isShown());

        type(activity, R.id.txt_find, "paragraph");
        type(activity, R.id.txt_replace, "part");
        // the first press finds the match, the next replaces it and finds the one after
        click(activity, R.id.btn_replace);
        click(activity, R.id.btn_replace);
        // Only the first "paragraph" became "part" and the second is untouched, so one replace
        // press changes exactly one match.
        assertTrue(document.content.text.startsWith("First part\nSecond paragraph"));

        type(activity, R.id.txt_find, "line");
        type(activity, R.id.txt_replace, "Row");
        click(activity, R.id.btn_replace_all);
        // 43 is put into the plural message by String.format. No "Line" left while "Row 45" is
        // present shows that replace all ignores case and reaches the last line.
        assertEquals(String.format(activity.getString(R.string.replace_all_message_other), 43), message());
        assertFalse(document.content.text.contains("Line"));
        assertTrue(document.content.text.contains("Row 45"));
    }

    @Test
    public void findsInTheSheetOrInAllSheets() throws Exception {
        MainActivity activity = open(document("book.xlsx"));

        chooseMenu(activity, R.id.menu_replace);
        type(activity, R.id.txt_find, "q1");
        click(activity, R.id.btn_find_next);
        // The default range is the current sheet, where "q1" is not found.
        assertEquals(activity.getString(R.string.find_no_result), message());

        configure(activity, R.id.dialog_find_replace_config_range_all);
        click(activity, R.id.btn_find_next);
        // With the range set to all sheets, the same search moves to sheet index 1, and the input
        // bar shows the found cell's content.
        assertEquals(1, activity.getNativeQuatenixOffice().getSelectedSheetIndex());
        assertEquals("Q1", ((TextView) activity.findViewById(R.id.sheet_input_text)).getText().toString());
    }
}
