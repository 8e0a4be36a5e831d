/*
 * Plain holder of a document's type, page count and page size.
 */
package com.quatenix.office;

public class DocumentInfo {

	public int documentType;
	public int pageCount;
	public int pageWidth;
	public int pageHeight;

}
