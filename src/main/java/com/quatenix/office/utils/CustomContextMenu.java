/*
 * Shows a vertical menu of TextView items, built from label and Integer pairs, sized and placed
 * inside a RelativeLayout over the host activity's custom_view. setMenuList inflates one TextView
 * per pair and keeps the Integer in its tag. Every TextView child gets the current clickListener,
 * which is pushed out again whenever the listener changes, the list is rebuilt or the view is
 * attached. calcPosition measures the menu and returns layout params for it. setActivity must be
 * called before setMenuList or calcPosition, since both read the activity.
 */
package com.quatenix.office.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;

import java.util.List;

public class CustomContextMenu extends LinearLayout implements View.OnClickListener {
	private NativeQuatenixOffice nativeQuatenixOffice;
	private Activity activity;
	/**
	 * Defaults to this view, whose onClick does nothing, so items do not respond to taps until
	 * setOnClickListener supplies a listener.
	 */
	OnClickListener clickListener = this;
	
	public CustomContextMenu(Context context) {
		super(context);
	}

	public CustomContextMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public CustomContextMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	public void setActivity( Activity activity ) {
		this.activity = activity;
	}
	
	public void setNativeQuatenixOffice( NativeQuatenixOffice office ) {
		nativeQuatenixOffice = office;
	}
	
	@Override
	public void onClick(View view) {
	}
	
	/**
	 * No click is registered on the menu view itself. The listener is stored and set on each
	 * TextView child, so the caller receives the tapped item view and can read its Integer tag.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
		updateItemClickListener();
	}
	
	/**
	 * Only TextView children get the listener and others are skipped; this has to run after every
	 * change, because items added later would otherwise keep the old listener.
	 */
	private void updateItemClickListener() {
		int childCount = getChildCount();
		for( int idx = 0; idx < childCount; idx++ ) {
			View v = getChildAt(idx);
			if(!(v instanceof TextView))
				continue;
			v.setOnClickListener( clickListener );
		}
	}

	/**
	 * Resets to top-left params with zero margins, then measures with AT_MOST bounds of
	 * custom_view's width and 500 px height. For example, with a 1080 px custom_view the result is
	 * at most 1080 by 500. custom_view must already have been measured.
	 */
	private Point getContextMenuSize() {
		// 우선 사이즈를 work area 만큼 설정한 후 wrap_content 로 사이즈 측정...
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = 0;
		params.topMargin = 0;
		this.setLayoutParams(params);

		// 실제 사이즈 확인하기 위해...
		int width = activity.findViewById(R.id.custom_view).getMeasuredWidth();
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(500,
				View.MeasureSpec.AT_MOST);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.AT_MOST);
		this.measure(widthMeasureSpec, heightMeasureSpec);

		int newWidth = this.getMeasuredWidth();
		int newHeight = this.getMeasuredHeight();

		Point pt = new Point();
		pt.set(newWidth, newHeight);
		return pt;
	}
	
	/**
	 * Only left and bottom are used. Left is raised to 0 and then pulled back so that the right
	 * edge fits. With width 1080, cx 300 and left 900, 900+300 > 1080 gives left 780, and bottom
	 * 400 gives topMargin 500.
	 */
	public RelativeLayout.LayoutParams calcPosition( int left, int top, int right, int bottom ) {
		Point pt = getContextMenuSize();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( pt.x, pt.y );
		
		int cx = pt.x;	// context menu width
		int cy = pt.y;	// context menu height
		
		int reserveHeightForKeyboard = 100;
		
		if( left < 0 )
			left = 0;

		// check right bound
		int width = activity.findViewById(R.id.custom_view).getMeasuredWidth();
		if( left + cx > width )
			left = width - cx;

		bottom += reserveHeightForKeyboard;
		
		params.leftMargin = left;
		params.topMargin = bottom;
		
		return params;
	}
	
	/**
	 * Also covers children that came from XML inflation rather than from setMenuList.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateItemClickListener();
	}

	/**
	 * Replaces every item, and an empty list leaves the menu empty. Inflating with a null root
	 * keeps the template from being attached before addView.
	 */
	public void setMenuList(List<Pair<String, Integer>> list) {
		removeAllViews();
		for (Pair<String, Integer> p : list) {
			TextView tv = (TextView) activity.getLayoutInflater().inflate(R.layout.context_menu_template, null, false);
			tv.setText(p.first);
			tv.setTag(p.second);
			addView(tv);
		}

		updateItemClickListener();
	}
}
