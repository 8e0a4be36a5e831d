/*
 * Event with no data, tagged only with the CaretCleared type code.
 */
package com.quatenix.office.appevent;

public class CaretClearedEvent extends AppEvent {

	public CaretClearedEvent() {
		super(AppEventEnum.CaretCleared);
	}
}
