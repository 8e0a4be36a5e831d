/*
 * Checks the three new-document buttons of the start screen: each starts the editor with its
 * document kind in the newDoc extra, and its template is a zip package holding a content-types
 * entry and that kind's main part.
 */
package com.quatenix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class NewFileFragmentTest {

    @Test
    public void eachButtonStartsANewDocumentOfItsKindFromItsTemplate() throws Exception {
        FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        int[] buttons = {R.id.start_new_document_word, R.id.start_new_document_slide, R.id.start_new_document_cell};
        String[] types = {"word", "slide", "cell"};
        // The main parts of Office Open XML word-processing, presentation and spreadsheet
        // packages, matched by index with buttons and types.
        String[] mainParts = {"word/document.xml", "ppt/presentation.xml", "xl/workbook.xml"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("newDoc"));

            try (ZipFile template = new ZipFile(FileManager.templateFilePath(activity, types[i]))) {
                assertNotNull(template.getEntry("[Content_Types].xml"));
                assertNotNull(template.getEntry(mainParts[i]));
            }
        }
    }
}
