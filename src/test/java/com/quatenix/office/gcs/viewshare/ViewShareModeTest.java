/*
 * Checks that a viewer may decline to follow a show. It stays on its own page while the master
 * moves on, and later joins through its own start button, jumping to the master's current page.
 */
package com.quatenix.office.gcs.viewshare;

import static org.junit.Assert.assertEquals;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewShareModeTest extends ViewShareTestSupport {

    @Test
    public void aViewerWhoDeclinesStaysPutUntilItJoinsAtTheMastersPage() throws Exception {
        MainActivity presenter = presenter();
        MainActivity viewer = viewer();
        presenter.findViewById(R.id.view_share_button_start).performClick();
        confirm(R.string.announced_the_start);
        // The second popup with this title is the viewer's offer to follow. Cancelling it leaves
        // the viewer with the label inviting it to join later.
        answer(R.string.announced_the_start, R.id.btn_cancel);
        waitFor(() -> text(viewer, R.id.view_share_button_start).equals(viewer.getString(R.string.join_announced)));

        presenter.findViewById(R.id.view_share_button_next).performClick();
        presenter.findViewById(R.id.view_share_button_next).performClick();
        waitFor(() -> text(presenter, R.id.view_share_page_num).equals("3 / 3"));
        // the master's moves reach the viewer meanwhile
        long end = System.currentTimeMillis() + 300;
        // A fixed wait of 300 ms gives the page messages time to arrive, so an unchanged page
        // number shows they were ignored, not late.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("1 / 3", text(viewer, R.id.view_share_page_num));

        viewer.findViewById(R.id.view_share_button_start).performClick();
        confirm(R.string.announced_the_start);
        // Joining brings the viewer straight to page three, where the master stopped, and gives it
        // the following label.
        waitFor(() -> text(viewer, R.id.view_share_page_num).equals("3 / 3"));
        assertEquals(viewer.getString(R.string.presented_themselves), text(viewer, R.id.view_share_button_start));
    }
}
