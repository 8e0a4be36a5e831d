/*
 * A swatch that shows a color as its image and remembers whether a real color was chosen or the
 * swatch was reset to unset white. With a positive border width, it draws only an outline in that
 * color instead of the image.
 */
package com.quatenix.office;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorView extends ImageView implements IColorView {
    
    private int color;
    private boolean colorSetted;
    Paint borderPaint;
    private int borderPixel;
    
    public ColorView(Context context) {
        super(context);
        init();
    }
    
    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        // The view starts unset and white. borderPixel 0xffffffff is -1 as an int, so onDraw draws
        // the normal image until setBorderWidth gives a positive value.
        color = 0xffffffff;
        colorSetted = false;
        borderPaint = new Paint();
        borderPaint.setColor(0xffffffff);
        borderPaint.setStrokeWidth(1.0f);
        borderPixel = 0xffffffff;
    }
    
    @Override
    public void setColor(int color) {
        setColor(color, true);
    }
    
    @Override
	public boolean hasColor() {
		return colorSetted;
	}
    
    @Override
	public int getColor() {
		return color;
	}
    
    @Override
	public void resetColor() {
		setColor(0xffffffff, false);
	}
    
    public void setBorderWidth(int pixel) {
        borderPixel = pixel;
    }
    
    @Override
    public void setColor(int color, boolean setted) {
        // The stored color keeps its alpha, but the drawable is forced opaque. When the color is
        // unset, no drawable is shown, which also stops the border from being drawn.
        Drawable drawable = setted ? new ColorDrawable(color | 0xff000000) : null;
        setImageDrawable(drawable);
        this.color = color;
        this.colorSetted = setted;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (borderPixel > 0) {
           if (getDrawable() != null) {
               borderPaint.setColor(color | 0xff000000);
               borderPaint.setStyle(Paint.Style.STROKE);
               borderPaint.setStrokeWidth(borderPixel);

               int left = 0;
               int top = 0;
               int right = left + getMeasuredWidth();
               int bottom = top + getMeasuredHeight();
               // The outline is inset by the border width, and its stroke is centred on that
               // rectangle; for a 40 by 40 view with width 2, the rectangle runs from 2,2 to
               // 38,38. This branch skips super.onDraw, so the image itself is not painted.
               canvas.drawRect(left + borderPixel, top + borderPixel, right - borderPixel, bottom - borderPixel, borderPaint);
           }
       } else {
           super.onDraw(canvas);
       }
    }

}
