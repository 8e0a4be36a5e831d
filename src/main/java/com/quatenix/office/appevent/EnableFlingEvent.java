/*
 * Event with no data, tagged with the EnableFling type code.
 */
package com.quatenix.office.appevent;

public class EnableFlingEvent extends AppEvent
{
	public EnableFlingEvent()
	{
		super(AppEventEnum.EnableFling);
	}
}
