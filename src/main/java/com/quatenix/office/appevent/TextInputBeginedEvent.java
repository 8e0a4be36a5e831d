package com.quatenix.office.appevent;

/**
 * The caret was placed; the bounds give the caret area in screen pixels, and the flags ask for
 * the context menu and the keyboard.
 */
public class TextInputBeginedEvent extends AppEvent
{
	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;
	private boolean showContextMenu = false;
	private boolean showKeyboard = false;

	public TextInputBeginedEvent()
	{
		super(AppEventEnum.TextInputBegined);
	}

	public void setLeft(int v)
	{
		left = v;
	}

	public int getLeft()
	{
		return left;
	}

	public void setTop(int v)
	{
		top = v;
	}

	public int getTop()
	{
		return top;
	}

	public void setRight(int v)
	{
		right = v;
	}

	public int getRight()
	{
		return right;
	}

	public void setBottom(int v)
	{
		bottom = v;
	}

	public int getBottom()
	{
		return bottom;
	}

	public void setShowContextMenu(boolean v)
	{
		showContextMenu = v;
	}

	public boolean getShowContextMenu()
	{
		return showContextMenu;
	}

	public void setShowKeyboard(boolean v)
	{
		showKeyboard = v;
	}

	public boolean getShowKeyboard()
	{
		return showKeyboard;
	}
}
