/*
 * Event with the DocumentOpened code that reports the result of opening a document, along with its
 * type, page size and page count.
 */
package com.quatenix.office.appevent;

public class DocumentOpenedEvent extends AppEvent {
	
	private int docType = 0;
	private int pageHeight = 0;
	private int pageWidth = 0;
	/**
	 * The resultCode and success fields are stored separately and neither is derived from the
	 * other. A sender can set success to true while resultCode stays at its default of 0.
	 */
	private int resultCode = 0;
	private boolean success = false;
	/**
	 * Defaults to 0. Until it is set, a listener sees zero pages, which matches what an event
	 * built for a failed open would show if nothing else were set.
	 */
	private int totalPageCount = 0;
	
	public DocumentOpenedEvent() {
		super(AppEventEnum.DocumentOpened);
	}

	public void setDocType(int v) {
		docType = v;
	}
	
	public int getDocType() {
		return docType;
	}
	
	public void setPageHeight(int v) {
		pageHeight = v;
	}
	
	public int getPageHeight() {
		return pageHeight;
	}
	
	public void setPageWidth(int v) {
		pageWidth = v;
	}
	
	public int getPageWidth() {
		return pageWidth;
	}
	
	public void setResultCode(int v) {
		resultCode = v;
	}
	
	public int getResultCode() {
		return resultCode;
	}
	
	public void setSuccess(boolean v) {
		success = v;
	}
	
	public boolean getSuccess() {
		return success;
	}
	
	public void setTotalPageCount(int v) {
		totalPageCount = v;
	}
	
	public int getTotalPageCount() {
		return totalPageCount;
	}

}
