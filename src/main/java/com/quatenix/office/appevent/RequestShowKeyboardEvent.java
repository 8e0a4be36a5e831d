/*
 * Event with no data, tagged with the RequestShowKeyboard type code.
 */
package com.quatenix.office.appevent;

public class RequestShowKeyboardEvent extends AppEvent {
	
	public RequestShowKeyboardEvent() {
		super(AppEventEnum.RequestShowKeyboard);
	}
}
