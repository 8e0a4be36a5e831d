/*
 * Markers grouped by page, each a color plus points, with a count and share URL.
 */
package com.quatenix.office.gcs.server;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class ServerMarkerSaveInfo
{
    /**
     * Lists start empty, so a newly built instance never holds null lists.
     */
    public List<ServerMarkerPageInfo> markers = new ArrayList<>();
    public int count;
    public String shareUrl;

    public static class ServerMarkerPageInfo
    {
        /**
         * Defaults to -1 until assigned.
         */
        public int page = -1;
        public List<ServerMarkerItem> marker = new ArrayList<>();
    }

    public static class ServerMarkerItem
    {
        public String color;
        public List<Point> points = new ArrayList<>();
    }
}
