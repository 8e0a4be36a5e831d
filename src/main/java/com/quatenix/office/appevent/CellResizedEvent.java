/*
 * Event with no data, tagged with the CellResized type code.
 */
package com.quatenix.office.appevent;

public class CellResizedEvent extends AppEvent
{
	public CellResizedEvent()
	{
		super(AppEventEnum.CellResized);
	}
}
