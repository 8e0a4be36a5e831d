/*
 * Event with no data, tagged with the NormalModeBegined type code.
 */
package com.quatenix.office.appevent;

public class NormalModeBeginedEvent extends AppEvent {
	public NormalModeBeginedEvent() {
		super(AppEventEnum.NormalModeBegined);
	}
}
