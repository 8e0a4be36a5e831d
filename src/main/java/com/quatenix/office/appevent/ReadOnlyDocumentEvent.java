/*
 * Event with no data, tagged with the ReadOnlyDocument type code.
 */
package com.quatenix.office.appevent;

public class ReadOnlyDocumentEvent extends AppEvent
{
	
	public ReadOnlyDocumentEvent()
	{
		super(AppEventEnum.ReadOnlyDocument);
	}

}
