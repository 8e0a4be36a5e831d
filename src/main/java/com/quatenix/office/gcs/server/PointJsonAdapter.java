/*
 * Converts a Point to and from a two-element JSON array of x and y.
 */
package com.quatenix.office.gcs.server;

import android.graphics.Point;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PointJsonAdapter implements JsonSerializer<Point>,JsonDeserializer<Point>
{
    @Override
    public Point deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        JsonArray node = json.getAsJsonArray();
        // Any array length other than two yields null instead of an exception.
        if (node.size() != 2)
        {
            return null;
        }

        try
        {
            // Coordinates may be fractional and are rounded: [1.5, 2.4] becomes Point(2, 2).
            int x = Math.round(node.get(0).getAsFloat());
            int y = Math.round(node.get(1).getAsFloat());

            return new Point(x,y);
        }
        catch (NumberFormatException e)
        {
            // not a number pair; treated as no point
        }

        return null;
    }

    @Override
    public JsonElement serialize(Point src, Type typeOfSrc, JsonSerializationContext context)
    {
        // Writes integers, so deserializing the output gives back the same point.
        JsonArray arr = new JsonArray();
        arr.add(src.x);
        arr.add(src.y);
        return arr;
    }
}
