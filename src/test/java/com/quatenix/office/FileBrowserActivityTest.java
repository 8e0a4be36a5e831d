/*
 * Checks the start screen's action-bar tabs against its view pager. Titles and counts must match,
 * selecting a tab must move the pager, and moving the pager must select the tab. The version menu
 * item must open the program info dialog.
 */
package com.quatenix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.quatenix.office.gcs.cloud.CloudFragment;
import com.quatenix.office.utils.ProgramInfoDetailsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    @Test
    public void showsTheStartScreenTabsInStepWithThePager() {
        FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        ActionBar bar = activity.getSupportActionBar();
        ViewPager pager = activity.findViewById(R.id.pager);

        // Tab order is fixed: recent, new, local, cloud, each title a string resource id from the
        // fragment class.
        int[] titles = {RecentFilesFragment.getTitle(), NewFileFragment.getTitle(), LocalFragment.getTitle(), CloudFragment.getTitle()};
        assertEquals(titles.length, bar.getTabCount());
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), bar.getTabAt(i).getText());
        }
        assertEquals(0, pager.getCurrentItem());

        bar.getTabAt(2).select();
        // Tab and pager syncing runs through posted work, so the looper is idled before each
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.file_list).isShown());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bar.getSelectedNavigationIndex());

        shadowOf(activity).clickMenuItem(R.id.menu_show_version);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag it is shown under.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ProgramInfoDetails") instanceof ProgramInfoDetailsDialogFragment);
    }
}
