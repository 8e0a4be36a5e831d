/*
 * Abstract base for application events, holding one int type code that is fixed when the event is
 * built.
 */
package com.quatenix.office.appevent;

public abstract class AppEvent {

	private int eventType;
	
	/**
	 * Subclasses pass one of the AppEventEnum constants here, and there is no setter, so the type
	 * never changes afterward.
	 */
	protected AppEvent(int type){
		eventType = type;
	}
	
	public int getType() {
		return eventType;
	}
}
