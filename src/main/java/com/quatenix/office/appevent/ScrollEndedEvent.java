/*
 * Event with the ScrollEnded code that carries three flags: whether a caret, a shape selection or
 * a text selection exists.
 */
package com.quatenix.office.appevent;

public class ScrollEndedEvent extends AppEvent {
	
	/**
	 * Each flag defaults to false and is set on its own. Nothing stops two of them, or all three,
	 * from being true at once.
	 */
	private boolean hasCaret = false;
	private boolean hasShapeSelection = false;
	private boolean hasTextSelection = false;

	public ScrollEndedEvent() {
		super(AppEventEnum.ScrollEnded);
	}
	
	public void setHasCaret(boolean v) {
		hasCaret = v;
	}
	
	public boolean getHasCaret() {
		return hasCaret;
	}
	
	public void setHasShapeSelection(boolean v) {
		hasShapeSelection = v;
	}
	
	public boolean getHasShapeSelection() {
		return hasShapeSelection;
	}
	
	public void setHasTextSelection(boolean v) {
		hasTextSelection = v;
	}
	
	public boolean getHasTextSelection() {
		return hasTextSelection;
	}
}
