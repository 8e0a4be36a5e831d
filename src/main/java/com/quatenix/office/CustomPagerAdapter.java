package com.quatenix.office;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager for the file browser's tabs: one page for each fragment class of
 * BuildConfig.START_SCREEN_TABS, in that order.
 */
class CustomPagerAdapter extends
        FragmentPagerAdapter {

    public CustomPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        try {
            return (Fragment) BuildConfig.START_SCREEN_TABS[position].newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getCount() {
        // Must match the tabs in FileBrowserActivity, because tab index and page index are used
        // interchangeably.
        return BuildConfig.START_SCREEN_TABS.length;
    }

}
