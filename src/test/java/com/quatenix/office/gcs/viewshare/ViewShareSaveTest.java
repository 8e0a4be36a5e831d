/*
 * Checks that a presenter's memo and markers outlast leaving view-share and opening it again in
 * the same editor. A memo on page one and a marker stroke on page two are saved on leaving through
 * the two close confirmations. After presenting again, each comes back only on its own page.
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
public class ViewShareSaveTest extends ViewShareTestSupport {

    @Test
    public void markersAndMemosAreSavedOnLeavingAndComeBackNextTime() throws Exception {
        MainActivity presenter = presenter();
        presenter.findViewById(R.id.view_share_button_memo).performClick();
        ((TextView) presenter.findViewById(R.id.view_share_memo_contents)).setText("remember");
        // Closing the memo before turning the page keeps the typed text with page one.
        presenter.findViewById(R.id.view_share_memo_close).performClick();
        presenter.findViewById(R.id.view_share_button_next).performClick();
        waitFor(() -> text(presenter, R.id.view_share_page_num).equals("2 / 3"));
        presenter.findViewById(R.id.view_share_button_marker).performClick();
        stroke(presenter, 200);

        presenter.findViewById(R.id.view_share_button_close).performClick();
        confirm(R.string.information);
        confirm(R.string.information);
        waitFor(() -> presenter.findViewById(R.id.view_share_control) == null);

        // Presenting again starts on page one, so the marker drawn on page two must not be visible
        // yet.
        present(presenter);
        assertFalse(drawnAt(presenter, 150, 200));
        presenter.findViewById(R.id.view_share_button_memo).performClick();
        assertEquals("remember", text(presenter, R.id.view_share_memo_contents));
        presenter.findViewById(R.id.view_share_button_next).performClick();
        waitFor(() -> text(presenter, R.id.view_share_page_num).equals("2 / 3"));
        // On page two the saved stroke is drawn again, and that page's memo is empty.
        assertTrue(drawnAt(presenter, 150, 200));
        assertEquals("", text(presenter, R.id.view_share_memo_contents));
    }
}
