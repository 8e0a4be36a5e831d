/*
 * Event with no data, tagged with the InvalidCellPosition type code.
 */
package com.quatenix.office.appevent;

public class InvalidCellPositionEvent extends AppEvent
{
	public InvalidCellPositionEvent()
	{
		super(AppEventEnum.InvalidCellPosition);
	}
}
