/*
 * Event with the ScaleChanged code that carries one float scale value.
 */
package com.quatenix.office.appevent;

public class ScaleChangedEvent extends AppEvent
{
	/**
	 * Defaults to 0, so a listener should expect zero when no scale was set.
	 */
	private float newScale = 0;

	public ScaleChangedEvent()
	{
		super(AppEventEnum.ScaleChanged);
	}
	
	public void setNewScale(float v)
	{
		newScale = v;
	}
	
	public float getNewScale()
	{
		return newScale;
	}
}
