package com.quatenix.office.appevent;

/**
 * Result of adding a comment: 1 added, 2 no text selected, any other value failed.
 */
public class CommentAddedEvent extends AppEvent
{
	private int result = 0;

	public CommentAddedEvent()
	{
		super(AppEventEnum.CommentAdded);
	}

	public void setResult(int v)
	{
		result = v;
	}

	public int getResult()
	{
		return result;
	}
}
