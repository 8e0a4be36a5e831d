/*
 * Event with no data, tagged with the CancelHandleScrollTimer type code.
 */
package com.quatenix.office.appevent;

public class CancelHandleScrollTimerEvent extends AppEvent
{
	public CancelHandleScrollTimerEvent()
	{
		super(AppEventEnum.CancelHandleScrollTimer);
	}
}
