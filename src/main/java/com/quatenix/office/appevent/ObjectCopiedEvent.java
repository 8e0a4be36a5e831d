/*
 * Event with no data, tagged with the ObjectCopied type code.
 */
package com.quatenix.office.appevent;

public class ObjectCopiedEvent extends AppEvent
{
	public ObjectCopiedEvent()
	{
		super(AppEventEnum.ObjectCopied);
	}
}
