/*
 * Drives the Cloud tab of the home screen against the stub cloud server that CloudTestSupport
 * starts. The first test begins signed out. It cancels the popup the tab shows, brings up the
 * LoginActivity that was asked for, signs in and returns its result. It then checks the root
 * listing, goes into a folder and back up through row 0, toggles a file's like mark both ways, and
 * deletes both entries until the user's cloud folder is empty. The second test stops the server
 * while inside a folder and checks that two failed taps on row 0 leave the folder's listing in
 * place.
 */
package com.quatenix.office.gcs.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.quatenix.office.FileBrowserActivity;
import com.quatenix.office.R;
import com.quatenix.office.gcs.CloudTestSupport;
import com.quatenix.office.stub.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest extends CloudTestSupport {

    @Test
    public void signsInThenListsGoesInAndUpMarksAndDeletes() throws Exception {
        cloudFile("alice", "Projects/plan.txt", "plan");
        cloudFile("alice", "notes.txt", "notes");
        FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        activity.getSupportActionBar().getTabAt(3).select();
        CloudFileList list = activity.findViewById(R.id.cloud_file_list);
        // The tab is opened while no one is signed in, so the test waits for the popup that
        // appears before anything is listed.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_cancel).performClick();
        // After the popup is cancelled, the home screen must have asked for LoginActivity, which
        // is brought up here.
        LoginActivity login = started(activity, LoginActivity.class);
        signIn(login, "alice", "alice-pw");
        waitFor(login::isFinishing);
        // The home screen receives the login result only through this call, and only after that
        // does it load the listing.
        returnResult(login, activity);
        waitFor(() -> list.getCount() == 2);
        // At the root, row 0 is the folder and row 1 is the loose file.
        assertEquals("Projects", label(list, 0));
        assertEquals("notes.txt", label(list, 1));

        // Inside Projects there are still two rows with plan.txt at row 1, and tapping row 0 again
        // must lead back to the root.
        shadowOf(list).performItemClick(0);
        waitFor(() -> list.getCount() == 2 && label(list, 1).equals("plan.txt"));
        shadowOf(list).performItemClick(0);
        waitFor(() -> label(list, 0).equals("Projects"));

        // The same row view is held across the like, unlike and delete steps, so the checks read
        // the view that the clicks changed.
        View row = row(list, 1);
        row.findViewById(R.id.btn_othermenu).performClick();
        // Unlike is pressed first and the like button must then show; pressing like must bring
        // unlike back.
        row.findViewById(R.id.btn_unlike).performClick();
        waitFor(() -> row.findViewById(R.id.btn_like).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.btn_like).performClick();
        waitFor(() -> row.findViewById(R.id.btn_unlike).getVisibility() == View.VISIBLE);

        row.findViewById(R.id.btn_delete).performClick();
        // Delete asks for confirmation in a dialog, and btn_apply confirms it. Deleting notes.txt
        // leaves only Projects, which is then deleted from row 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
        waitFor(() -> list.getCount() == 1);
        row(list, 0).findViewById(R.id.btn_othermenu).performClick();
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
        waitFor(() -> list.getCount() == 0);
        // Checks the server's copy of the folder, not just the list.
        assertEquals(0, StubServers.cloud.userFolder("alice").list().length);
    }

    @Test
    public void theParentRowStillLeadsUpAfterTheParentFolderFailedToLoad() throws Exception {
        cloudFile("alice", "Projects/plan.txt", "plan");
        CloudFileList list = cloudTabInTheOnlyFolder("alice").findViewById(R.id.cloud_file_list);

        // The server goes down after the folder listing has loaded, so each tap on row 0 fails.
        // The wait ends once the latest dialog is no longer showing.
        StubServers.stop();
        for (int i = 0; i < 2; i++) {
            shadowOf(list).performItemClick(0);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // After two failed tries the folder's file is still at row 1.
        assertEquals("plan.txt", label(list, 1));
    }

    /**
     * Forces a measure and layout at 320 by 470 so the list creates child views. getChildAt counts
     * from the first visible position, so the position is shifted by it.
     */
    private static View row(CloudFileList list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so it reads any position without
     * a layout pass.
     */
    private static String label(CloudFileList list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.label)).getText().toString();
    }
}
