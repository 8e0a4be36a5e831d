/*
 * Event with the ReflowLayout code that carries a begin flag and an int scale factor.
 */
package com.quatenix.office.appevent;

public class ReflowLayoutEvent extends AppEvent
{
	private boolean isBegin = false;
	/**
	 * An int that defaults to 0. Unlike ScaleChangedEvent, which uses a float, this scale is a
	 * whole number.
	 */
	private int scaleFactor = 0;
	
	public ReflowLayoutEvent()
	{
		super(AppEventEnum.ReflowLayout);
	}
	
	public void setIsBegin(boolean v)
	{
		isBegin = v;
	}
	
	public boolean getIsBegin() 
	{
		return isBegin;
	}
	
	public void setScaleFactor(int v)
	{
		scaleFactor = v;
	}
	
	public int getScaleFactor()
	{
		return scaleFactor;
	}
}
