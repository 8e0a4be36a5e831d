/*
 * Event with the BookmarkChanged code that carries a bookmark index and a flag. The setters
 * overwrite the values without checking them.
 */
package com.quatenix.office.appevent;

public class BookmarkChangedEvent extends AppEvent {
	
	public BookmarkChangedEvent() {
		super(AppEventEnum.BookmarkChanged);
	}

	/**
	 * Both fields start out as 0 and false. A listener cannot tell a value that was never set from
	 * one explicitly set to those same values.
	 */
	private int bookmarkIndex = 0;
	private boolean setted = false;

	public void setBookmarkIndex(int i) {
		this.bookmarkIndex = i;
	}
	
	public int getBookmarkIndex() {
		return this.bookmarkIndex;
	}
	
	public void setSetted(boolean t) {
		this.setted = t;
	}
	
	public boolean getSetted() {
		return this.setted;
	}
}
