package com.quatenix.office.appevent;

/**
 * Sent by the engine when the shown position changes in view-sharing mode: the zero-based page
 * and its animation step. Both start at 0 until the engine sets them.
 */
public class ViewSharingModeMoveEvent extends AppEvent
{
	private int page = 0;
	private int aniStep = 0;

	public ViewSharingModeMoveEvent()
	{
		super(AppEventEnum.ViewSharingModeMove);
	}
	
	public void setPage(int v)
	{
		page = v;
	}
	
	public int getPage()
	{
		return page;
	}
	
	public void setAniStep(int v)
	{
		aniStep = v;
	}
	
	public int getAniStep()
	{
		return aniStep;
	}
}
