package com.quatenix.office.appevent;

/**
 * Text was copied in the document; text is the copied text.
 */
public class TextCopiedEvent extends AppEvent
{
	private String text = "";

	public TextCopiedEvent()
	{
		super(AppEventEnum.TextCopied);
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
