/*
 * Plain value holder: the constructor gives AppEvent its kind, and the setters keep each edge
 * unchanged, so an edge order is whatever the sender sets.
 */
package com.quatenix.office.appevent;

/**
 * A shape was selected; the bounds give the shape area in screen pixels.
 */
public class ShapeSelectionBeginedEvent extends AppEvent
{
	/**
	 * Unset edges read 0, which is an empty rectangle.
	 */
	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;

	public ShapeSelectionBeginedEvent()
	{
		super(AppEventEnum.ShapeSelectionBegined);
	}

	public void setLeft(int v)
	{
		left = v;
	}

	public int getLeft()
	{
		return left;
	}

	public void setTop(int v)
	{
		top = v;
	}

	public int getTop()
	{
		return top;
	}

	public void setRight(int v)
	{
		right = v;
	}

	public int getRight()
	{
		return right;
	}

	public void setBottom(int v)
	{
		bottom = v;
	}

	public int getBottom()
	{
		return bottom;
	}
}
