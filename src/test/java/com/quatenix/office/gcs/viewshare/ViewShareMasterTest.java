/*
 * Checks the hand-over of the master role during a show: a viewer asks for it, and the presenter
 * first refuses, then agrees. After the second request the roles swap, as the start buttons'
 * labels show, and page turns by the new master move the former presenter's document.
 */
package com.quatenix.office.gcs.viewshare;

import static org.junit.Assert.assertEquals;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewShareMasterTest extends ViewShareTestSupport {

    @Test
    public void theMasterRejectsThenAcceptsAViewersRequest() throws Exception {
        MainActivity presenter = presenter();
        MainActivity viewer = viewer();
        startShow(presenter, viewer);

        viewer.findViewById(R.id.view_share_button_request_master).performClick();
        confirm(R.string.title_request_master);
        // The presenter's cancel button is the refusal, which reaches the viewer as a message
        // popup.
        answer(R.string.title_confirm_request_master, R.id.btn_cancel);
        message(R.string.msg_master_rejected);

        viewer.findViewById(R.id.view_share_button_request_master).performClick();
        confirm(R.string.title_request_master);
        confirm(R.string.title_confirm_request_master);
        waitFor(() -> text(viewer, R.id.view_share_button_start).equals(viewer.getString(R.string.announced_to_quit)));
        waitFor(() -> text(presenter, R.id.view_share_button_start).equals(presenter.getString(R.string.presented_themselves)));

        viewer.findViewById(R.id.view_share_button_next).performClick();
        waitFor(() -> text(presenter, R.id.view_share_page_num).equals("2 / 3"));
        // The native page index counts from zero, so the shown "2 / 3" is index 1.
        assertEquals(1, presenter.getNativeQuatenixOffice().getCurrentPageIndex());
    }
}
