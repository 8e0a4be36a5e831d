/*
 * Event with the ParaStyle code that carries paragraph alignment, a list-style code, an in-shape
 * flag and a validity flag.
 */
package com.quatenix.office.appevent;

public class ParaStyleEvent extends AppEvent
{
	/**
	 * The alignment and list-style codes are plain ints that default to 0 and are stored without
	 * range checks.
	 */
	private int horizontalAlign = 0;
	private boolean inShape = false;
	private int listStyle = 0;
	/**
	 * Defaults to false and is not computed from the other fields. A sender has to set it
	 * explicitly.
	 */
	private boolean valid = false;
	private int verticalAlign = 0;

	public ParaStyleEvent()
	{
		super(AppEventEnum.ParaStyle);
	}
	
	public void setHorizontalAlign(int v)
	{
		horizontalAlign = v;
	}
	
	public int getHorizontalAlign()
	{
		return horizontalAlign;
	}
	
	public void setInShape(boolean v)
	{
		inShape = v;
	}
	
	public boolean getInShape()
	{
		return inShape;
	}
	
	public void setListStyle(int v)
	{
		listStyle = v;
	}
	
	public int getListStyle()
	{
		return listStyle;
	}
	
	public void setValid(boolean v)
	{
		valid = v;
	}
	
	public boolean getValid()
	{
		return valid;
	}
	
	public void setVerticalAlign(int v)
	{
		verticalAlign = v;
	}
	
	public int getVerticalAlign()
	{
		return verticalAlign;
	}
}
