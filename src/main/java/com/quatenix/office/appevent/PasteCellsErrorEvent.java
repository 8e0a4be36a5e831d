/*
 * Event with no data, tagged with the PasteCellsError type code.
 */
package com.quatenix.office.appevent;

public class PasteCellsErrorEvent extends AppEvent
{
	public PasteCellsErrorEvent()
	{
		super(AppEventEnum.PasteCellsError);
	}
}
