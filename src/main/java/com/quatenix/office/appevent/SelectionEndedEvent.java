/*
 * Event with no data, tagged with the SelectionEnded type code.
 */
package com.quatenix.office.appevent;

public class SelectionEndedEvent extends AppEvent {
	public SelectionEndedEvent() {
		super(AppEventEnum.SelectionEnded);
	}
}
