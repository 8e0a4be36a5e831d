/*
 * Operations the style editor calls on its host: request style states, enter or leave edit mode,
 * and apply style values or a font name.
 */
package com.quatenix.office.styleeditor;

public interface StyleManager {
	void requestTextStyle();
	void requestParaStyle();
	void requestShapeStyle();
	void requestStyleData();
	void beginEditStyleMode();
	void endEditStyleMode();
	void updateStyle(int styleType, int value1, int value2);
	void updateFontName(String fontName);
}
