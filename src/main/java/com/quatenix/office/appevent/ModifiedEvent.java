/*
 * Event with no data, tagged with the Modified type code.
 */
package com.quatenix.office.appevent;

public class ModifiedEvent extends AppEvent
{
	public ModifiedEvent()
	{
		super(AppEventEnum.Modified);
	}
}
