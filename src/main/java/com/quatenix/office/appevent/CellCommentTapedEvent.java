package com.quatenix.office.appevent;

/**
 * A cell comment was tapped; comment and author are its text and writer.
 */
public class CellCommentTapedEvent extends AppEvent
{
	private String author = "";
	private String comment = "";

	public CellCommentTapedEvent()
	{
		super(AppEventEnum.CellCommentTaped);
	}

	public void setAuthor(String v)
	{
		author = v;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setComment(String v)
	{
		comment = v;
	}

	public String getComment()
	{
		return comment;
	}
}
