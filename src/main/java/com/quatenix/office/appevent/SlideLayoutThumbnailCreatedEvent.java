package com.quatenix.office.appevent;

/**
 * A slide layout thumbnail has been written: pageIndex of totalCount layouts, with its layout id.
 */
public class SlideLayoutThumbnailCreatedEvent extends AppEvent
{
	private int layoutId = 0;
	private int pageIndex = 0;
	private int totalCount = 0;

	public SlideLayoutThumbnailCreatedEvent()
	{
		super(AppEventEnum.SlideLayoutThumbnailCreated);
	}

	public void setLayoutId(int v)
	{
		layoutId = v;
	}

	public int getLayoutId()
	{
		return layoutId;
	}

	public void setPageIndex(int v)
	{
		pageIndex = v;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setTotalCount(int v)
	{
		totalCount = v;
	}

	public int getTotalCount()
	{
		return totalCount;
	}
}
