/*
 * Callbacks for clearing the view, showing comments by id, long press and onTab.
 */
package com.quatenix.office;

import java.util.ArrayList;

public interface SurfaceViewCallBack {
    void clearView();

    void showComment(ArrayList<Integer> commentIdList);

    void onLongPress();

    void onTab();

}
