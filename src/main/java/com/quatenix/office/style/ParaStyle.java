/*
 * Holds a paragraph's formatting as pairs of a value and a flag that says whether the value was
 * set, so an explicit left alignment or level 0 can be told apart from a default. The constructor
 * runs clear, which drops the flags and puts values at their defaults. Each setter writes its flag
 * and value together, while valid and indentEnabled are plain booleans with their own setters.
 */
package com.quatenix.office.style;

public class ParaStyle {
	private boolean valid;
	
	private boolean alignSetted;
	private int align;

	private boolean numberingFormatSetted;
	private int numberingFormat;

	private boolean numberingLevelSetted;
	private int numberingLevel;

	private boolean autoNewLineSettted;
	private boolean autoNewLine;

	private boolean indentEnabled;
	
	public ParaStyle() {
		clear();
	}
	
	/**
	 * The value is stored even when align_setted is false, so getAlign can return a value that
	 * hasAlign reports as never set; test hasAlign first.
	 */
	public void setAlign(boolean align_setted, int align) {
		alignSetted = align_setted;
		this.align = align;
	}

	public boolean hasAlign() {
		return alignSetted;
	}

	public int getAlign() {
		return align;
	}

	public void setNumberingFormat(boolean numberingFormatSetted, int numberingFormat) {
		this.numberingFormatSetted = numberingFormatSetted;
		this.numberingFormat = numberingFormat;
	}

	public boolean hasNumberingFormat() {
		return this.numberingFormatSetted;
	}

	public int getNumberingFormat() {
		return this.numberingFormat;
	}

	public void setNumberingLevel(boolean numberingLevelSetted, int numberingLevel) {
		this.numberingLevelSetted = numberingLevelSetted;
		this.numberingLevel = numberingLevel;
	}

	public boolean hasNumberingLevel() {
		return this.numberingLevelSetted;
	}

	public int getNumberingLevel() {
		return this.numberingLevel;
	}

	public boolean hasAutoNewLine() {
		return autoNewLineSettted;
	}

	public boolean getAutoNewLine() {
		return autoNewLine;
	}
	
	public void setAutoNewLine(boolean autoNewLineSettted, boolean autoNewLine) {
		this.autoNewLineSettted = autoNewLineSettted;
		this.autoNewLine = autoNewLine;
	}
	
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public void setIndentEnabled(boolean set) {
		indentEnabled = set;
	}
	
	public boolean isIndentEnabled() {
		return indentEnabled;
	}
	
	/**
	 * clear leaves indentEnabled as it was, so a reused style keeps its indent setting; a new
	 * instance starts with it false only because that is the Java field default.
	 */
	public void clear() {
		alignSetted = false;
		align = Styles.Align_Type_LEFT;
		
		numberingFormatSetted = false;
		numberingFormat = Styles.NumberFormat_Type_none;
		
		numberingLevelSetted = false;
		numberingLevel = 0;
		
		autoNewLine = false;
		autoNewLineSettted = false;
		
		valid = false;
	}
}
