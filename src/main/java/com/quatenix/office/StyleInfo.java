/*
 * Holds a cell's style values, each paired with a flag telling whether that value is set. Bold,
 * italic, underline and strike are each packed into one int by convertValue: bit 0 holds the value
 * and bit 1 the set flag, and hasValue and getValue read those bits back. Font name, size,
 * background color and color use a separate boolean flag beside each value.
 */
package com.quatenix.office;

/**
 * 셀의 스타일 정보를 가지고 있는 클래스
 * 각 스타일 값은 설정 여부와 함께 저장됨
 */
public class StyleInfo {

  /**
   * NOT_SETTED and FALSE are both zero because they belong to different bits, TRUE to bit 0 and
   * SETTED to bit 1.
   */
  public static final int NOT_SETTED = 0;
  public static final int FALSE = 0;
  public static final int TRUE = 1;
  public static final int SETTED = 1 << 1;

  /**
   * A default of 0 reads as not set and false.
   */
  private int bold;
  private int italic;
  private int underline;
  private int strike;

  private boolean hasFont;
  private boolean hasColor;
  private boolean hasFontSize;
  private boolean hasBackgroundColor;

  private String fontName;
  private int fontSize;
  private int backgroundColor;
  private int color;

  public void setBold(boolean setted, boolean bold) {
    this.bold = convertValue(setted, bold);
  }

  public void setItalic(boolean setted, boolean italic) {
    this.italic = convertValue(setted, italic);
  }

  public void setUnderline(boolean setted, boolean underline) {
    this.underline = convertValue(setted, underline);
  }

  public void setStrike(boolean setted, boolean strike) {
    this.strike = convertValue(setted, strike);
  }

  private int convertValue(boolean setted, boolean value) {
    // For example, setted true with value false gives 0 | 2 = 2, so hasValue is true and getValue
    // is false; both true give 3.
    return (value ? TRUE : FALSE) | (setted ? SETTED : NOT_SETTED);
  }

  public boolean hasBold() {
    return hasValue(bold);
  }

  public boolean getBold() {
    return getValue(bold);
  }

  public boolean hasItalic() {
    return hasValue(italic);
  }

  public boolean getItalic() {
    return getValue(italic);
  }

  public boolean hasUnderline() {
    return hasValue(underline);
  }

  public boolean getUnderline() {
    return getValue(underline);
  }

  public boolean hasStrike() {
    return hasValue(strike);
  }

  public boolean getStrike() {
    return getValue(strike);
  }

  private boolean hasValue(int value) {
    return (value & SETTED) == SETTED;
  }

  private boolean getValue(int value) {
    return (value & TRUE) == TRUE;
  }

  /**
   * The name is stored even when setted is false, and getFont returns it either way, so hasFont
   * tells whether it counts.
   */
  public void setFont(boolean setted, String font) {
    hasFont = setted;
    this.fontName = font;
  }

  public boolean hasFont() {
    return hasFont;
  }

  public String getFont() {
    return fontName;
  }

  /**
   * As with the font, the size is kept whatever the flag is, and hasFontSize decides whether it
   * applies.
   */
  public void setFontSize(boolean setted, int fontSize) {
    hasFontSize = setted;
    this.fontSize = fontSize;
  }

  public boolean hasFontSize() {
    return hasFontSize;
  }

  public int getFontSize() {
    return fontSize;
  }

  public void setBackgroundColor(boolean setted, int backgroundColor) {
    hasBackgroundColor = setted;
    this.backgroundColor = backgroundColor;
  }

  public boolean hasBackgroundColor() {
    return hasBackgroundColor;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public void setColor(boolean setted, int color) {
    hasColor = setted;
    this.color = color;
  }

  public boolean hasColor() {
    return hasColor;
  }

  public int getColor() {
    return color;
  }
}
