/*
 * Event with the CellFilterSelected code that carries a cell position, four bounds, a sheet number
 * and text. Each value is stored and returned exactly as given.
 */
package com.quatenix.office.appevent;

public class CellFilterSelectedEvent extends AppEvent
{
	/**
	 * The numeric fields default to 0 and the text defaults to "". No setter checks ranges, or
	 * checks that left is at most right or top is at most bottom.
	 */
	private int bottom = 0;
	private int col = 0;
	private int left = 0;
	private int right= 0;
	
	private int row = 0;
	private int sheet = 0;
	private String text = "";
	private int top = 0;

	public CellFilterSelectedEvent()
	{
		super(AppEventEnum.CellFilterSelected);
	}
	
	public void setBottom(int v)
	{
		bottom = v;
	}
	
	public int getBottom()
	{
		return bottom;
	}
	
	public void setCol(int v)
	{
		col = v;
	}
	
	public int getCol()
	{
		return col;
	}
	
	public void setLeft(int v)
	{
		left = v;
	}
	
	public int getLeft()
	{
		return left;
	}
	
	public void setRight(int v)
	{
		right = v;
	}
	
	public int getRight()
	{
		return right;
	}
	
	public void setRow(int v)
	{
		row = v;
	}
	
	public int getRow()
	{
		return row;
	}
	
	public void setSheet(int v)
	{
		sheet = v;
	}
	
	public int getSheet()
	{
		return sheet;
	}
	
	/**
	 * The value is stored without a null check, so a null passed here makes getText return null
	 * instead of "".
	 */
	public void setText(String v)
	{
		text = v;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setTop(int v)
	{
		top = v;
	}
	
	public int getTop()
	{
		return top;
	}
}
