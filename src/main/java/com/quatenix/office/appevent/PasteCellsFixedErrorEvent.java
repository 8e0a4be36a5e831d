/*
 * Event with no data, tagged with the PasteCellsFixedError type code.
 */
package com.quatenix.office.appevent;

public class PasteCellsFixedErrorEvent extends AppEvent
{
	public PasteCellsFixedErrorEvent()
	{
		super(AppEventEnum.PasteCellsFixedError);
	}
}
