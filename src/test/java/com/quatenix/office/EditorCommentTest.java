/*
 * Robolectric tests of comments in the editor. comment() inserts a memo through the Insert menu,
 * writes its text and saves it, and each test then checks the stub engine's document. In a word
 * document, two comments on the first line are walked through with previous and next, then one is
 * edited and one deleted. In a spreadsheet, a comment on A2 shows only when A2 is tapped and is
 * removed with the delete button.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.click;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.engineDocument;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.longPress;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.tap;
import static com.quatenix.office.EditorTestSupport.chooseInsert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quatenix.office.stub.StubDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorCommentTest {

    private static String shownComment(MainActivity activity) {
        // Reads the comment view's edit field, so the view has to be in the layout.
        return ((EditText) activity.findViewById(R.id.comment_content)).getText().toString();
    }

    /** A comment on what is selected, written in the comment view and saved. */
    private static void comment(MainActivity activity, String text) {
        chooseInsert(activity, R.id.menu_insert_memo);
        // Idling 200 ms lets the comment view appear before its field is written.
        idle(200);
        ((EditText) activity.findViewById(R.id.comment_content)).setText(text);
        click(activity, R.id.btn_comment_save);
    }

    @Test
    public void wordCommentsAreAddedEditedWalkedThroughAndDeleted() throws Exception {
        MainActivity activity = open(document("report.docx"));
        // "First" and "paragraph" of the first line
        longPress(activity, 2 * StubDocument.CHAR_WIDTH, 10);
        comment(activity, "Check this word");
        // After saving, the comment view is gone from the layout.
        assertNull(activity.findViewById(R.id.comment_view));
        longPress(activity, 10 * StubDocument.CHAR_WIDTH, 10);
        comment(activity, "And this one");
        assertEquals(2, engineDocument(activity).content.comments.size());

        // a tap on commented text shows the paragraph's comments, from the first
        tap(activity, 2 * StubDocument.CHAR_WIDTH, 10);
        idle(200);
        assertEquals("Check this word", shownComment(activity));
        // The previous button is disabled while the first comment is shown.
        assertFalse(activity.findViewById(R.id.btn_comment_prev).isEnabled());
        click(activity, R.id.btn_comment_next);
        assertEquals("And this one", shownComment(activity));
        // Going back to the first comment makes the edit and save below change comments.get(0).
        click(activity, R.id.btn_comment_prev);

        ((EditText) activity.findViewById(R.id.comment_content)).setText("Checked");
        click(activity, R.id.btn_comment_save);
        assertEquals("Checked", engineDocument(activity).content.comments.get(0).text);

        tap(activity, 2 * StubDocument.CHAR_WIDTH, 10);
        idle(200);
        // Deleting while the first comment is shown leaves only the second comment.
        click(activity, R.id.btn_comment_delete);
        assertEquals(1, engineDocument(activity).content.comments.size());
        assertEquals("And this one", engineDocument(activity).content.comments.get(0).text);
    }

    @Test
    public void aCellCommentShowsWhenItsCellIsTapped() throws Exception {
        MainActivity activity = open(document("book.xlsx"));
        // A2
        tap(activity, 60, 100);
        comment(activity, "Monthly");
        // Cell comments are kept per sheet, keyed by cell name.
        assertEquals("Monthly", engineDocument(activity).content.sheets.get(0).comments.get("A2").text);

        tap(activity, 160, 100);
        // Tapping a cell 100 px to the right shows no comment view.
        assertNull(activity.findViewById(R.id.comment_view));
        tap(activity, 60, 100);
        idle(200);
        assertEquals("Monthly", shownComment(activity));
        assertTrue(activity.findViewById(R.id.comment_view).isShown());

        click(activity, R.id.btn_comment_delete);
        assertTrue(engineDocument(activity).content.sheets.get(0).comments.isEmpty());
    }
}
