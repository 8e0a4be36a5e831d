/*
 * Checks the home screen's recent-files list from start to end. Two files are recorded in the
 * history through HistoryManager, and then one of them is deleted from disk. The list must show
 * only the file that still exists, and a tap on it must start MainActivity on that file's URI. Its
 * delete button must then empty both the list and the stored history. AsyncTask work runs inline,
 * and the main looper is idled so loads finish before each assertion.
 */
package com.quatenix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecentFilesFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsRecentDocumentsWhoseFilesRemainAndOpensOrDeletesThem() throws Exception {
        // Runs AsyncTask bodies on the calling thread, so the history load finishes within the
        // looper idle below instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HistoryManager histories = new HistoryManager(RuntimeEnvironment.getApplication());
        File report = folder.newFile("report.docx");
        File gone = folder.newFile("gone.xlsx");
        for (File file : new File[] {report, gone}) {
            History history = new History();
            history.setUri(file.getAbsolutePath());
            histories.updateHistory(history);
        }
        // The file is removed only after its history entry is written, so the screen has to drop
        // an entry whose file is gone.
        gone.delete();

        FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        // Lets the load and the list's layout finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.recent_file_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("report.docx", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        // The stored history also shrinks to one entry, so listing the recent files prunes the
        // missing file's record as well as hiding it.
        assertEquals(1, histories.getHistories(40).size());

        // Row 0 is report.docx, and the tap must hand that file to the editor as a file URI.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(report), open.getData());

        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        // Idles so the removal reaches both the adapter and the history before the counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.recent_file_empty).isShown());
        assertEquals(0, histories.getHistories(40).size());
    }
}
