/*
 * Checks that an edited cloud document is saved back to the stub server. openCloudDocument puts
 * Report.docx in alice's cloud, signs her in, opens the file through
 * QuatenixGcsApiImpl.openCloudFile from a bare activity, and brings up the editor that is started.
 * Each save goes through the dialog shown on back. That dialog leads to CloudSaveActivity, which
 * starts LoginActivity; the login result is passed straight back, and once the save screen
 * finishes, its result goes to the editor. The server copy's document.xml is then searched for the
 * typed text.
 */
package com.quatenix.office.gcs.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;
import com.quatenix.office.gcs.CloudTestSupport;
import com.quatenix.office.gcs.QuatenixGcsApiImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest extends CloudTestSupport {

    @Test
    public void saveUploadsACloudDocumentEachTime() throws Exception {
        MainActivity editor = openCloudDocument();
        type(editor, "Hello");
        chooseOnBack(editor, R.id.btn_save);
        // Carries the save through the sign-in check to the upload, and the server copy must then
        // contain the typed text.
        upload(editor);
        assertTrue(documentText("alice", "Report.docx").contains("Hello"));

        // A second save of the same open document must upload again, which is shown by the new
        // text reaching the server.
        type(editor, "Again");
        chooseOnBack(editor, R.id.btn_save);
        upload(editor);
        assertTrue(documentText("alice", "Report.docx").contains("Again"));
    }

    @Test
    public void saveAsGoesToThePickedFolderAndAsksBeforeReplacing() throws Exception {
        cloudFile("alice", "Projects/plan.txt", "plan");
        MainActivity editor = openCloudDocument();
        type(editor, "Copy");
        chooseOnBack(editor, R.id.btn_saveas);
        Dialog saveAs = ShadowDialog.getLatestDialog();
        // Picks the cloud as the target in the save-as dialog, then opens the folder picker.
        saveAs.findViewById(R.id.btn_load_cloud_quatenix).performClick();
        saveAs.findViewById(R.id.path_info_quatenix_change_path).performClick();
        CloudDirectorySelectedActivity folders = started(editor, CloudDirectorySelectedActivity.class);
        // The picker lists folders from the server, so its select button exists only after a row
        // has loaded. Projects is the only folder in alice's cloud, so the first select button
        // picks it.
        waitFor(() -> folders.findViewById(R.id.btn_directory_selected) != null);
        folders.findViewById(R.id.btn_directory_selected).performClick();
        folders.findViewById(R.id.btn_directory_save).performClick();
        returnResult(folders, editor);
        ((TextView) saveAs.findViewById(R.id.txt_filename)).setText("Copy");
        // Confirms the save-as dialog. The name Copy must arrive as Copy.docx inside the picked
        // folder.
        saveAs.findViewById(R.id.actionbar_popup_right).performClick();
        upload(editor);
        assertTrue(documentText("alice", "Projects/Copy.docx").contains("Copy"));

        type(editor, "Over");
        chooseOnBack(editor, R.id.btn_saveas);
        Dialog again = ShadowDialog.getLatestDialog();
        // This time no folder is picked, and the result must replace Report.docx at the top of
        // alice's folder.
        again.findViewById(R.id.btn_load_cloud_quatenix).performClick();
        ((TextView) again.findViewById(R.id.txt_filename)).setText("Report");
        again.findViewById(R.id.actionbar_popup_right).performClick();
        CloudSaveActivity save = started(editor, CloudSaveActivity.class);
        LoginActivity login = started(save, LoginActivity.class);
        returnResult(login, save);
        // Waits for a new dialog other than the save-as one, which asks whether to replace the
        // existing Report.docx. btn_apply confirms the replacement.
        waitFor(() -> ShadowDialog.getLatestDialog() != again && ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
        // Only the save screen's finish is awaited, because nothing after this step uses the
        // editor.
        waitFor(save::isFinishing);
        assertTrue(documentText("alice", "Report.docx").contains("Over"));
    }

    /** Report.docx of the cloud opened as a tap on it in the cloud list opens it. */
    private MainActivity openCloudDocument() throws Exception {
        String fileId = cloudDocument("alice", "Report.docx");
        signIn("alice");
        // A bare Activity calls openCloudFile, so the editor intent it starts can be read from
        // that activity's shadow.
        Activity list = Robolectric.setupActivity(Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("resourceno", fileId);
        bundle.putString("parentId", "0");
        new QuatenixGcsApiImpl().openCloudFile(list, bundle);
        // The file is opened asynchronously, so the test waits until an activity start is
        // recorded.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return startedEditor(list);
    }

    /** Back on the edited document, then a button of the dialog that asks whether to save. */
    private static void chooseOnBack(MainActivity editor, int button) {
        // Back on an edited document shows the dialog that asks whether to save, and the chosen
        // button must be visible before it is clicked.
        editor.onBackPressed();
        View view = ShadowDialog.getLatestDialog().findViewById(button);
        assertTrue(view.isShown());
        view.performClick();
        // Lets the click's work run so the save screen's start is recorded before upload reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cloud save screen that the editor started, through its sign-in check to its result. */
    private static void upload(MainActivity editor) throws Exception {
        CloudSaveActivity save = started(editor, CloudSaveActivity.class);
        LoginActivity login = started(save, LoginActivity.class);
        // The login result is returned without filling in the form, because alice is already
        // signed in from openCloudDocument.
        returnResult(login, save);
        waitFor(save::isFinishing);
        // The editor gets the save screen's result, and the idle lets it handle that result before
        // the next step.
        returnResult(save, editor);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
