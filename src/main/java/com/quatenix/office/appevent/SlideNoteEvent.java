package com.quatenix.office.appevent;

/**
 * Answers a slide note request: hasNote tells whether the page at pageIndex has a note, and text
 * holds it.
 */
public class SlideNoteEvent extends AppEvent
{
	private boolean hasNote = false;
	private int pageIndex = 0;
	private String text = "";

	public SlideNoteEvent()
	{
		super(AppEventEnum.SlideNote);
	}

	public void setHasNote(boolean v)
	{
		hasNote = v;
	}

	public boolean getHasNote()
	{
		return hasNote;
	}

	public void setPageIndex(int v)
	{
		pageIndex = v;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setText(String v)
	{
		text = v;
	}

	public String getText()
	{
		return text;
	}
}
