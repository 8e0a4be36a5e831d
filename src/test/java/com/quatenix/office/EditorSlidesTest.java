/*
 * Tests of the presentation editor's slide drawer and notes. slideTexts names each slide by the
 * first line of its text in the stub document, so checks follow the order of slides in the engine.
 * drag replays a held finger moving down the drawer list, with Launcher.run letting time pass
 * between events. In the drawer, the first tap on a slide goes to it and a tap on the current
 * slide opens its copy and delete popup. Adding a slide goes through a layout grid in a dialog.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.chooseMenu;
import static com.quatenix.office.EditorTestSupport.click;
import static com.quatenix.office.EditorTestSupport.clickInWindow;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.engineDocument;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.latestPopupWindow;
import static com.quatenix.office.EditorTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatenix.office.stub.Launcher;
import com.quatenix.office.stub.StubDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorSlidesTest {

    private static List<String> slideTexts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        for (StubDocument.Slide slide : engineDocument(activity).content.slides) {
            // Only the first line is kept; an empty text still yields one element, "".
            texts.add(slide.text.split("\n")[0]);
        }
        return texts;
    }

    /** A finger held on the list at x, y, then moved to y2 and lifted, as the screen gives it. */
    private static void drag(View view, float x, float y, float y2) {
        // The event is made at the screen position, then shifted back by the view's screen
        // location, so its local coordinates are x and y again.
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        long down = SystemClock.uptimeMillis();
        // Down at y, two moves at one third and two thirds of the way, a move to y2, then the lift
        // there. For y = 0.5h and y2 = 2.5h: 0.5h, 1.17h, 1.83h, 2.5h, 2.5h.
        float[] ys = {y, y + (y2 - y) / 3, y + (y2 - y) * 2 / 3, y2, y2};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], x + screen[0], ys[i] + screen[1], 0);
            event.offsetLocation(-screen[0], -screen[1]);
            view.dispatchTouchEvent(event);
            // After the down, the wait runs past the long-press timeout so the hold starts a drag;
            // each later event waits 100 ms.
            Launcher.run(i == 0 ? ViewConfiguration.getLongPressTimeout() + 100 : 100);
        }
        // A final second lets the drop finish before the document is read.
        Launcher.run(1000);
    }

    @Test
    public void slidesAreShownCopiedDeletedMovedAndAdded() throws Exception {
        MainActivity activity = open(document("deck.pptx"));
        AdapterView<?> navigation = activity.findViewById(R.id.slide_navigation);

        // the drawer shows a thumbnail of each slide
        chooseMenu(activity, R.id.menu_thumbnail);
        idle(1000);
        assertEquals(3, navigation.getCount());
        // The wait above lets the thumbnails load before the first one's image is checked.
        assertNotNull(((ImageView) navigation.getChildAt(0).findViewById(R.id.slide_thumbnail_image_view)).getDrawable());

        // go to the second slide; a tap on it again offers copy and delete
        navigation.performItemClick(navigation.getChildAt(1), 1, 1);
        assertEquals(1, activity.getNativeQuatenixOffice().getCurrentPageIndex());
        // A second tap on the now current slide opens the copy and delete popup.
        navigation.performItemClick(navigation.getChildAt(1), 1, 1);
        clickInWindow(latestPopupWindow().getContentView(), R.id.slide_navigation_copy);
        // The copy goes in right after the slide it was made from.
        assertEquals(List.of("Title one", "Second slide", "Second slide", "Third"), slideTexts(activity));
        assertEquals(4, navigation.getCount());

        // the copy is the current slide now
        navigation.performItemClick(navigation.getChildAt(2), 2, 2);
        clickInWindow(latestPopupWindow().getContentView(), R.id.slide_navigation_delete);
        assertEquals(List.of("Title one", "Second slide", "Third"), slideTexts(activity));
        assertEquals(3, navigation.getCount());

        View first = navigation.getChildAt(0);
        // The drag starts at the middle of the first slide and ends two heights lower, past the
        // third, so the first slide moves to the end.
        drag(navigation, first.getWidth() / 2f, first.getHeight() / 2f, first.getHeight() * 2.5f);
        assertEquals(List.of("Second slide", "Third", "Title one"), slideTexts(activity));

        // a slide of the second layout goes in after the current one
        click(activity, R.id.slide_add);
        AdapterView<?> layouts = ShadowDialog.getLatestDialog().findViewById(R.id.layout_grid);
        // Lets the dialog's grid lay out its children before one is clicked.
        idle(0);
        layouts.performItemClick(layouts.getChildAt(1), 1, 1);
        idle(0);
        assertEquals(4, engineDocument(activity).content.slides.size());
        // The second layout is "Title and Content", and the new slide sits at index 3.
        assertEquals("Title and Content", engineDocument(activity).content.slides.get(3).layout);
        assertEquals(4, navigation.getCount());
    }

    @Test
    public void slideNotesShow() throws Exception {
        MainActivity activity = open(document("deck.pptx"));

        chooseMenu(activity, R.id.menu_slide_view_note);
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertEquals(engineDocument(activity).content.slides.get(0).notes,
                ((TextView) note.findViewById(R.id.slide_note_data)).getText().toString());
        // The text must not be empty, or the equality above could pass with no notes shown at all.
        assertTrue(((TextView) note.findViewById(R.id.slide_note_data)).getText().length() > 0);
    }
}
