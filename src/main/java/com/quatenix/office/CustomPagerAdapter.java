package com.quatenix.office;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quatenix.filemanager.FileListFragment;

/**
 * Pager for the file browser's three tabs. Only page 1 shows the file list; pages 0 and 2 are
 * blank placeholders.
 */
class CustomPagerAdapter extends
        FragmentPagerAdapter {

    public CustomPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if( position == 1 ) {
            fragment = new FileListFragment();
        }
        else {
            fragment = new EmptyFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the three tab labels in FileBrowserActivity, because tab index and page index
        // are used interchangeably.
        return 3;
    }

}
