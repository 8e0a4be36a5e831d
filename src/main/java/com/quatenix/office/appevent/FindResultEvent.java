package com.quatenix.office.appevent;

/**
 * Result of a find; success is false when nothing was found.
 */
public class FindResultEvent extends AppEvent
{
	private boolean success = false;

	public FindResultEvent()
	{
		super(AppEventEnum.FindResult);
	}

	public void setSuccess(boolean v)
	{
		success = v;
	}

	public boolean getSuccess()
	{
		return success;
	}
}
