/*
 * Event with the ReplaceAllResult code that carries the old text, the new text and a count of
 * replacements.
 */
package com.quatenix.office.appevent;

public class ReplaceAllResultEvent extends AppEvent
{
	/**
	 * Both strings default to "", but their setters store null unchanged. The count defaults to 0,
	 * so a replace-all that was never filled in reads as zero replacements.
	 */
	private String newText = "";
	private String oldText = "";
	private int replaceCount = 0;

	public ReplaceAllResultEvent()
	{
		super(AppEventEnum.ReplaceAllResult);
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
	
	public void setReplaceCount(int v)
	{
		replaceCount = v;
	}
	
	public int getReplaceCount()
	{
		return replaceCount;
	}
}
