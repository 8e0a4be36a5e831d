/*
 * A hue and brightness palette. A bitmap of the measured size is painted lazily on first draw,
 * with hue changing horizontally. A vertical gradient is multiplied over it on a white fill,
 * fading from white at the top to full hue at mid-height and black at the bottom. Touches are
 * clamped into the bitmap, and the pixel under the finger is reported through ColorCallback:
 * colorChanged when the point moves, colorSelected on ACTION_UP. onMeasure drops the bitmap when
 * the size changes and rescales the stored touch point, and detaching recycles it.
 */
package com.quatenix.office.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("NewApi")
public class ColorPaletteView extends View {
    public interface ColorCallback {
        void colorChanged(View view, int color);

        void colorSelected(View view, int color);
    }

    private Bitmap bitmap;
    /**
     * Minus one until the first touch; after that, the last clamped touch position in bitmap
     * pixels.
     */
    private int touchX = -1;
    private int touchY = -1;
    /**
     * Set on the first handled touch; only then does onMeasure rescale touchX and touchY.
     */
    private boolean touched = false;

    private ColorCallback callback;

    public ColorPaletteView(Context context) {
        super(context);
        init();
    }

    public ColorPaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPaletteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Software rendering, because hardware acceleration on many Android versions does not
            // draw a ComposeShader built from two shaders of the same kind.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the spec sizes whatever the mode, so under wrap_content the view fills all the
        // space offered.
        setMeasuredDimension(wSpecSize, hSpecSize);

        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            if (w != wSpecSize || h != hSpecSize) {
                clearBitmap();

                if (touched) {
                    // Keeps the touch point at the same relative spot: touchX 100 on an old width
                    // of 200 becomes 100 * (300 / 200) = 150 on a new width of 300.
                    touchX = (int) (touchX * (wSpecSize * 1.f / w));
                    touchY = (int) (touchY * (hSpecSize * 1.f / h));
                }

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is built here from the measured size, so the view needs a non-zero width and
        // height before its first draw.
        prepareBitmap();
        Paint p = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, p);
    }

    private void prepareBitmap() {
        if (bitmap == null) {
            Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
            Bitmap tmp = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), cfg);

            Canvas canvas = new Canvas(tmp);
            Rect rect = new Rect(0, 0, tmp.getWidth(), tmp.getHeight());
            Paint huePaint = new Paint();
            int[] colors = buildHueColorArray();
            Shader hueShader = new LinearGradient(rect.left, rect.top, rect.right, rect.top, colors, null, Shader.TileMode.CLAMP);
            huePaint.setShader(hueShader);

            int[] bright = new int[]{0x00FFFFFF, 0xFFFFFFFF, 0xFF000000};
            float[] position = new float[]{0.0f, 0.5f, 1.0f};

            Shader satShader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, bright, position, Shader.TileMode.CLAMP);

            ComposeShader composeShader = new ComposeShader(hueShader, satShader, PorterDuff.Mode.MULTIPLY);

            canvas.drawColor(0xFFFFFFFF);
            huePaint.setShader(composeShader);
            canvas.drawRect(rect, huePaint);

            bitmap = tmp;
        }
    }

    private void clearBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }


    /**
     * Fills hues from 359 down to 0, so hue[0] is HSV(359, 1, 1) and hue[359] is HSV(0, 1, 1).
     * Across the width the colour runs from red through magenta, blue, green and yellow back to
     * red.
     */
    private int[] buildHueColorArray() {
        int[] hue = new int[360];

        int count = 0;
        for (int i = hue.length - 1; i >= 0; i--, count++) {
            hue[count] = Color.HSVToColor(new float[]{i, 1f, 1f});
        }

        return hue;
    }

    public void setColorCallback(ColorCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            float x = event.getX();
            float y = event.getY();

            // keep the touch point inside the bitmap
            int currX = (int) Math.min(Math.max(x, 0), w - 1);
            int currY = (int) Math.min(Math.max(y, 0), h - 1);

            // colorChanged fires only when the clamped point differs from the last one, so a press
            // on the previous point reports nothing.
            boolean changed = currX != touchX || currY != touchY;
            if (changed && callback != null) {
                int color = bitmap.getPixel(currX, currY);
                callback.colorChanged(this, color);
            }

            // ACTION_UP always reports a selection, after any colorChanged for the same event.
            if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
                int color = bitmap.getPixel(currX, currY);
                callback.colorSelected(this, color);
            }

            touchX = currX;
            touchY = currY;
            touched = true;

            if (changed) {
                invalidate();
            }
        }
        // Every event is consumed so that move and up events keep arriving. Before the first draw
        // creates the bitmap, touches are consumed but ignored.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the pixels; the next draw rebuilds them from the current measured size.
        clearBitmap();
        super.onDetachedFromWindow();
    }
}
