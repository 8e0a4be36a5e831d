/*
 * Robolectric tests of the auto-save list. Each test writes empty auto-save files into named
 * folders under the cache directory and sets their modification times. It then opens the list with
 * the extras the editor sends, reads and taps rows, and checks the result intent or the files left
 * on disk. AsyncTask work runs on the calling thread, so the list is filled once the looper has
 * been idled.
 */
package com.quatenix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AutoSaveListActivityTest {
    /**
     * One day in milliseconds, used to age the files.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInPlace() {
        // Each AsyncTask runs inline as soon as it is submitted, so its result is ready when the
        // test idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void listsAutoSavesUnderTenDaysOldAndReturnsTheOneTapped() throws Exception {
        // Three and a half days old; its row is expected to show 7 days left.
        autoSave("docA", "autosave.word.pb", System.currentTimeMillis() - DAY * 7 / 2);
        // Eleven days old, past the ten days the test name gives, so opening the list is expected
        // to delete this file.
        File old = autoSave("docB", "autosave.cell.pb", System.currentTimeMillis() - DAY * 11);
        // The history entry ties folder docA to the document path, which gives the row its file
        // name and the result its URI.
        History history = new History();
        history.setUri("/storage/report.docx");
        history.setLocalUri("/storage/report.docx");
        history.setTempDirName("docA");
        new HistoryManager(context).updateHistory(history);

        AutoSaveListActivity activity = start();
        ListView list = activity.findViewById(R.id.auto_save_list);
        // With one auto-save file left, the adapter counts two rows.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(old.exists());
        View row = list.getChildAt(0);
        assertEquals("report.docx", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals(activity.getString(R.string.auto_save_days_left, 7), ((TextView) row.findViewById(R.id.date_remain)).getText().toString());

        // Tapping the row finishes with RESULT_OK and an intent that carries the document as a
        // file URI, the temp folder name and loadAutoSave set to true.
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("file:///storage/report.docx", data.getDataString());
        assertEquals("docA", data.getStringExtra(AutoSaveListActivity.EXTRA_TEMP_DIR_NAME));
        assertTrue(data.getBooleanExtra("loadAutoSave", false));
    }

    @Test
    public void deletesOneAutoSaveThenAll() throws Exception {
        // Three current auto-saves, each in its own folder.
        for (String dir : new String[] {"docA", "docB", "docC"}) {
            autoSave(dir, "autosave.word.pb", System.currentTimeMillis());
        }
        AutoSaveListActivity activity = start();
        ListView list = activity.findViewById(R.id.auto_save_list);

        // Deleting a row asks for confirmation in a dialog; the delete completes only after apply
        // is pressed and the looper is idled.
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After one of three files is deleted, the adapter still counts 3.
        assertEquals(3, list.getAdapter().getCount());

        // The delete-all button sits in the third child. Once it is applied, the list is empty,
        // its empty view shows and no auto-save file remains in any folder.
        list.getChildAt(2).findViewById(R.id.auto_save_delete_all_item_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.auto_save_list_empty).isShown());
        for (String dir : new String[] {"docA", "docB", "docC"}) {
            assertFalse(new File(new File(context.getCacheDir(), dir), "autosave.word.pb").exists());
        }
    }

    /** As MainActivity opens the list for its document. */
    private AutoSaveListActivity start() {
        // The extras give docOpen as the temp folder root and 1 as the document type; docOpen
        // holds no auto-save in these tests.
        Intent intent = new Intent(context, AutoSaveListActivity.class).putExtra("tempDirRootName", "docOpen").putExtra("docType", 1);
        AutoSaveListActivity activity = Robolectric.buildActivity(AutoSaveListActivity.class, intent).setup().get();
        // Idling lets the list finish loading before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private File autoSave(String dir, String name, long time) throws IOException {
        File file = new File(new File(context.getCacheDir(), dir), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The modification time sets the file's age as the list computes it.
        file.setLastModified(time);
        return file;
    }
}
