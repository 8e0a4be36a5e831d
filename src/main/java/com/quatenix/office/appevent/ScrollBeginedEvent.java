/*
 * Event with the ScrollBegined code that carries a page index, a top position, a document type, a
 * scale factor, the total document height and a page count.
 */
package com.quatenix.office.appevent;

public class ScrollBeginedEvent extends AppEvent {
	
	/**
	 * All six ints default to 0 and are stored without checks. Nothing keeps currPageIndex below
	 * totalPages or currTopPos within totDocumentHeight. For example, setting currPageIndex to 5
	 * while totalPages stays at 0 is accepted.
	 */
	private int currPageIndex = 0;
	private int currTopPos = 0;
	private int docType = 0;
	/**
	 * An int scale, like the one in ReflowLayoutEvent, rather than the float used in
	 * ScaleChangedEvent.
	 */
	private int scaleFactor = 0;
	private int totDocumentHeight = 0;
	private int totalPages = 0;

	public ScrollBeginedEvent() {
		super(AppEventEnum.ScrollBegined);
	}
	
	public void setCurrPageIndex(int v) {
		currPageIndex = v;
	}
	
	public int getCurrPageIndex() {
		return currPageIndex;
	}
	
	public void setCurrTopPos(int v) {
		currTopPos = v;
	}
	
	public int getCurrTopPos() {
		return currTopPos;
	}
	
	public void setDocType(int v) {
		docType = v;
	}
	
	public int getDocType() {
		return docType;
	}
	
	public void setScaleFactor(int v) {
		scaleFactor = v;
	}
	
	public int getScaleFactor() {
		return scaleFactor;
	}
	
	public void setTotDocumentHeight(int v) {
		totDocumentHeight = v;
	}
	
	public int getTotDocumentHeight() {
		return totDocumentHeight;
	}
	
	public void setTotalPages(int v) {
		totalPages = v;
	}
	
	public int getTotalPages() {
		return totalPages;
	}
}
