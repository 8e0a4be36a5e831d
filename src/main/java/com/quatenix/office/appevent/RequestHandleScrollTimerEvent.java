/*
 * Event with no data, tagged with the RequestHandleScrollTimer type code.
 */
package com.quatenix.office.appevent;

public class RequestHandleScrollTimerEvent extends AppEvent
{
	public RequestHandleScrollTimerEvent()
	{
		super(AppEventEnum.RequestHandleScrollTimer);
	}
}
