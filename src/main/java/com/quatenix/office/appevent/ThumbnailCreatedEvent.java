package com.quatenix.office.appevent;

/**
 * A page thumbnail has been written; pageIndex is the zero-based page it belongs to.
 */
public class ThumbnailCreatedEvent extends AppEvent
{
	private int pageIndex = 0;

	public ThumbnailCreatedEvent()
	{
		super(AppEventEnum.ThumbnailCreated);
	}

	public void setPageIndex(int v)
	{
		pageIndex = v;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}
}
