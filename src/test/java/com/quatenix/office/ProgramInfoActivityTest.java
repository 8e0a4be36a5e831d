/*
 * Opens program information as the editor would and checks the shown version. It then follows the
 * action bar's popup menu to the licence screen and checks that the listed libraries appear in its
 * text.
 */
package com.quatenix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgramInfoActivityTest {

    @Test
    public void showsTheVersionAndOpensTheLicencesFromItsMenu() {
        // as MainActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramInfoActivity.class).putExtra("docType", 1);
        ProgramInfoActivity activity = Robolectric.buildActivity(ProgramInfoActivity.class, intent).setup().get();
        TextView version = activity.findViewById(R.id.program_info_current_version);
        // The version is formatted into the program_info_version string, so the expected text
        // follows that resource's wording.
        assertEquals(activity.getString(R.string.program_info_version, "1.0.0"), version.getText().toString());

        View menu = activity.findViewById(R.id.actionbar_popup_right);
        assertTrue(menu.isShown());
        menu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The first menu item is expected to open the licence screen.
        shadowOf(items).performItemClick(0);
        Intent licences = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), licences.getComponent().getClassName());

        LicenseActivity licenceActivity = Robolectric.buildActivity(LicenseActivity.class, licences).setup().get();
        String text = ((TextView) licenceActivity.findViewById(R.id.license_text)).getText().toString();
        assertTrue(text.contains("Android Support Library"));
        assertTrue(text.contains("Retrofit"));
    }

    private static ListView list(View view) {
        // Descends through first children until it reaches a ListView; a non-group view on the way
        // throws a ClassCastException, and an empty group leads to a NullPointerException.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        return list(((ViewGroup) view).getChildAt(0));
    }
}
