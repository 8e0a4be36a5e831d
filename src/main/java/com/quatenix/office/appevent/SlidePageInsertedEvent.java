package com.quatenix.office.appevent;

/**
 * A slide page was inserted at insertIndex; pageCount is the new total and bookmarkList the
 * bookmark indexes after the shift.
 */
public class SlidePageInsertedEvent extends AppEvent
{
	private int[] bookmarkList = new int[0];
	private int insertIndex = 0;
	private int pageCount = 0;

	public SlidePageInsertedEvent()
	{
		super(AppEventEnum.SlidePageInserted);
	}

	public void setBookmarkList(int[] v)
	{
		bookmarkList = v;
	}

	public int[] getBookmarkList()
	{
		return bookmarkList;
	}

	public void setInsertIndex(int v)
	{
		insertIndex = v;
	}

	public int getInsertIndex()
	{
		return insertIndex;
	}

	public void setPageCount(int v)
	{
		pageCount = v;
	}

	public int getPageCount()
	{
		return pageCount;
	}
}
