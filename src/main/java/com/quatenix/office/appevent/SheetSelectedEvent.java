package com.quatenix.office.appevent;

/**
 * The sheet at sheetIndex became the current sheet.
 */
public class SheetSelectedEvent extends AppEvent
{
	private int sheetIndex = 0;

	public SheetSelectedEvent()
	{
		super(AppEventEnum.SheetSelected);
	}

	public void setSheetIndex(int v)
	{
		sheetIndex = v;
	}

	public int getSheetIndex()
	{
		return sheetIndex;
	}
}
