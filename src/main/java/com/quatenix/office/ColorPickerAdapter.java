/*
 * Supplies the cells of a color grid: a fixed palette of opaque colors plus two marker cells, one
 * to clear the color and one for more colors. Each cell is a ColorView. The ColorItem behind a
 * cell is stored as that cell's tag, since getItem returns null.
 */
package com.quatenix.office;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {
    
    /**
     * These marker strings sit in the palette array; they can't be parsed as colors, so they
     * become flags on ColorItem instead.
     */
    private static final String COLOR_CLEAR = "-";
    private static final String COLOR_COMPLEX = "+";

    /**
     * Each item is one of three kinds: a clear marker, a complex marker, or a plain color held in
     * color.
     */
    public static class ColorItem {
        private int color = 0;
        private boolean clear;
        private boolean complex;

        public int getColor() {
            return color;
        }
        
        public boolean isClear() {
        	return this.clear;
        }
        
        public boolean isComplex() {
        	return this.complex;
        }
    }

    private Context context;
    private List<ColorItem> colorList;
    private int colorGridColumnWidth;

    public ColorPickerAdapter(Context context) {
        this.context = context;
        // This is 48 dp converted to pixels for the current display density; at a density of 2.0
        // it is 96.
        colorGridColumnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());

        refreshColors(true);
    }

    /**
     * Rebuilds the list and notifies the grid. With clearOption, slot 16, which otherwise holds
     * 002060, becomes the clear marker, so the list keeps 18 entries with the more-colors marker
     * last.
     */
    public void refreshColors(boolean clearOption) {
        String[] colors = new String[] {
                "ffffff",
                "cccccc",
                "999999",
                "666666",
                "333333",
                "000000",
                "c00000",
                "ff0000",
                "ffc000",
                "ffff00",
                "00ff00",
                "92d050",
                "00b050",
                "00b0f0",
                "0070c0",
                "7030a0",
                "002060",
                COLOR_COMPLEX
        };
        if (clearOption) {
            colors[16] = COLOR_CLEAR;
        }
        
        colorList = new ArrayList<ColorPickerAdapter.ColorItem>();
        for (int i = 0;  i < colors.length; ++i) {
            ColorItem item = new ColorItem();
            if (colors[i].equals(COLOR_CLEAR)) {
            	item.clear = true;
            } else if (colors[i].equals(COLOR_COMPLEX)) {
            	item.complex = true;
            } else {
            	// Six hex digits parse with full alpha; for example, ff0000 becomes 0xffff0000.
            	item.color = Color.parseColor("#" + colors[i]);
            }
            colorList.add(item);
        }
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        
        // Recycled cells keep their old background, so each branch below sets both the background
        // and the color.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_picker_cell, parent, false);
        } else {
            view = convertView;
        }
        
        // 색상 구성
        ColorView color = (ColorView) view.findViewById(R.id.color_view);
        ColorItem colorValue = colorList.get(position); 
        if (colorValue.clear) {
        	color.resetColor();
        	color.setBackgroundResource(R.drawable.img_color_none);
        } else if (colorValue.complex) {
        	color.resetColor();
        	color.setBackgroundResource(R.drawable.img_color_more);
        } else {
        	// A background resource of 0 removes any marker image left over from a recycled clear
        	// or complex cell.
        	color.setBackgroundResource(0);
        	color.setColor(colorValue.color);
        }
        
        view.setTag(colorValue);
        return view;
    }

}
