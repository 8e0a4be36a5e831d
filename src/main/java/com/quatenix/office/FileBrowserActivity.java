/*
 * Start screen that shows one action-bar tab and one pager page for each entry of
 * BuildConfig.START_SCREEN_TABS, keeping the two in step. Selecting a tab moves the pager to the
 * tab's index. Swiping to a page selects the matching tab and rebuilds the options menu. Activity
 * results are forwarded to the fragment of the page being shown, and the menu offers a version
 * info dialog.
 */
package com.quatenix.office;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.quatenix.office.utils.ProgramInfoDetailsDialogFragment;
import com.quatenix.office.utils.Util;

public class FileBrowserActivity extends AppCompatActivity implements
        ActionBar.TabListener, ViewPager.OnPageChangeListener {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);
        final ActionBar bar = getSupportActionBar();
        bar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );
        // Each tab's tag is its index, and that index is used directly as the pager page index.
        // Tabs and pages both follow BuildConfig.START_SCREEN_TABS, as CustomPagerAdapter does.
        for( int i=0;i<BuildConfig.START_SCREEN_TABS.length; i++ ) {
            ActionBar.Tab tab = bar.newTab();
            tab.setText( getTabTitle( BuildConfig.START_SCREEN_TABS[i] ) );
            tab.setTag( i );
            tab.setTabListener(this);
            bar.addTab(tab);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The listener is set before the adapter, so page changes reach the tab bar from the first
        // page on.
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new CustomPagerAdapter(getSupportFragmentManager()));
        Util.disableMultiTouchViews(this);
    }

    /**
     * A tab's label: the string resource that its fragment's static getTitle() returns.
     */
    private static int getTabTitle(Class tabClass) {
        // Calls a static, no-argument getTitle on the tab's class with a null receiver; it must be
        // public and return an Integer, or the reflective error is rethrown as
        // IllegalStateException.
        try {
            return (Integer) tabClass.getMethod("getTitle").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void onPageScrollStateChanged(int state) { }
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
    public void onPageSelected(int position) {
        getSupportActionBar().setSelectedNavigationItem( position );
        // Rebuilds the menu so that the newly shown page's fragment can add or remove its items.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onTabSelected(android.support.v7.app.ActionBar.Tab tab,
            FragmentTransaction ft) {
        // The tag is the Integer index set in onCreate, so it is also the page index.
        Integer i = (Integer) tab.getTag();
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setCurrentItem( i );
    }

    @Override
    public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab,
            FragmentTransaction ft) { }

    @Override
    public void onTabReselected(android.support.v7.app.ActionBar.Tab tab,
            FragmentTransaction ft) { }
    

    /**
     * A screen started from the shown page's views, such as the cloud sign-in that the cloud list
     * asks for, answers to that page's fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager adapter tags the fragments it adds as "android:switcher:<pager
        // id>:<position>", so this finds the current page. If that page has not been created yet,
        // the result is dropped.
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        // Super runs first so that fragments can handle the item; the version dialog is shown only
        // when nothing else handled it.
        boolean r = super.onOptionsItemSelected(item);
        if (!r) {
            if (R.id.menu_show_version == item.getItemId()) {
                new ProgramInfoDetailsDialogFragment();
                ProgramInfoDetailsDialogFragment.show( this );
                r = true;
            }
        }
        return r;
    }
}
