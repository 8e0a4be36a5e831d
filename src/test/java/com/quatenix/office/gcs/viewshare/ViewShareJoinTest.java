/*
 * Checks the basic join: once the presenter has opened view-share and a viewer has followed the
 * share link, the presenter counts two users and the viewer waits in the preparing state until a
 * show starts.
 */
package com.quatenix.office.gcs.viewshare;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewShareJoinTest extends ViewShareTestSupport {

    @Test
    public void theOwnerPresentsAndAViewerJoinsByTheLink() throws Exception {
        MainActivity presenter = presenter();
        MainActivity viewer = viewer();
        waitFor(() -> text(presenter, R.id.view_share_total_user).equals("2"));
        waitFor(() -> text(viewer, R.id.view_share_button_start).equals(viewer.getString(R.string.preparation_of_presentation)));
    }
}
