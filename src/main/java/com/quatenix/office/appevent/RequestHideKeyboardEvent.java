/*
 * Event with no data, tagged with the RequestHideKeyboard type code.
 */
package com.quatenix.office.appevent;

public class RequestHideKeyboardEvent extends AppEvent {
	public RequestHideKeyboardEvent() {
		super(AppEventEnum.RequestHideKeyboard);
	}
}
