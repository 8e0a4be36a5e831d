/*
 * Tests of shape and picture insertion. For shapes the editor starts ShapeSelectActivity for a
 * result: pickShape builds that picker from the started intent, clicks a shape in its grid, passes
 * the result back to the editor and returns the chosen resource id. shapeHistory opens the picker
 * again and reads the tags of its recent-shapes row. Pictures from the gallery and the camera are
 * delivered with receiveResult and then checked against the shapes of the stub document.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.engineDocument;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.chooseInsert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quatenix.office.stub.StubDocument;
import com.quatenix.office.stub.StubMediaStore;
import com.quatenix.office.style.ShapeResToTypeMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditorInsertTest {

    /** Where the grid of the shape picker shows shapes (its section headers take places too). */
    private static List<Integer> shapePlaces(AdapterView<?> grid) {
        // Only items that are Integers are shapes. Each header takes a grid position of its own,
        // so shape positions are not consecutive.
        List<Integer> places = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i) instanceof Integer) {
                places.add(i);
            }
        }
        return places;
    }

    /** The shape picker the editor started, given its choice of the grid's shape, handing the result back. */
    private static int pickShape(MainActivity activity, int shape) {
        // Needs the shape menu chosen just before, since it takes the next activity the editor
        // started for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ShapeSelectActivity picker = Robolectric.buildActivity(ShapeSelectActivity.class, started.intent).setup().get();
        AdapterView<?> grid = picker.findViewById(R.id.shape_grid);
        // shape counts shape items only: 5 is the sixth shape, whatever headers come before it.
        int position = shapePlaces(grid).get(shape);
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        assertTrue(picker.isFinishing());
        // Hands the picker's code and intent back to the editor; idle(0) then lets the queued
        // insertion run before the document is read.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(0);
        // The id comes from the picker's own result intent, -1 when it carries no "resId".
        return shadowOf(picker).getResultIntent().getIntExtra("resId", -1);
    }

    /** The picture icons of the picker's recent shapes, newest first. */
    private static List<Integer> shapeHistory(MainActivity activity) {
        chooseInsert(activity, R.id.menu_insert_shape);
        // The picker is built and set up but nothing is clicked, so the history is read without
        // changing it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ViewGroup history = Robolectric.buildActivity(ShapeSelectActivity.class, intent).setup().get().findViewById(R.id.shape_history_container);
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            // Each history child's tag is a shape's resource id, in the order the row shows them.
            result.add((Integer) history.getChildAt(i).getTag());
        }
        return result;
    }

    /**
     * Writes a PNG of the given size under external storage; a new TYPE_INT_RGB image is all
     * black. It can also overwrite a file that already exists, as the camera step does.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void aPickedShapeIsInsertedAndKeptInTheHistory() throws Exception {
        MainActivity activity = open(document("deck.pptx"));
        chooseInsert(activity, R.id.menu_insert_shape);
        int resId = pickShape(activity, 5);

        StubDocument.Shape shape = engineDocument(activity).content.shapes.get(0);
        // The inserted shape's type is what the mapper gives for the picked resource id.
        assertEquals(ShapeResToTypeMapper.getShapeTypeFromShapeRes(resId), shape.type);
        assertTrue(activity.getNativeQuatenixOffice().hasShapeSelection());
        assertTrue(activity.findViewById(R.id.selection_context_menu).isShown());

        chooseInsert(activity, R.id.menu_insert_shape);
        int second = pickShape(activity, 9);
        // The history lists the newer pick before the first one.
        assertEquals(List.of(second, resId), shapeHistory(activity));
    }

    @Test
    public void theHistoryKeepsSixShapesNewestFirst() throws Exception {
        MainActivity activity = open(document("deck.pptx"));
        List<Integer> picked = new ArrayList<>();
        // Picks 1 to 7 are seven different shapes, and the eighth repeats 3. Six places keep picks
        // 7 down to 2, so the first falls out; the repeat is already there as picked.get(2) and
        // stays fifth.
        for (int position : new int[] {1, 2, 3, 4, 5, 6, 7, 3}) {
            chooseInsert(activity, R.id.menu_insert_shape);
            picked.add(pickShape(activity, position));
        }
        // a shape picked again keeps its place; the seventh new one pushes the oldest out
        assertEquals(List.of(picked.get(6), picked.get(5), picked.get(4), picked.get(3), picked.get(2), picked.get(1)),
                shapeHistory(activity));
    }

    @Test
    public void everyShapeOfThePickerHasAType() {
        // Built from an empty intent with no editor behind it, just to inspect the grid.
        ShapeSelectActivity picker = Robolectric.buildActivity(ShapeSelectActivity.class, new Intent()).setup().get();
        AdapterView<?> grid = picker.findViewById(R.id.shape_grid);
        List<Integer> places = shapePlaces(grid);
        int textBoxes = 0;
        for (int place : places) {
            int type = ShapeResToTypeMapper.getShapeTypeFromShapeRes((Integer) grid.getItemAtPosition(place));
            // Each shape must map to a type of 0 or more, or to -2, which marks the text box; any
            // other value fails with the shape's position.
            assertTrue("shape at " + place, type >= 0 || type == -2);
            textBoxes += type == -2 ? 1 : 0;
        }
        // seven sections: lines, quads, basic shapes, block arrows, arrows, flow chart, stars
        assertEquals(3 + 10 + 41 + 6 + 26 + 28 + 18, places.size());
        assertEquals(1, textBoxes);
        // A drawable that is not a shape maps to -1.
        assertEquals(-1, ShapeResToTypeMapper.getShapeTypeFromShapeRes(R.drawable.btn_close));
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraIsInserted() throws Exception {
        // Registered before the editor opens, so it is in place when the camera step below looks
        // for its output file.
        StubMediaStore.register();
        MainActivity activity = open(document("report.docx"));
        File picture = picture("picture.png", 320, 200);

        chooseInsert(activity, R.id.menu_insert_image);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery's answer is a file Uri of the picture just written.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle(0);
        // Scaled to 160 wide, the 320 by 200 picture keeps its ratio: 200 × 160 / 320 = 100 high.
        StubDocument.Shape inserted = engineDocument(activity).content.shapes.get(0);
        assertEquals(picture.getAbsolutePath(), inserted.image);
        // at most 160 pixels wide, in its proportions
        assertEquals(100, inserted.bottom - inserted.top);
        assertTrue(activity.getNativeQuatenixOffice().hasImageSelection());

        chooseInsert(activity, R.id.menu_insert_camera);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // the camera writes into the file the output names (the media store has made it)
        File[] output = Environment.getExternalStorageDirectory().listFiles((folder, name) -> name.startsWith("tmp_"));
        // Starting the camera has left exactly one file named tmp_ in external storage.
        assertEquals(1, output.length);
        // Writes a 40 by 30 picture into that file in the camera's place.
        picture(output[0].getName(), 40, 30);
        // The camera result has no intent, so the editor must use the file it named itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(output[0].getAbsolutePath(), engineDocument(activity).content.shapes.get(1).image);
    }
}
