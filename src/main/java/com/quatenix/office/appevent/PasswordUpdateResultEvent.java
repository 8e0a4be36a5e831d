/*
 * Event with the PasswordUpdateResult code that carries a single int status, which defaults to 0.
 */
package com.quatenix.office.appevent;

public class PasswordUpdateResultEvent extends AppEvent
{
	private int status = 0;
	public PasswordUpdateResultEvent()
	{
		super(AppEventEnum.PasswordUpdateResult);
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
