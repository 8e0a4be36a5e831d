/*
 * Event with the ShapeStyle code that carries background and border settings for a shape. The
 * background and border colors each come with a boolean flag that says whether the color applies.
 */
package com.quatenix.office.appevent;

public class ShapeStyleEvent extends AppEvent {
	
	/**
	 * The flag for each color is set separately from the color itself. Setting backgroundColor
	 * leaves backgroundColorValid at false unless it is also set, and the same holds for the
	 * border color.
	 */
	private int backgroundColor = 0;
	private boolean backgroundColorValid = false;
	private int borderColor = 0;
	private boolean borderColorValid = false;
	/**
	 * The thickness and border-type codes are plain ints that default to 0. Neither is range
	 * checked.
	 */
	private int borderThickness = 0;
	
	private int borderType = 0;
	/**
	 * An overall flag that defaults to false. It is not derived from the per-color flags and must
	 * be set by the sender.
	 */
	private boolean valid = false;
	
	public ShapeStyleEvent() {
		super(AppEventEnum.ShapeStyle);
	}
	
	public void setBackgroundColor(int v) {
		backgroundColor = v;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public void setBackgroundColorValid(boolean v) {
		backgroundColorValid = v;
	}
	
	public boolean getBackgroundColorValid() {
		return backgroundColorValid;
	}
	
	public void setBorderColor(int v) {
		borderColor = v;
	}
	
	public int getBorderColor() {
		return borderColor;
	}
	
	public void setBorderColorValid(boolean v) {
		borderColorValid = v;
	}
	
	public boolean getBorderColorValid() {
		return borderColorValid;
	}
	
	public void setBorderThickness(int v) {
		borderThickness = v;
	}
	
	public int getBorderThickness() {
		return borderThickness;
	}
	
	public void setBorderType(int v) {
		borderType = v;
	}
	
	public int getBorderType() {
		return borderType;
	}
	
	public void setValid(boolean v) {
		valid = v;
	}
	
	public boolean getValid() {
		return valid;
	}
}
