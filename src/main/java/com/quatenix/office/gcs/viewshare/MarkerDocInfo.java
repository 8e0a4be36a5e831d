/*
 * Holds a marker stroke in document coordinates with its color and kind, and compares two strokes
 * cheaply by color, point count and end points rather than by every point.
 */
package com.quatenix.office.gcs.viewshare;

import android.graphics.Point;

public class MarkerDocInfo {
    MarkerType markerType;
    public Point[] docPoints;
    public int color;

    /**
     * Null and empty point arrays count as equal to each other. Otherwise the lengths must match
     * and only the first and last points are compared, so (0,0),(5,5),(9,9) and (0,0),(1,7),(9,9)
     * in one color count as the same. markerType is never compared.
     */
    public boolean isSame(MarkerDocInfo other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        }

        boolean isSame = false;

        if (color == other.color) {
            boolean isNoPoints = (docPoints == null || docPoints.length == 0);
            boolean isOtherNoPoints = (other.docPoints == null || other.docPoints.length == 0);

            if (isNoPoints && isOtherNoPoints) {
                isSame = true;
            } else if (isNoPoints == isOtherNoPoints &&
                    docPoints.length == other.docPoints.length &&
                    docPoints[0].equals(other.docPoints[0]) &&
                    docPoints[docPoints.length - 1].equals(other.docPoints[other.docPoints.length - 1])) {
                isSame = true;
            }
        }
        return isSame;
    }
}
