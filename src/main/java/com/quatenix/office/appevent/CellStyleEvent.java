/*
 * Event with the CellStyle code that carries font and cell formatting values. Several of these
 * values come paired with a boolean flag that says whether they apply. All values are set one by
 * one, and none of the setters depend on each other.
 */
package com.quatenix.office.appevent;

public class CellStyleEvent extends AppEvent {
	
	private boolean autoNewLine = false;
	private boolean bold = false;
	/**
	 * The cellColor value and its cellColorValid flag are set separately. Setting a color leaves
	 * the flag at false unless setCellColorValid(true) is also called, so a listener that checks
	 * the flag would ignore that color.
	 */
	private int cellColor = 0;
	private boolean cellColorValid = false;
	/**
	 * Works the same way as the cell color: fontColor is only paired with fontColorValid by
	 * convention. A value of 0 with the flag false cannot be told apart from a fresh event.
	 */
	private int fontColor= 0;
	private boolean fontColorValid = false;
	
	/**
	 * Defaults to "" and fontSize defaults to 0. No setter checks them, so an unset size reads as
	 * zero.
	 */
	private String fontName = "";
	private int fontSize = 0;
	/**
	 * The alignment codes are plain ints that are stored without range checks. Both default to 0.
	 */
	private int horizontalAlign = 0;
	private boolean italic = false;
	private boolean strike = false;
	
	private boolean underline = false;
	/**
	 * An overall flag that defaults to false. Nothing here sets it from the other fields, so
	 * senders must set it themselves.
	 */
	private boolean valid = false;
	private int verticalAlign = 0;
	
	
	public CellStyleEvent() {
		super(AppEventEnum.CellStyle);
	}
	
	public void setAutoNewLine(boolean v) {
		autoNewLine = v;
	}
	
	public boolean getAutoNewLine() {
		return autoNewLine;
	}
	
	public void setBold(boolean v) {
		bold = v;
	}
	
	public boolean getBold() {
		return bold;
	}
	
	public void setCellColor(int v) {
		cellColor = v;
	}
	
	public int getCellColor() {
		return cellColor;
	}
	
	public void setCellColorValid(boolean v) {
		cellColorValid = v;
	}
	
	public boolean getCellColorValid() {
		return cellColorValid;
	}
	
	public void setFontColor(int v) {
		fontColor = v;
	}
	
	public int getFontColor() {
		return fontColor;
	}
	
	public void setFontColorValid(boolean v) {
		fontColorValid = v;
	}
	
	public boolean getFontColorValid() {
		return fontColorValid;
	}
	
	public void setFontName(String v) {
		fontName = v;
	}
	
	public String getFontName() {
		return fontName;
	}
	
	public void setFontSize(int v) {
		fontSize = v;
	}
	
	public int getFontSize() {
		return fontSize;
	}
	
	public void setHorizontalAlign(int v) {
		horizontalAlign = v;
	}
	
	public int getHorizontalAlign() {
		return horizontalAlign;
	}
	
	public void setItalic(boolean v) {
		italic = v;
	}
	
	public boolean getItalic() {
		return italic;
	}
	
	public void setStrike(boolean v) {
		strike = v;
	}
	
	public boolean getStrike() {
		return strike;
	}
	
	public void setUnderline(boolean v) {
		underline = v;
	}
	
	public boolean getUnderline() {
		return underline;
	}
	
	public void setValid(boolean v) {
		valid = v;
	}
	
	public boolean getValid() {
		return valid;
	}
	
	public void setVerticalAlign(int v) {
		verticalAlign = v;
	}
	
	public int getVerticalAlign() {
		return verticalAlign;
	}
}
