package com.quatenix.office.appevent;

/**
 * A slide page was deleted at deleteIndex; pageCount is the new total and bookmarkList the
 * bookmark indexes after the shift.
 */
public class SlidePageDeletedEvent extends AppEvent
{
	private int[] bookmarkList = new int[0];
	private int deleteIndex = 0;
	private int pageCount = 0;

	public SlidePageDeletedEvent()
	{
		super(AppEventEnum.SlidePageDeleted);
	}

	public void setBookmarkList(int[] v)
	{
		bookmarkList = v;
	}

	public int[] getBookmarkList()
	{
		return bookmarkList;
	}

	public void setDeleteIndex(int v)
	{
		deleteIndex = v;
	}

	public int getDeleteIndex()
	{
		return deleteIndex;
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
