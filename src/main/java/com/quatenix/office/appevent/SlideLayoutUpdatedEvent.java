package com.quatenix.office.appevent;

/**
 * The layout of the slide at slideIndex has changed.
 */
public class SlideLayoutUpdatedEvent extends AppEvent
{
	private int slideIndex = 0;

	public SlideLayoutUpdatedEvent()
	{
		super(AppEventEnum.SlideLayoutUpdated);
	}

	public void setSlideIndex(int v)
	{
		slideIndex = v;
	}

	public int getSlideIndex()
	{
		return slideIndex;
	}
}
