/*
 * Plain marker record holding a page number, a color and stroke points.
 */
package com.quatenix.office.gcs.viewshare.server;

import android.graphics.Point;

public class ServerMarker {
    public int page;
    public int color;
    public Point[] points;
}
