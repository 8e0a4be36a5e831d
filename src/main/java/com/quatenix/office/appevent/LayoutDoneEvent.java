/*
 * Event with no data, tagged with the LayoutDone type code.
 */
package com.quatenix.office.appevent;

public class LayoutDoneEvent extends AppEvent
{
	public LayoutDoneEvent()
	{
		super(AppEventEnum.LayoutDone);
	}
}
