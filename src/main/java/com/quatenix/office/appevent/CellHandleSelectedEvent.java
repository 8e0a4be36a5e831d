/*
 * Event with no data, tagged with the CellHandleSelected type code.
 */
package com.quatenix.office.appevent;

public class CellHandleSelectedEvent extends AppEvent
{
	public CellHandleSelectedEvent()
	{
		super(AppEventEnum.CellHandleSelected);
	}
}
