/*
 * Drives the style editor as a user would and checks both sides of it: the values that reach the
 * stub engine document, and what the editor shows when it is opened again. Each test opens a
 * copied document and makes a selection by touch: a word, shapes inserted through the native
 * office object, or a sheet cell. It then clicks editor buttons and grid cells through the support
 * helpers, which run the main looper after each step. Colour choices go through the grid picker,
 * its full palette and the recent-colour history.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.click;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.engineDocument;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.longPress;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quatenix.office.stub.StubDocument;
import com.quatenix.office.utils.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Native graphics mode gives real Bitmap and Canvas drawing, which the palette test needs to
 * render the palette view before touching it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStyleTest {

    /**
     * Reads a toggle's state; the view with that id must be a CompoundButton, or the cast throws.
     */
    private static boolean checked(MainActivity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** Chooses the cell of the colour grid on screen. */
    private static void pickColor(MainActivity activity, int position) {
        // Clicks the grid child at the given position and passes the position as the item id too,
        // so the grid must already be on screen with that child laid out; idle then runs the work
        // the click posts before the caller checks anything.
        AdapterView<?> grid = activity.findViewById(R.id.color_grid);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(0);
    }

    @Test
    public void textStylesGoToTheEngineAndAreReadBack() throws Exception {
        MainActivity activity = open(document("report.docx"));
        // "First"
        longPress(activity, 2 * StubDocument.CHAR_WIDTH, 10);
        click(activity, R.id.menu_style);
        assertTrue(activity.getStyleEditor().isVisible());

        click(activity, R.id.btn_bold);
        click(activity, R.id.spinner_up);
        click(activity, R.id.btn_font_color);
        // ff0000 in the grid
        pickColor(activity, 7);
        click(activity, R.id.close_button);
        click(activity, R.id.style_editor_button_tab_para);
        click(activity, R.id.btn_center);
        click(activity, R.id.btn_list_style_2);

        // The stub keeps alignment and numbering as plain integers; 3 and 13 are the values the
        // centre button and the second list style are expected to store, and the colour is checked
        // as an opaque ARGB int.
        StubDocument.Style style = engineDocument(activity).getStyle(false);
        assertTrue(style.bold);
        assertEquals(8, (int) style.fontSize);
        assertEquals(0xffff0000, (int) style.color);
        assertEquals(3, (int) style.align);
        assertEquals(13, (int) style.numbering);

        // opened again, the editor shows what the engine holds
        activity.hideStyleEditor();
        idle(0);
        // Hiding the editor and opening it again means the checks below cover the editor reading
        // the selection's style back, not only the writes above.
        click(activity, R.id.menu_style);
        assertTrue(checked(activity, R.id.btn_bold));
        assertFalse(checked(activity, R.id.btn_underline));
        assertEquals(0xffff0000, ((TextView) activity.findViewById(R.id.btn_font_color)).getCurrentTextColor());
        assertEquals("8", ((TextView) activity.findViewById(R.id.style_edit_button_font_size).findViewById(R.id.text)).getText().toString());
        click(activity, R.id.style_editor_button_tab_para);
        assertTrue(checked(activity, R.id.btn_center));
        assertTrue(checked(activity, R.id.btn_list_style_2));
        assertTrue(activity.findViewById(R.id.btn_increase_depth).isEnabled());
    }

    @Test
    public void recentColoursAreKeptNewestFirstWithoutRepeats() throws Exception {
        MainActivity activity = open(document("report.docx"));
        longPress(activity, 2 * StubDocument.CHAR_WIDTH, 10);
        click(activity, R.id.menu_style);
        List<Integer> picked = new ArrayList<>();
        // Eight picks over seven palette positions, the last repeating position 1; the engine
        // colour after each pick is recorded in order, so picked.get(7) is the newest.
        for (int pick : new int[] {0, 1, 2, 3, 4, 5, 6, 1}) {
            click(activity, R.id.btn_font_color);
            // the last cell of the grid opens the full palette
            pickColor(activity, 17);
            View palette = activity.findViewById(R.id.color_palette);
            palette.draw(new Canvas(Bitmap.createBitmap(palette.getWidth(), palette.getHeight(), Bitmap.Config.ARGB_8888)));
            long now = SystemClock.uptimeMillis();
            // Spreads positions 0 to 6 evenly across the palette between 10-pixel margins: for a
            // width of 620, position 3 lands at 10 + 3 * 600 / 6 = 310, and position 6 lands at
            // 610.
            float x = 10 + pick * (palette.getWidth() - 20) / 6f;
            palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, palette.getHeight() / 2f, 0));
            palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, palette.getHeight() / 2f, 0));
            // The history is compared against the engine's colours, so the test does not depend on
            // which colour each position gives.
            picked.add(engineDocument(activity).getStyle(false).color);
            // closing the palette, then the picker
            click(activity, R.id.close_button);
            click(activity, R.id.close_button);
        }
        click(activity, R.id.btn_font_color);
        ViewGroup history = activity.findViewById(R.id.style_editor_color_history_container);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            if (history.getChildAt(i).getTag() != null) {
                shown.add(history.getChildAt(i).getTag());
            }
        }
        // Only children carrying a tag count as entries; six are expected, newest first, from the
        // eighth pick down to the third, so the first two picks have dropped out.
        assertEquals(List.of(picked.get(7), picked.get(6), picked.get(5), picked.get(4), picked.get(3), picked.get(2)), shown);
    }

    @Test
    public void aShapeIsFilledOutlinedAndOrdered() throws Exception {
        MainActivity activity = open(document("deck.pptx"));
        for (int i = 0; i < 2; i++) {
            activity.getNativeQuatenixOffice().insertShapeEvent(1, false);
        }
        idle(0);
        StubDocument.Shape second = engineDocument(activity).content.shapes.get(1);
        // Set directly on the stub so the border dialog has a width to show.
        second.lineWidth = 150;

        click(activity, R.id.menu_style);
        click(activity, R.id.style_editor_button_bg_color);
        // 00ff00 in the grid
        pickColor(activity, 10);
        click(activity, R.id.close_button);
        Locale locale = Locale.getDefault();
        try {
            // a language that writes 1.5 as "1,5"
            Locale.setDefault(Locale.GERMANY);
            click(activity, R.id.style_editor_button_border_style);
        } finally {
            Locale.setDefault(locale);
        }
        // A width of 150 is expected to read "1.5" even though the dialog opened under a German
        // default locale, which writes decimals with a comma; the locale is restored in finally so
        // later tests run under the usual default.
        assertEquals("1.5", ((TextView) activity.findViewById(R.id.style_editor_size).findViewById(R.id.text)).getText().toString());
        AdapterView<?> lines = activity.findViewById(R.id.style_editor_list);
        lines.performItemClick(lines.getChildAt(3), 3, 3);
        click(activity, R.id.close_button);
        // Sending the selected shape to the back is expected to move it to the first place in the
        // engine's shape list.
        click(activity, R.id.style_editor_button_zorder_tail);

        assertEquals(0xff00ff00, (int) second.fillColor);
        assertEquals(2, (int) second.lineDash);
        assertEquals(second, engineDocument(activity).content.shapes.get(0));
    }

    @Test
    public void theSelectedCellsAreStyled() throws Exception {
        MainActivity activity = open(document("ledger.xlsx"));
        // A2
        tap(activity, 60, 100);
        click(activity, R.id.menu_style);
        click(activity, R.id.btn_italic);
        click(activity, R.id.style_editor_button_tab_para);
        click(activity, R.id.btn_right);
        StubDocument.Style style = engineDocument(activity).content.sheets.get(0).styles.get("A2");
        assertTrue(style.italic);
        assertEquals(2, (int) style.align);

        // the style of another cell shows when it is selected
        activity.hideStyleEditor();
        idle(0);
        tap(activity, 160, 100);
        click(activity, R.id.menu_style);
        assertFalse(checked(activity, R.id.btn_italic));
    }

    @Test
    public void theColourPickerOfTheFontColourViewGivesItsColours() throws Exception {
        MainActivity activity = open(document("report.docx"));
        ViewGroup container = activity.findViewById(R.id.viewMain);
        List<String> given = new ArrayList<>();
        // Builds a FontColorView straight into the main view, outside the style editor, with a
        // listener that records each colour as hex and each clear as "clear".
        new FontColorView().onCreate(activity, container, R.id.btn_font_color, new ColorPicker.ColorPickerListner() {
            @Override
            public void onColorSelected(ColorPicker colorPicker, int color) {
                given.add(Integer.toHexString(color));
            }

            @Override
            public void onClearColorSelected(ColorPicker colorPicker) {
                given.add("clear");
            }

            @Override
            public void onShowColorPicker(ColorPicker colorPicker) {
            }

            @Override
            public void onHideColorPicker(ColorPicker colorPicker) {
            }
        });
        idle(0);
        pickColor(activity, 7);
        pickColor(activity, 16);
        // Cell 7 gives 0xffff0000, which Integer.toHexString writes as "ffff0000"; cell 16 calls
        // the clear callback instead of giving a colour.
        assertEquals(List.of("ffff0000", "clear"), given);
        // the last cell opens the detailed panel
        pickColor(activity, 17);
        ColorPicker picker = activity.findViewById(R.id.color_picker);
        assertFalse(picker.isBaseMode());
    }
}
