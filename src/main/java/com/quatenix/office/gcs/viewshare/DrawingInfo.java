/*
 * Records one freehand stroke twice: as an android Path for drawing on screen and as a list of
 * points that getSimplifiedPoints reduces, with a tolerance of 1, to whole-pixel Points.
 * resetPosition starts a new stroke by replacing both containers with new objects, so a Path
 * obtained earlier from getPath is left unchanged; the colour survives resets and starts as blue.
 */
package com.quatenix.office.gcs.viewshare;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;

import com.goebl.simplify.Simplify;

import java.util.ArrayList;
import java.util.List;

public final class DrawingInfo {
    private Path path;
    private List<Point2D> points;
    private int color;

    public DrawingInfo() {
        color = Color.BLUE;
        resetPosition();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Path getPath() {
        return path;
    }

    public void add(float x, float y) {
        // The first point of a stroke starts a new contour; later points extend it with straight
        // segments.
        if (points.isEmpty()) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
        points.add(new Point2D(x, y));
    }

    public Point[] getSimplifiedPoints() {
        // The empty array only tells the library which array type to return.
        Simplify<Point2D> simplifier = new Simplify<>(new Point2D[0]);

        // Tolerance 1, with the highest-quality flag set true.
        Point2D[] temp = simplifier.simplify(points.toArray(new Point2D[0]), (double) 1, true);
        final Point[] result;

        if (temp == null) {
            result = new Point[0];
        } else {
            result = new Point[temp.length];
            for (int i = 0; i < result.length; i++) {
                // Coordinates are rounded, not truncated: 10.5 becomes 11 and 10.49 becomes 10.
                Point curr = new Point((int) Math.round(temp[i].getX()), (int) Math.round(temp[i].getY()));
                result[i] = curr;
            }
        }

        return result;
    }

    public void resetPosition() {
        path = new Path();
        points = new ArrayList<>(128);
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    private static final class Point2D implements com.goebl.simplify.Point {
        private double x;
        private double y;

        public Point2D(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Point2D point2D = (Point2D) o;

            // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
            // agrees with the bit-based hashCode below.
            if (Double.compare(point2D.x, x) != 0) return false;
            return Double.compare(point2D.y, y) == 0;

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            temp = Double.doubleToLongBits(x);
            result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(y);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }
}
