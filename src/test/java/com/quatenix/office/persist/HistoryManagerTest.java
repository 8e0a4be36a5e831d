/*
 * Checks HistoryManager against rows in DBHelper's table under Robolectric. One test fills the
 * table directly and expects getHistories to give the newest DATE_TIME first, cut to the count.
 * The other expects a scale that is set on a History looked up by path and stored with
 * updateHistory to come back on a later lookup by that same path.
 */
package com.quatenix.office.persist;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    @Test
    public void listsTheNewestFirstUpToTheCount() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        // The rows go in out of order (doc0 at 1000, doc1 at 3000, doc2 at 2000), so a
        // newest-first list of two must be doc1 then doc2, with doc0 left out.
        long[] times = {1000, 3000, 2000};
        for (int i = 0; i < times.length; i++) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.URI, "file:///doc" + i + ".docx");
            values.put(DBHelper.TEMP_DIR, "");
            values.put(DBHelper.DATE_TIME, times[i]);
            db.insert(DBHelper.TABLE, null, values);
        }
        db.close();

        List<History> newest = new HistoryManager(context).getHistories(2);
        assertEquals(2, newest.size());
        assertEquals("file:///doc1.docx", newest.get(0).getUri());
        assertEquals("file:///doc2.docx", newest.get(1).getUri());
    }

    @Test
    public void aDocumentSavedUnderItsPathIsFoundByThatPath() {
        HistoryManager manager = new HistoryManager(RuntimeEnvironment.getApplication());
        History history = manager.getHistory("/sdcard/report.docx");
        history.setScale(2.5f);
        manager.updateHistory(history);

        assertEquals(2.5f, manager.getHistory("/sdcard/report.docx").getScale(), 0);
    }
}
