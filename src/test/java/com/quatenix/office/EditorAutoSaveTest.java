/*
 * Robolectric tests of auto-save in the editor, using the EditorTestSupport helpers to open stub
 * documents, tap and type. After an edit and twenty seconds of idle time, a cache subfolder holds
 * an autosave file named for the document kind. Reopening a document whose edits were left unsaved
 * offers to restore them. The auto-save list, opened from the menu, returns a result that the
 * editor turns into an intent opening the restored text.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.chooseMenu;
import static com.quatenix.office.EditorTestSupport.clickInWindow;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.engineDocument;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.tap;
import static com.quatenix.office.EditorTestSupport.type;
import static com.quatenix.office.EditorTestSupport.viewIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorAutoSaveTest {

    /** The files in the editor's temporary folders. */
    private static List<String> tempFiles(Activity activity) {
        List<String> names = new ArrayList<>();
        for (File folder : activity.getCacheDir().listFiles()) {
            String[] files = folder.list();
            // File.list() returns null for a plain file, so files lying directly in the cache
            // directory are passed over.
            for (int i = 0; files != null && i < files.length; i++) {
                names.add(files[i]);
            }
        }
        return names;
    }

    private static MainActivity edited(String name) throws Exception {
        // Opens the document, taps near the top left to place the caret, and types, which leaves
        // an unsaved edit.
        MainActivity activity = open(document(name));
        tap(activity, 0, 10);
        type(activity, "Changed ");
        return activity;
    }

    @Test
    public void editsAreAutoSavedSoonAfter() throws Exception {
        MainActivity word = edited("report.docx");
        // Twenty seconds of idle time give the auto-save room to run before the temp folders are
        // read.
        idle(20_000);
        assertTrue(tempFiles(word).contains("autosave.word.pb"));

        MainActivity slides = edited("deck.pptx");
        idle(20_000);
        assertTrue(tempFiles(slides).contains("autosave.slide.pb"));
        // No file is left with the .saving suffix once the save is done.
        assertTrue(tempFiles(slides).stream().noneMatch(file -> file.endsWith(".saving")));
    }

    @Test
    public void reopeningOffersTheAutoSave() throws Exception {
        File file = document("report.docx");
        ActivityController<MainActivity> first = open(viewIntent(file));
        tap(first.get(), 0, 10);
        type(first.get(), "Unsaved ");
        // the editor goes to the background and its process ends there
        first.pause();

        // Opening the same file again shows a prompt after 1.5 s of idle time. Applying it
        // finishes this activity and starts another.
        MainActivity again = open(file);
        idle(1500);
        Dialog prompt = ShadowDialog.getLatestDialog();
        clickInWindow(prompt.getWindow().getDecorView(), R.id.btn_apply);
        assertTrue(again.isFinishing());

        MainActivity restored = open(shadowOf(again).getNextStartedActivity()).get();
        // The started intent opens a document whose text begins with what was typed before the
        // pause.
        assertTrue(engineDocument(restored).content.text.startsWith("Unsaved First paragraph"));
    }

    @Test
    public void theAutoSavedFilesListRestoresADocument() throws Exception {
        // AsyncTask work runs inline so the auto-save list has loaded by the time it is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = edited("report.docx");
        idle(20_000);

        chooseMenu(activity, R.id.menu_view_auto_save);
        // The menu item starts the list for a result. The shadow keeps that request so its intent
        // can start the list here, and so the result can be passed back later.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AutoSaveListActivity list = Robolectric.buildActivity(AutoSaveListActivity.class, request.intent).setup().get();
        idle(0);
        ListView items = list.findViewById(R.id.auto_save_list);
        // With one auto-save written, the list counts two rows, as in the list's own test.
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());

        // Passing the list's result back to the editor makes it start an intent for the restored
        // document.
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Intent restore = shadowOf(activity).getNextStartedActivity();
        // its component names this app, as installed
        assertNotNull(activity.getPackageManager().resolveActivity(restore, 0));
        MainActivity restored = open(restore).get();
        assertTrue(engineDocument(restored).content.text.startsWith("Changed First paragraph"));
    }
}
