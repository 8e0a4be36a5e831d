/*
 * Holds character formatting in which each attribute is paired with a flag saying whether it was
 * specified, so an unset attribute can be told from one explicitly set to false, 0 or an empty
 * name. Each setter writes the flag and the value together, the has methods read the flag, and the
 * get methods return the value whatever the flag says. A separate valid flag is kept apart from
 * the attribute flags, and both the constructor and clear return everything to the unset state.
 */
package com.quatenix.office.style;

public class TextStyle 
{
	private boolean boldSetted;
	private boolean bold;
	private boolean italicSetted;
	private boolean italic;
	private boolean underlineSetted;
	private int underline;
	private boolean strikeSetted;
	private int strike;
	private boolean colorSetted;
	private int color;
	private boolean backgroundColorSetted;
	private int backgroundColor;
	private boolean fontSizeSetted;
	private int fontSize;
	private boolean fontNameSetted;
	private String fontName;
	
	private boolean valid;
	
	public TextStyle()
	{
		clear();
	}
	/**
	 * Passing setted as false still stores value, so getBold then returns that value while hasBold
	 * reports the attribute as unset; the other setters behave the same way.
	 */
	public void setBold(boolean setted, boolean value)
	{
		this.boldSetted = setted;
		this.bold 		= value;
	}
	public boolean hasBold()
	{
		return this.boldSetted;
	}
	public boolean getBold()
	{
		return this.bold;
	}
	public void setItalic(boolean setted, boolean value)
	{
		this.italicSetted = setted;
		this.italic = value;
	}
	public boolean hasItalic()
	{
		return this.italicSetted;
	}
	public boolean getItalic()
	{
		return this.italic;
	}
	public void setUnderline(boolean setted, int value)
	{
		this.underlineSetted = setted;
		this.underline = value;
	}
	public boolean hasUnderline()
	{
		return this.underlineSetted;
	}
	public int getUnderline()
	{
		return this.underline;
	}
	public void setStrike(boolean setted, int value)
	{
		this.strikeSetted = setted;
		this.strike = value;
	}
	public boolean hasStrike()
	{
		return this.strikeSetted;
	}
	public int getStrike()
	{
		return this.strike;
	}
	public void setColor(boolean setted, int value)
	{
		this.colorSetted = setted;
		this.color = value;
	}
	public boolean hasColor()
	{
		return this.colorSetted;
	}
	public int getColor()
	{
		return this.color;
	}
	public void setBackgroundColor(boolean setted, int value)
	{
		this.backgroundColorSetted = setted;
		this.backgroundColor = value;
	}
	public boolean hasBackgroundColor()
	{
		return this.backgroundColorSetted;
	}
	public int getBackgroundColor()
	{
		return this.backgroundColor;
	}
	public void setFontSize(boolean setted, int value)
	{
		this.fontSizeSetted = setted;
		this.fontSize = value;
	}
	public boolean hasFontSize()
	{
		return this.fontSizeSetted;
	}
	public int getFontSize()
	{
		return this.fontSize;
	}
	public void setFontName(boolean setted, String value)
	{
		this.fontNameSetted = setted;
		this.fontName = value;
	}
	public boolean hasFontName()
	{
		return this.fontNameSetted;
	}
	public String getFontName()
	{
		return this.fontName;
	}
	/**
	 * Only this method and clear change valid. Setting attributes leaves it untouched, so a style
	 * with attributes set still reports false until this is called with true.
	 */
	public void setValid(boolean valid)
	{
		this.valid = valid;
	}
	public boolean isValid()
	{
		return this.valid;
	}
	public void clear()
	{
		this.boldSetted = false;
		this.bold 		= false;
		this.italicSetted = false;
		this.italic = false;
		this.underlineSetted = false;
		this.underline = Styles.Underline_Style_none;
		this.strikeSetted = false;
		// strike is reset with the underline constant as well, so after clearing, both underline
		// and strike read Underline_Style_none (17), not 0. fontName becomes an empty string
		// rather than null.
		this.strike = Styles.Underline_Style_none;
		this.colorSetted = false;
		this.color = 0;
		this.backgroundColorSetted = false;
		this.backgroundColor = 0;
		this.fontSizeSetted = false;
		this.fontSize = 0;
		this.fontNameSetted = false;
		this.fontName = "";
		this.valid = false;
	}
}
