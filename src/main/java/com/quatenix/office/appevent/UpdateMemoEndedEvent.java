package com.quatenix.office.appevent;

/**
 * An update of the memo memoId finished; success tells whether it worked.
 */
public class UpdateMemoEndedEvent extends AppEvent
{
	private int memoId = 0;
	private boolean success = false;

	public UpdateMemoEndedEvent()
	{
		super(AppEventEnum.UpdateMemoEnded);
	}

	public void setMemoId(int v)
	{
		memoId = v;
	}

	public int getMemoId()
	{
		return memoId;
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
