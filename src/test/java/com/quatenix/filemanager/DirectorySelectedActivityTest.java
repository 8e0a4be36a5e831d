/*
 * Robolectric test of the folder picker. A temporary folder is made external storage, and the
 * picker is started on Docs with the intent QuatenixGcsApiImpl.showSelectPathActivity builds. The
 * test then checks that the one subfolder is listed, checks that folder and confirms, and expects
 * its absolute path back under KEY_PATH with RESULT_OK.
 */
package com.quatenix.filemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quatenix.office.gcs.QuatenixGcsApiImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DirectorySelectedActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void returnsTheCheckedFolder() throws Exception {
        File docs = storage.newFolder("Docs");
        File sub = storage.newFolder("Docs", "Sub");
        // External storage now points at the temporary root, so Docs and Sub lie under the storage
        // the picker browses.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());

        // as FileSaveDialog asks for a folder on the phone
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectorySelectedActivity.class).putExtra("path", docs.getAbsolutePath());
        DirectorySelectedActivity activity = Robolectric.buildActivity(DirectorySelectedActivity.class,
                new QuatenixGcsApiImpl().showSelectPathActivity(intent)).setup().get();
        // Running the main looper's pending work lets the folder list fill before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = activity.findViewById(R.id.dir_list);
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals("Sub", ((TextView) folders.getChildAt(0).findViewById(R.id.label)).getText().toString());

        // The row's check control picks Sub, and the action bar's right button then returns it.
        folders.getChildAt(0).findViewById(R.id.sn_fm_check_directory_item).performClick();
        activity.findViewById(R.id.actionbar_popup_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(sub.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra(DirectorySelectedActivity.KEY_PATH));
    }
}
