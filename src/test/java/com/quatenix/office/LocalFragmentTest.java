/*
 * Browses a temporary folder, set up as external storage, through the start screen's local tab. It
 * enters a folder and goes back, opens a file in the editor, and deletes one after confirming. The
 * list is read through its adapter, building one fresh row per entry, so the labels cover every
 * entry rather than only the rows on screen.
 */
package com.quatenix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void browsesTheStorageOpensAFileAndDeletesOne() throws Exception {
        storage.newFolder("Docs");
        storage.newFile("Docs/report.docx");
        File notes = storage.newFile("notes.txt");
        // Set before the activity starts, so the local tab lists this folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());

        FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        activity.getSupportActionBar().getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.file_list);
        // The first row has an empty label; clicking it inside Docs goes back up.
        assertEquals(Arrays.asList("", "Docs", "notes.txt"), names(list));

        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("", "report.docx"), names(list));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("", "Docs", "notes.txt"), names(list));

        shadowOf(list).performItemClick(2);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(notes), open.getData());

        // The delete button sits in the row's own menu, so the laid-out row on screen is used
        // here, not one built by the adapter.
        View row = list.getChildAt(2);
        row.findViewById(R.id.btn_othermenu).performClick();
        row.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming removes the file from disk and drops it from the list.
        assertFalse(notes.exists());
        assertEquals(Arrays.asList("", "Docs"), names(list));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.label)).getText().toString());
        }
        return names;
    }
}
