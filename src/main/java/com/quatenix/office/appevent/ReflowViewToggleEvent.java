/*
 * Event with the ReflowViewToggle code that carries one boolean mode flag, which defaults to
 * false.
 */
package com.quatenix.office.appevent;

public class ReflowViewToggleEvent extends AppEvent {
	
	private boolean isReflowMode = false;

	public ReflowViewToggleEvent() {
		super(AppEventEnum.ReflowViewToggle);
	}
	
	public void setIsReflowMode(boolean v) {
		isReflowMode = v;
	}
	
	public boolean getIsReflowMode() {
		return isReflowMode;
	}
}
