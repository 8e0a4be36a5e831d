package com.quatenix.office.appevent;

/**
 * Whole rows or columns were selected; the bounds give the selected area in screen pixels.
 */
public class CellRowColumnSelectEvent extends AppEvent
{
	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;

	public CellRowColumnSelectEvent()
	{
		super(AppEventEnum.CellRowColumnSelect);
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
