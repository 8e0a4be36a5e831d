package com.quatenix.office.appevent;

/**
 * A temporary save finished; tempSavedPath is the file that was written.
 */
public class TempSavedEvent extends AppEvent
{
	private String tempSavedPath = "";

	public TempSavedEvent()
	{
		super(AppEventEnum.TempSaved);
	}

	public void setTempSavedPath(String v)
	{
		tempSavedPath = v;
	}

	public String getTempSavedPath()
	{
		return tempSavedPath;
	}
}
