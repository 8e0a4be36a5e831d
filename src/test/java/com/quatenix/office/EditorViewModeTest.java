/*
 * Checks the editor's view modes from the action bar: reflow on and off, a slide show stepped
 * through and closed, and the popup messages shown for write-password unlock results. Each test
 * opens a copied document and clicks through the support helpers, which idle the main looper after
 * each click. It then reads the mode flags from the activity or the native office object, together
 * with which controls are shown.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.click;
import static com.quatenix.office.EditorTestSupport.clickInWindow;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.latestPopupWindow;
import static com.quatenix.office.EditorTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quatenix.office.appevent.WritePasswordUnlockResultEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorViewModeTest {

    @Test
    public void reflowViewToggles() throws Exception {
        MainActivity activity = open(document("report.docx"));

        click(activity, R.id.menu_reflow);
        assertTrue(activity.isReflowMode());
        // In reflow mode the full-screen button takes the reflow button's place in the action bar.
        assertTrue(activity.findViewById(R.id.menu_fullscreen).isShown());
        assertFalse(activity.findViewById(R.id.menu_reflow).isShown());

        click(activity, R.id.menu_fullscreen);
        assertFalse(activity.isReflowMode());
        assertTrue(activity.findViewById(R.id.menu_reflow).isShown());
    }

    @Test
    public void slideShowGoesThroughTheSlides() throws Exception {
        MainActivity activity = open(document("deck.pptx"));
        NativeQuatenixOffice office = activity.getNativeQuatenixOffice();

        click(activity, R.id.menu_slide_show);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.slide_show_control).isShown());

        // Starting on the first slide, forward, forward, back goes from page 0 to 1, then 2, then
        // 1.
        click(activity, R.id.slide_show_forward);
        click(activity, R.id.slide_show_forward);
        click(activity, R.id.slide_show_back);
        assertEquals(1, office.getCurrentPageIndex());

        click(activity, R.id.slide_show_close);
        // Closing asks for confirmation in a popup; applying it ends the show and brings the
        // action bar back.
        clickInWindow(latestPopupWindow().getContentView(), R.id.btn_apply);
        assertFalse(office.isSlideShowMode());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(activity.findViewById(R.id.slide_show_control).isShown());
    }

    @Test
    public void theSlideShowEndsAfterTheLastSlide() throws Exception {
        MainActivity activity = open(document("deck.pptx"));

        click(activity, R.id.menu_slide_show);
        // Going forward past the last slide ends the show without the close button, restoring the
        // action bar.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.slide_show_forward);
        }
        assertFalse(activity.getNativeQuatenixOffice().isSlideShowMode());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(activity.findViewById(R.id.slide_show_control).isShown());
    }

    @Test
    public void writePasswordResultsAreShownByStatus() throws Exception {
        MainActivity activity = open(document("report.docx"));
        // Each row pairs a status the native office object can report with the message string
        // expected for it.
        int[][] cases = {
                {NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_NOT_WRITE_LOCKED, R.string.message_not_write_locked},
                {NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_ALREADY_UNLOCKED, R.string.message_write_already_unlocked},
                {NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_EMPTY_STRING, R.string.message_protected_document_empty_password},
        };
        for (int[] c : cases) {
            WritePasswordUnlockResultEvent event = new WritePasswordUnlockResultEvent();
            event.setStatus(c[0]);
            // The event is sent as the native side would send it, and idle lets the activity
            // handle it and show its popup; the latest popup is read each time, so every case
            // checks its own message.
            activity.getNativeQuatenixOffice().renderToAppSendEvent(event);
            idle(0);
            assertEquals(activity.getString(c[1]),
                    ((TextView) latestPopupWindow().getContentView().findViewById(R.id.message)).getText().toString());
        }
    }
}
