/*
 * Event with the LayoutPageAdded code that carries a start index and a length.
 */
package com.quatenix.office.appevent;

public class LayoutPageAddedEvent extends AppEvent
{
	/**
	 * Both values default to 0. Nothing rejects a negative value or ties the length to the start
	 * index.
	 */
	private int fromIndex = 0;
	private int length = 0;

	public LayoutPageAddedEvent()
	{
		super(AppEventEnum.LayoutPageAdded);
	}
	
	public void setFromIndex(int v)
	{
		fromIndex = v;
	}
	
	public int getFromIndex()
	{
		return fromIndex;
	}
	
	public void setLength(int v)
	{
		length = v;
	}
	
	public int getLength()
	{
		return length;
	}
}
