/*
 * A view holding one color that can be set, reset and checked.
 */
package com.quatenix.office;

public interface IColorView {
    int getColor();
    void setColor(int color);
    void setColor(int color, boolean selected);
    void resetColor();
    boolean hasColor();
}
