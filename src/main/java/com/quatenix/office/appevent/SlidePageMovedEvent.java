package com.quatenix.office.appevent;

/**
 * A slide page was moved; bookmarkList holds the bookmark indexes after the move.
 */
public class SlidePageMovedEvent extends AppEvent
{
	private int[] bookmarkList = new int[0];

	public SlidePageMovedEvent()
	{
		super(AppEventEnum.SlidePageMoved);
	}

	public void setBookmarkList(int[] v)
	{
		bookmarkList = v;
	}

	public int[] getBookmarkList()
	{
		return bookmarkList;
	}
}
