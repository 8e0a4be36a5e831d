/*
 * Event with the ReplaceResult code that carries the old text, the new text and a success flag for
 * a single replacement.
 */
package com.quatenix.office.appevent;

public class ReplaceResultEvent extends AppEvent
{
	private String newText = "";
	private String oldText = "";
	/**
	 * Defaults to false. An event sent without calling setSuccess(true) reads as a failed
	 * replacement even if the texts are filled in.
	 */
	private boolean success = false; 

	public ReplaceResultEvent()
	{
		super(AppEventEnum.ReplaceResult);
	}
	
	public void setNewText(String v)
	{
		newText = v;
	}
	
	public String getNewText()
	{
		return newText;
	}
	
	public void setOldText(String v)
	{
		oldText = v;
	}
	
	public String getOldText()
	{
		return oldText;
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
