package com.quatenix.office.appevent;

/**
 * Result of a write password unlock, one of NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_*.
 */
public class WritePasswordUnlockResultEvent extends AppEvent
{
	private int status = 0;

	public WritePasswordUnlockResultEvent()
	{
		super(AppEventEnum.WritePasswordUnlockResult);
	}

	public void setStatus(int v)
	{
		status = v;
	}

	public int getStatus()
	{
		return status;
	}
}
