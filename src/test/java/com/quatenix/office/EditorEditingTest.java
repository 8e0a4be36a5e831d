/*
 * Robolectric tests of editing a word document through the editor's buttons and keys, checking the
 * stub engine's first line after each step. One test covers typing, the delete key, undo and redo,
 * and the back key pressed during an undo. The other covers cut, copy and paste through the
 * selection menu, the options menu and the system clipboard.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.chooseMenu;
import static com.quatenix.office.EditorTestSupport.click;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.engineDocument;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.longPress;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.pressKey;
import static com.quatenix.office.EditorTestSupport.tap;
import static com.quatenix.office.EditorTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;

import com.quatenix.office.stub.StubDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorEditingTest {

    private static String firstLine(MainActivity activity) {
        // Returns the first line of the engine's text, where all of these edits fall.
        return engineDocument(activity).content.text.split("\n")[0];
    }

    @Test
    public void typeDeleteUndoAndRedo() throws Exception {
        MainActivity activity = open(document("report.docx"));
        // a tap after "First" puts the caret there
        tap(activity, 5 * StubDocument.CHAR_WIDTH, 10);
        // The undo button is shown once the caret is placed.
        assertTrue(activity.findViewById(R.id.menu_undo).isShown());

        type(activity, "!!");
        // The delete key removes one of the two typed characters.
        pressKey(activity, KeyEvent.KEYCODE_DEL);
        assertEquals("First! paragraph", firstLine(activity));

        click(activity, R.id.menu_undo);
        // The first undo brings back the deleted character and the second removes the typed "!!",
        // after which undo is disabled. So the typing and the delete are undone as two separate
        // steps.
        assertEquals("First!! paragraph", firstLine(activity));
        click(activity, R.id.menu_undo);
        assertEquals("First paragraph", firstLine(activity));
        assertFalse(activity.findViewById(R.id.menu_undo).isEnabled());

        click(activity, R.id.menu_redo);
        // Redo puts the typed text back.
        assertEquals("First!! paragraph", firstLine(activity));

        // the back key while the wait dialog of an undo shows leaves the document open
        activity.findViewById(R.id.menu_undo).performClick();
        // Back is pressed on the wait dialog the undo shows. After idling, the undo has still run
        // and the activity stays open.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(0);
        assertFalse(activity.isFinishing());
        assertEquals("First paragraph", firstLine(activity));
    }

    @Test
    public void cutCopyAndPaste() throws Exception {
        MainActivity activity = open(document("report.docx"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // a long press on "First" selects it
        longPress(activity, 2 * StubDocument.CHAR_WIDTH, 10);
        assertTrue(activity.findViewById(R.id.selection_context_menu).isShown());
        click(activity, R.id.menu_cut);
        assertEquals(" paragraph", firstLine(activity));
        // Cut puts the word on the system clipboard as plain text.
        assertEquals("First", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // at the end of the line
        tap(activity, 20 * StubDocument.CHAR_WIDTH, 10);
        chooseMenu(activity, R.id.menu_paste);
        // Paste from the options menu inserts at the caret.
        assertEquals(" paragraphFirst", firstLine(activity));

        // The long press selects paragraphFirst, the whole word under it, because the paste left
        // no space between the two parts.
        longPress(activity, 12 * StubDocument.CHAR_WIDTH, 10);
        click(activity, R.id.menu_copy);
        tap(activity, 0, 10);
        // Pasting at the start of the line puts the copy before the leading space.
        chooseMenu(activity, R.id.menu_paste);
        assertEquals("paragraphFirst paragraphFirst", firstLine(activity));
    }
}
