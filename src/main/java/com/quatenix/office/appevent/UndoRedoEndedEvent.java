package com.quatenix.office.appevent;

/**
 * An undo or redo finished; operation tells which one and success whether it worked.
 */
public class UndoRedoEndedEvent extends AppEvent
{
	private int operation = 0;
	private boolean success = false;

	public UndoRedoEndedEvent()
	{
		super(AppEventEnum.UndoRedoEnded);
	}

	public void setOperation(int v)
	{
		operation = v;
	}

	public int getOperation()
	{
		return operation;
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
