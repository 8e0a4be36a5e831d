/*
 * Pairs a drawable Android Path with a color and a marker kind.
 */
package com.quatenix.office.gcs.viewshare;

import android.graphics.Path;

public class ViewMarker {
    MarkerType markerType;
    public Path path;
    public int color;
}
