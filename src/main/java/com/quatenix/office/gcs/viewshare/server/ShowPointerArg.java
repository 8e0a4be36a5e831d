/*
 * SHOW_POINTER payload. Its color is a String here, unlike the int colors elsewhere, and points
 * holds an array.
 */
package com.quatenix.office.gcs.viewshare.server;

import android.graphics.Point;

public class ShowPointerArg extends ViewShareArgBase {
    public int page = -1;
    public int anistep = -1;
    public String type;
    public String color;
    public Point[] points;
}
