/*
 * Tests of document passwords and read-only opening. enterPassword fills and applies whatever
 * password prompt is the latest dialog, and passwordDialog finds the dialog that the set-password
 * menu shows. A protected file only shows its text in the stub document once the read password is
 * accepted, and only takes edits after the write password. Each outcome is checked through the
 * document text, a toast, or a message view in the dialog.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.chooseMenu;
import static com.quatenix.office.EditorTestSupport.clickInWindow;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.engineDocument;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.latestPopupWindow;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.tap;
import static com.quatenix.office.EditorTestSupport.type;
import static com.quatenix.office.EditorTestSupport.viewIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorPasswordTest {

    /** Gives the password to the prompt on top. */
    private static View enterPassword(String password) {
        // Works on the latest dialog, so the prompt must be the most recently shown one; the decor
        // view is returned for further lookups.
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) prompt.findViewById(R.id.password)).setText(password);
        clickInWindow(prompt, R.id.btn_apply);
        return prompt;
    }

    private static View passwordDialog(MainActivity activity) {
        // Found by its fragment tag, which exists only after the set-password menu has been
        // chosen.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdatePasswordDialog")).getDialog();
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void aProtectedDocumentOpensWithItsPassword() throws Exception {
        MainActivity activity = open(document("secret.ndoc"));
        // Opening a protected file takes time before the prompt shows; without the wait the latest
        // dialog would not yet be the prompt.
        idle(1500);

        enterPassword("wrong");
        // A wrong password leaves a prompt up with its invalid-password view shown.
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(again.findViewById(R.id.invalid_password).isShown());

        enterPassword("open");
        // The text reaches the engine only once the read password is right.
        assertEquals("Secret plan\nSecond line", engineDocument(activity).content.text);
    }

    @Test
    public void theWritePasswordUnlocksEditing() throws Exception {
        MainActivity activity = open(document("secret.ndoc"));
        idle(1500);
        enterPassword("open");

        tap(activity, 0, 10);
        type(activity, "X");
        // With only the read password given, typing leaves the text unchanged.
        assertEquals("Secret plan\nSecond line", engineDocument(activity).content.text);

        // "edit" is taken as the write password and answered with the unlock toast.
        enterPassword("edit");
        assertEquals(activity.getString(R.string.message_write_unlock_success), ShadowToast.getTextOfLatestToast());
        type(activity, "X");
        // The same typing now lands at the tapped start of the text.
        assertEquals("XSecret plan\nSecond line", engineDocument(activity).content.text);
    }

    @Test
    public void passwordsSetAreAskedForWhenTheFileIsReopened() throws Exception {
        File file = document("memo.ndoc");
        MainActivity activity = open(file);

        chooseMenu(activity, R.id.menu_set_pw);
        View dialog = passwordDialog(activity);
        ((EditText) dialog.findViewById(R.id.new_read_password)).setText("abc");
        clickInWindow(dialog, R.id.btn_apply);
        assertEquals(activity.getString(R.string.update_password_success), ShadowToast.getTextOfLatestToast());

        // Back asks about saving, and saving writes the password into the file, so the reopened
        // file is protected.
        activity.onBackPressed();
        idle(0);
        clickInWindow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_save);

        MainActivity reopened = open(file);
        idle(1500);
        // The reopened file shows the protected-document prompt before its text.
        assertEquals(activity.getString(R.string.message_protected_document_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        enterPassword("abc");
        assertEquals("Plain memo", engineDocument(reopened).content.text);
    }

    @Test
    public void aWrongCurrentPasswordIsRefused() throws Exception {
        MainActivity activity = open(document("secret.ndoc"));
        idle(1500);
        enterPassword("open");

        chooseMenu(activity, R.id.menu_set_pw);
        View dialog = passwordDialog(activity);
        ((EditText) dialog.findViewById(R.id.current_read_password)).setText("guess");
        ((EditText) dialog.findViewById(R.id.new_read_password)).setText("abc");
        // A wrong current password with a new one.
        clickInWindow(dialog, R.id.btn_apply);

        assertEquals(activity.getString(R.string.update_password_invalid_read_password),
                ((TextView) dialog.findViewById(R.id.update_password_error)).getText().toString());
        // The refused change leaves the document's read password set.
        assertTrue(engineDocument(activity).content.readPassword.length() > 0);
        activity.onBackPressed();
        // Back then finishes the activity, with no save prompt in between.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReadOnlyDocumentCannotBeChanged() throws Exception {
        // a cloud document shared to be read only
        Bundle info = new Bundle();
        // These values go into the "additionalinfo" extra of the view intent; ownership "R" opens
        // the document read-only.
        info.putString("href", "/shared/report.docx");
        info.putString("resourceno", "42");
        info.putString("ownership", "R");
        MainActivity activity = open(viewIntent(document("report.docx")).putExtra("additionalinfo", info)).get();

        tap(activity, 0, 10);
        type(activity, "X");
        // The typed "X" is dropped, and a popup gives the read-only warning.
        assertTrue(engineDocument(activity).content.text.startsWith("First paragraph"));
        assertEquals(activity.getString(R.string.warning_read_only),
                ((TextView) latestPopupWindow().getContentView().findViewById(R.id.message)).getText().toString());
    }
}
