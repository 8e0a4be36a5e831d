/*
 * Holds a shape's fill, line, stacking-order and vertical-alignment settings, each as a value plus
 * a flag that records whether it was set, next to valid and image-type marks. The constructor
 * calls clear so every flag starts false. Each setter writes its flag and value in one call, and a
 * reader should test the has method before trusting the matching get method.
 */
package com.quatenix.office.style;

public class ShapeStyle {
	private boolean fillColorSetted;
	private int fillColor;
	
	private boolean lineColorSetted;
	private int lineColor;
	private boolean lineWidthSetted;
	private int lineWidth;
	private boolean lineDasheStyleSetted;
	private int lineDasheStyle;	
	
	private boolean zOrderSetted;
	private int zOrder;
	
	private boolean verticalAlignSetted;
	private int verticalAlign;
	
	private boolean valid;
	private boolean imageType;
	
	public ShapeStyle() {
		clear();
	}
	
	/**
	 * fillColor is stored even when the flag is false, so a color of 0 alone does not show whether
	 * a fill was chosen; hasFillColor decides.
	 */
	public void setFillColor(boolean fillColorSetted, int fillColor) {
		this.fillColorSetted = fillColorSetted;
		this.fillColor = fillColor;
	}

	public boolean hasFillColor() {
		return fillColorSetted;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setLineColor(boolean lineColorSetted, int lineColor) {
		this.lineColorSetted = lineColorSetted;
		this.lineColor = lineColor;
	}

	public boolean hasLineColor() {
		return lineColorSetted;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineWidth(boolean lineWidthSetted, int lineWidth) {
		this.lineWidthSetted = lineWidthSetted;
		this.lineWidth = lineWidth;
	}

	public boolean hasLineWidth() {
		return lineWidthSetted;
	}

	public int getLineWidth() {
		return lineWidth;
	}
	
	public void setLineDasheStyle(boolean lineDasheStyleSetted, int lineDasheStyle) {
		this.lineDasheStyleSetted = lineDasheStyleSetted;
		this.lineDasheStyle = lineDasheStyle;
	}

	public boolean hasLineDasheStyle() {
		return lineDasheStyleSetted;
	}

	public int getLineDasheStyle() {
		return lineDasheStyle;
	}	
	
	public void setZOrder(boolean zOrderSetted, int zOrder) {
		this.zOrderSetted = zOrderSetted;
		this.zOrder = zOrder;
	}

	public boolean hasZOrder() {
		return zOrderSetted;
	}

	public int getZOrder() {
		return zOrder;
	}
	
	public void setVerticalAlign(boolean verticalAlignSetted, int verticalAlign) {
		this.verticalAlignSetted = verticalAlignSetted;
		this.verticalAlign = verticalAlign;
	}

	public boolean hasVerticalAlign() {
		return verticalAlignSetted;
	}

	public int getVerticalAlign() {
		return verticalAlign;
	}	
	
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public boolean isValid() {
		return valid;
	}

	public void setImageType(boolean imgType) {
		this.imageType = imgType;
	}
	
	public boolean isImageType() {
		return imageType;
	}
	
	/**
	 * Line width and dash style reset to -1 rather than 0, while the colors and vertical align
	 * reset to 0 and z-order to Styles.ZORDER_NONE; unlike ParaStyle.clear, this also resets
	 * imageType.
	 */
	public void clear() {
		fillColorSetted = false;
		fillColor = 0;
		
		lineColorSetted = false;
		lineColor = 0;
		lineWidthSetted = false;
		lineWidth = -1;
		
		lineDasheStyleSetted = false;
		lineDasheStyle = -1;
		
		zOrderSetted = false;
		zOrder = Styles.ZORDER_NONE;
		
		verticalAlignSetted = false;
		verticalAlign = 0;
		
		valid = false;
		imageType = false;
	}
}
