/*
 * Receives item clicks as a resource id plus an object, and popup menu preparation.
 */
package com.quatenix.office.utils;

import android.view.Menu;

public interface ActionItemListener {

    public void onItemClicked(int resourceId, Object obj);

    public void onPreparePopupMenu(Menu menu);
}
