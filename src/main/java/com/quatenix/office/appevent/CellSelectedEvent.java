/*
 * Event with the CellSelected code that carries a row and column, four bound values, text and a
 * context-menu flag. It is a plain holder with no checks on its values.
 */
package com.quatenix.office.appevent;

public class CellSelectedEvent extends AppEvent
{
	private int bottom = 0;
	private int col = 0;
	private int left = 0;
	private int right= 0;
	
	private int row = 0;
	/**
	 * Defaults to false, so the flag stays off unless a sender sets it to true.
	 */
	private boolean showContextMenu = false;
	private String text = "";
	private int top = 0;
	
	public CellSelectedEvent()
	{
		super(AppEventEnum.CellSelected);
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
	
	public void setShowContextMenu(boolean v)
	{
		showContextMenu = v;
	}
	
	public boolean getShowContextMenu()
	{
		return showContextMenu;
	}
	
	/**
	 * Null is stored unchanged, so after setText(null) the getter no longer returns the default
	 * "".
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
