/*
 * Checks the live drawing tools and the per-page memos during a running show. The presenter's
 * marker and pointer strokes must appear on the viewer's panel, and erasing clears the marker on
 * both sides. A viewer's memo text is kept for each page as the master turns pages back and forth.
 */
package com.quatenix.office.gcs.viewshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewShareMarkerTest extends ViewShareTestSupport {

    @Test
    public void theMastersMarksReachTheFollowerAndMemosStayWithTheirPage() throws Exception {
        MainActivity presenter = presenter();
        MainActivity viewer = viewer();
        startShow(presenter, viewer);

        presenter.findViewById(R.id.view_share_button_marker).performClick();
        stroke(presenter, 200);
        waitFor(() -> drawnAt(viewer, 150, 200));
        presenter.findViewById(R.id.view_share_button_pointer).performClick();
        stroke(presenter, 250);
        // The pointer is drawn on a different row from the marker, so each mark can be found by
        // its own pixel.
        waitFor(() -> drawnAt(viewer, 150, 250));
        presenter.findViewById(R.id.view_share_button_erase).performClick();
        // The wait covers the erase reaching the viewer. The presenter's own panel is checked
        // right after.
        waitFor(() -> !drawnAt(viewer, 150, 200));
        assertFalse(drawnAt(presenter, 150, 200));

        viewer.findViewById(R.id.view_share_button_memo).performClick();
        TextView memo = viewer.findViewById(R.id.view_share_memo_contents);
        memo.setText("first page");
        // The memo is typed on page one and left open. The master's page turn empties it, turning
        // back restores it, and it is still shown.
        presenter.findViewById(R.id.view_share_button_next).performClick();
        waitFor(() -> text(viewer, R.id.view_share_page_num).equals("2 / 3"));
        assertEquals("", memo.getText().toString());
        presenter.findViewById(R.id.view_share_button_prev).performClick();
        waitFor(() -> text(viewer, R.id.view_share_page_num).equals("1 / 3"));
        assertEquals("first page", memo.getText().toString());
        assertTrue(memo.isShown());
    }
}
