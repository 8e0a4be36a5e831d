/*
 * Tests of saving and save-as that read the written files back: a docx through its
 * word/document.xml zip entry, and a PDF through PDFBox's text stripper. saveAs drives the file
 * save dialog: the name, optionally a file type picked from the type popup's list, a wait, then
 * the save button. All files are written to the external storage folder.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.chooseMenu;
import static com.quatenix.office.EditorTestSupport.clickInWindow;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.latestPopupWindow;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.tap;
import static com.quatenix.office.EditorTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

    /**
     * Returns the raw XML of the body as UTF-8, so checks against it are plain substring tests on
     * that XML.
     */
    private static String wordText(File docx) throws Exception {
        try (ZipFile zip = new ZipFile(docx)) {
            return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Save as starts in the folder of the document. */
    private static File folder() {
        return Environment.getExternalStorageDirectory();
    }

    private static Dialog saveDialog(MainActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fileSaveDialog")).getDialog();
    }

    /**
     * Depth-first search for the first AdapterView, checking the view itself before its children;
     * null when there is none. A view that is not a ViewGroup never enters the loop.
     */
    private static AdapterView<?> list(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Save as, in the file type at that row of the type list. */
    private static void saveAs(MainActivity activity, String fileName, int typeRow) {
        chooseMenu(activity, R.id.menu_saveas);
        Dialog dialog = saveDialog(activity);
        ((android.widget.EditText) dialog.findViewById(R.id.txt_filename)).setText(fileName);
        // A negative row keeps the dialog's default type; otherwise the row index serves as both
        // position and id of the item click.
        if (typeRow >= 0) {
            clickInWindow(dialog.getWindow().getDecorView(), R.id.btn_file_type);
            list(latestPopupWindow().getContentView()).performItemClick(null, typeRow, typeRow);
        }
        // the button takes no second tap within 600 ms, counted from the phone's start
        idle(1000);
        // idle(1000) above goes past the 600 ms the button ignores repeated taps for, so this tap
        // is taken.
        clickInWindow(dialog.getWindow().getDecorView(), R.id.actionbar_popup_right);
    }

    @Test
    public void backAsksToSaveAndSavesOverTheFile() throws Exception {
        File file = document("report.docx");
        MainActivity activity = open(file);
        tap(activity, 0, 10);
        // The tap puts the caret at the start, so the text becomes "Saved First paragraph".
        type(activity, "Saved ");

        activity.onBackPressed();
        // Lets the save prompt that back raises appear before it is read as the latest dialog.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickInWindow(dialog.getWindow().getDecorView(), R.id.btn_save);

        assertEquals(activity.getString(R.string.msg_save_filename), ShadowToast.getTextOfLatestToast());
        // The same file that was opened now holds the typed change.
        assertTrue(wordText(file).contains("Saved First paragraph"));
        // After saving there is nothing left to ask about, so a second back finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAsPdfWritesTheText() throws Exception {
        MainActivity activity = open(document("report.docx"));

        // the word types: docx, hml, txt, pdf
        saveAs(activity, "export", 3);

        try (PDDocument pdf = Loader.loadPDF(new File(folder(), "export.pdf"))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("First paragraph"));
            assertTrue(text.contains("Line 45"));
        }
    }

    @Test
    public void saveAsAnExistingNameAsksToOverwrite() throws Exception {
        File existing = new File(folder(), "copy.docx");
        // Plain bytes that are not a zip, so wordText further down only succeeds once the file has
        // been overwritten.
        Files.write(existing.toPath(), "old".getBytes());
        MainActivity activity = open(document("report.docx"));

        // With the default docx type the name resolves to copy.docx, which exists and so raises
        // the "overwrite" dialog.
        saveAs(activity, "copy", -1);
        DialogFragment overwrite = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("overwrite");
        clickInWindow(overwrite.getDialog().getWindow().getDecorView(), R.id.btn_apply);

        assertTrue(wordText(existing).contains("Second paragraph"));
        // After the overwrite the editor carries the new file's name.
        assertEquals("copy.docx", activity.getFileName());
    }

    @Test
    public void aFormatThatCannotBeWrittenLeavesTheSaveDialogOpen() throws Exception {
        MainActivity activity = open(document("report.docx"));

        // Row 1 is the hml type; it writes no file and the save dialog stays open.
        saveAs(activity, "other", 1);

        assertFalse(new File(folder(), "other.hml").exists());
        assertTrue(saveDialog(activity).isShowing());
    }
}
