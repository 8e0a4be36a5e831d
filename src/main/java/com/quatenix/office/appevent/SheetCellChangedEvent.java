package com.quatenix.office.appevent;

/**
 * Result of a cell change: returnValue 0 is success, otherwise errorTitle, errorMsg and
 * errorStyle describe the validation error (an empty title or message means none was given).
 */
public class SheetCellChangedEvent extends AppEvent
{
	private String errorMsg = "";
	private int errorStyle = 0;
	private String errorTitle = "";
	private int returnValue = 0;

	public SheetCellChangedEvent()
	{
		super(AppEventEnum.SheetCellChanged);
	}

	public void setErrorMsg(String v)
	{
		errorMsg = v;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public void setErrorStyle(int v)
	{
		errorStyle = v;
	}

	public int getErrorStyle()
	{
		return errorStyle;
	}

	public void setErrorTitle(String v)
	{
		errorTitle = v;
	}

	public String getErrorTitle()
	{
		return errorTitle;
	}

	public void setReturnValue(int v)
	{
		returnValue = v;
	}

	public int getReturnValue()
	{
		return returnValue;
	}
}
