/*
 * A scroll thumb placed inside a RelativeLayout by its margins. setParentSizeAndOffsetY records
 * the parent's width, usable height and top offset. setVerticalPos then moves the thumb to offset
 * plus scrollY, flush with the parent's right edge. Touching the thumb makes it visible with a
 * fade-in and puts the hosting MainActivity into fast-scroll mode, and a scroll ratio is stored
 * for callers.
 */
package com.quatenix.office.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatenix.office.MainActivity;
import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;

public class FastScrollHandle extends LinearLayout {

	private NativeQuatenixOffice nativeQuatenixOffice;
	private int _touchStartY = 0;
	
	// 부모 정보
	private int _parentWidth = 0;
	private int _parentHeight = 0;
	private int _parentOffsetY = 0;
	
	//부모입장에서의 last Y
	private int _lastPosY = 0;
	private int _deltaPosY = 0;
	
	public FastScrollHandle(Context context) {
		super(context);
		init();
	}
	
	public FastScrollHandle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public FastScrollHandle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}
	
	public void setOffsetY(int offsetY) {
		_parentOffsetY = offsetY;
	}
	
	public void setParentSizeAndOffsetY(int parentWidth, int parentHeight, int offsetY) {
		_parentOffsetY = offsetY;
		_parentWidth = parentWidth;
		// The stored height excludes the offset: a 1000 px parent with a 100 px offset keeps 900.
		_parentHeight = parentHeight - _parentOffsetY;
	}
	
	public void setNativeQuatenixOffice(NativeQuatenixOffice nativeQuatenixOffice) {
		this.nativeQuatenixOffice = nativeQuatenixOffice;
	}
	
	public void setVerticalPos(int scrollY, boolean nowTouchMove) {
		// Negative positions are ignored and leave the thumb where it was.
		if(scrollY < 0) return;
		
		// The layout params must be RelativeLayout.LayoutParams or this cast fails.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) this.getLayoutParams();
		p.topMargin = _parentOffsetY + scrollY;
		// Uses the params' width, so a fixed width is needed: with parent width 720 and width 40
		// the left margin is 680.
		p.leftMargin = _parentWidth - p.width;
		this.setLayoutParams(p);
		this.requestLayout();
		
		// Only moves that are not part of a touch drag update the last recorded position.
		if( !nowTouchMove ) _lastPosY = scrollY;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs for every dispatched touch event, not only the first; after the visibility check
		// the context's activity must be a MainActivity or the cast fails.
		if(getVisibility() != View.VISIBLE){
			setVisibility(View.VISIBLE);
			Animation animFadein = AnimationUtils.loadAnimation(this.getContext(), R.anim.info_fade_in);
			this.startAnimation(animFadein);
		}
		
		((MainActivity) Util.getActivity(this.getContext())).setFastScrollMode(true);
		return super.dispatchTouchEvent(ev);
	}
	
	private float scrollRatio;
	public void setScrollRatio(float ratio){
		scrollRatio = ratio;
	}
	public float getScrollRatio(){
		return scrollRatio;
	}
}
