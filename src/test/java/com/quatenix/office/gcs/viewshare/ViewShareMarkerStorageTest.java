/*
 * Checks what becomes of markers when a user leaves view-share: what is uploaded, and what happens
 * when the user is signed out. Both tests open editors through ViewShareTestSupport and draw with
 * stroke. They leave through the close button's two confirmations, then read the result from the
 * server's saved markers or from the activity started next.
 */
package com.quatenix.office.gcs.viewshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;
import com.quatenix.office.gcs.cloud.LoginActivity;
import com.quatenix.office.gcs.server.GetMarkerResponse;
import com.quatenix.office.gcs.server.MultipleServerResponse;
import com.quatenix.office.gcs.server.ServerMarkerSaveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewShareMarkerStorageTest extends ViewShareTestSupport {

    @Test
    public void onlyTheUsersOwnMarkersAreSavedUnderOneBasedPagesInDocumentPoints() throws Exception {
        MainActivity presenter = presenter();
        MainActivity viewer = viewer();
        startShow(presenter, viewer);
        presenter.findViewById(R.id.view_share_button_marker).performClick();
        stroke(presenter, 200);
        // This presenter stroke on page one reaches the viewer, but it belongs to the presenter.
        // The assertions below cover only the viewer's own markers.
        waitFor(() -> drawnAt(viewer, 150, 200));
        presenter.findViewById(R.id.view_share_button_next).performClick();
        waitFor(() -> text(viewer, R.id.view_share_page_num).equals("2 / 3"));
        presenter.findViewById(R.id.view_share_button_start).performClick();
        confirm(R.string.switched_to_single_view);
        // Stopping the show puts the viewer back in the preparing state while it is still on the
        // second page.
        waitFor(() -> text(viewer, R.id.view_share_button_start).equals(viewer.getString(R.string.preparation_of_presentation)));

        viewer.findViewById(R.id.view_share_button_marker).performClick();
        // This is the viewer's only stroke of its own, drawn on the second page.
        stroke(viewer, 300);
        viewer.findViewById(R.id.view_share_button_close).performClick();
        // Leaving asks twice, and both confirmations must be answered before the panel goes away.
        confirm(R.string.information);
        confirm(R.string.information);
        waitFor(() -> viewer.findViewById(R.id.view_share_control) == null);

        AtomicReference<MultipleServerResponse> saved = new AtomicReference<>();
        // Markers are read back by the same share key the viewer joined with.
        server().getMemoMarkerMaster(shareKey, saved::set);
        waitFor(() -> saved.get() != null);
        ServerMarkerSaveInfo markers = saved.get().get(GetMarkerResponse.class).data;
        assertEquals(1, markers.markers.size());
        ServerMarkerSaveInfo.ServerMarkerPageInfo page = markers.markers.get(0);
        // The stroke was drawn at page index 1 and is stored as page 2, because saved pages count
        // from one.
        assertEquals(2, page.page);
        assertEquals(1, page.marker.size());
        // Only the first touch point is checked next: x stays 100, and the panel's y of 300 plus
        // the 1600 points before page two gives 1900.
        assertEquals("#000000", page.marker.get(0).color);
        // the second word page starts 40 lines of 40 pixels down
        assertEquals(new Point(100, 1900), page.marker.get(0).points.get(0));
    }

    @Test
    public void leavingSignedOutAsksToSignInAndKeepsThePanel() throws Exception {
        MainActivity presenter = presenter();
        presenter.findViewById(R.id.view_share_button_marker).performClick();
        stroke(presenter, 200);
        // Clearing the login cookies after drawing leaves the presenter without a session when it
        // closes.
        server().clearLoginInfo();

        presenter.findViewById(R.id.view_share_button_close).performClick();
        confirm(R.string.information);
        confirm(R.string.information);
        // Instead of closing, leaving starts LoginActivity, and the view-share panel stays on
        // screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(presenter.findViewById(R.id.view_share_control).isShown());
    }
}
