/*
 * Checks a whole show as driven by the presenter: starting it, the viewer following three page
 * turns, and stopping it. The start button labels on both editors mark each state, and the
 * viewer's native page index follows the shared page number.
 */
package com.quatenix.office.gcs.viewshare;

import static org.junit.Assert.assertEquals;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewShareShowTest extends ViewShareTestSupport {

    @Test
    public void theViewerFollowsTheShowPageByPageUntilItStops() throws Exception {
        MainActivity presenter = presenter();
        MainActivity viewer = viewer();

        presenter.findViewById(R.id.view_share_button_start).performClick();
        // The first confirmation is the presenter's. The second, under the same title, is the
        // viewer's offer to follow, which is accepted here.
        confirm(R.string.announced_the_start);
        confirm(R.string.announced_the_start);
        waitFor(() -> text(viewer, R.id.view_share_button_start).equals(viewer.getString(R.string.presented_themselves)));
        assertEquals(presenter.getString(R.string.announced_to_quit), text(presenter, R.id.view_share_button_start));

        presenter.findViewById(R.id.view_share_button_next).performClick();
        waitFor(() -> text(viewer, R.id.view_share_page_num).equals("2 / 3"));
        presenter.findViewById(R.id.view_share_button_next).performClick();
        waitFor(() -> text(viewer, R.id.view_share_page_num).equals("3 / 3"));
        presenter.findViewById(R.id.view_share_button_prev).performClick();
        waitFor(() -> text(viewer, R.id.view_share_page_num).equals("2 / 3"));
        // The viewer's document itself has moved, not only its page label: index 1 counted from
        // zero is the shown page 2.
        assertEquals(1, viewer.getNativeQuatenixOffice().getCurrentPageIndex());

        presenter.findViewById(R.id.view_share_button_start).performClick();
        // Stopping asks only once. Both editors then return to their idle labels, and the
        // presenter's label offers to start again.
        confirm(R.string.switched_to_single_view);
        waitFor(() -> text(viewer, R.id.view_share_button_start).equals(viewer.getString(R.string.preparation_of_presentation)));
        waitFor(() -> text(presenter, R.id.view_share_button_start).equals(presenter.getString(R.string.begin_announced)));
    }
}
