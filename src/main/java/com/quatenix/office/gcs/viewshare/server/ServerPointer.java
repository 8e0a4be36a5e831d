/*
 * Pointer color and position. The copy constructor builds a new Point, so the copy does not share
 * the original's Point. The other object and its point must be non-null.
 */
package com.quatenix.office.gcs.viewshare.server;

import android.graphics.Point;

public class ServerPointer {
    public int color;
    public Point point;

    public ServerPointer(ServerPointer other) {
        this.color = other.color;
        this.point = new Point(other.point.x, other.point.y);
    }

    public ServerPointer() {
        color = 0;
        point = new Point(-999999, -999999);
    }
}
