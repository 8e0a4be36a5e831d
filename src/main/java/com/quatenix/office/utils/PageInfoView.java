/*
 * A LinearLayout that shows the current page as "page / total" in its page_info child text view.
 * It can be moved up and down by rewriting its top margin inside a RelativeLayout parent.
 */
package com.quatenix.office.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;

public class PageInfoView extends LinearLayout {

    private int _touchStartY = 0;
    private int _parentWidth = 0;
    private int _parentHeight = 0;
    private int _lastPosY = 0;
    private NativeQuatenixOffice nativeQuatenixOffice;

    public PageInfoView(Context context) {
        super(context);
        init();
    }

    public PageInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public PageInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
    }

    public void setNativeQuatenixOffice(NativeQuatenixOffice _nativeQuatenixOffice) {
        this.nativeQuatenixOffice = _nativeQuatenixOffice;
    }


    /**
     * Looks up page_info on every call, so the layout that holds that id must already be inflated
     * inside this view. For example, page 3 of 10 shows "3 / 10".
     */
    public void writePageInfo(int page, int totPages) {
        TextView tv = (TextView) findViewById(R.id.page_info);
        tv.setText(page + " / " + totPages);
    }

    /**
     * A negative offset is ignored, so the view keeps its last position. The top margin is a fixed
     * 7.5 dp base plus offsetY pixels; at density 2.0, an offset of 100 gives 15 + 100 = 115 px.
     * The cast requires the parent to be a RelativeLayout.
     */
    public void setVerticalPos(int offsetY) {
        if(offsetY<0) return;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();

        double topMargin = 7.5 * getContext().getResources().getDisplayMetrics().density;

        p.topMargin = (int)(topMargin) + offsetY;
        setLayoutParams(p);
        requestLayout();

    }

}
