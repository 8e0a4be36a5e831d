/*
 * Paints its solid colour as a ColorDrawable does and then overlays up to four edge bars, each
 * with its own width and colour. A side's setter stores the width and a fresh Paint together, and
 * a width of zero or less turns the side off and drops its Paint; clearBorder turns every side and
 * the padding off. Bar positions come from the canvas width and height, not from the drawable's
 * bounds, and the padding shortens only the right bar.
 */
package com.quatenix.office.gcs.viewshare;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

public class BorderDrawable extends ColorDrawable {
    private int                     leftBorderPixel;        //왼쪽 선 두께(없으면 zero)
    private int                     rightBorderPixel;       //오른쪽 선 두께
    private int                     topBorderPixel;         //위쪽 선 두께
    private int                     bottomBorderPixel;      //아래쪽 선 두께
    private Paint                   leftBorderPaint;        //왼쪽 선을 그릴 때 사용되는 Paint Object(null가능성있음)
    private Paint                   rightBorderPaint;       //선을 그릴 때 사용되는 Paint Object(null가능성있음)
    private Paint                   topBorderPaint;         //선을 그릴 때 사용되는 Paint Object(null가능성있음)
    private Paint                   bottomBorderPaint;      //선을 그릴 때 사용되는 Paint Object(null가능성있음)
    private int                     beginPaddingPixel;
    private int                     endPaddingPixel;

    public BorderDrawable() {
        super();
        clearBorder();
    }

    public BorderDrawable(int color) {
        super(color);
        clearBorder();
    }

    //border 의 속성을 초기화 한다.
    public final void clearBorder() {
        // Both constructors call this; being final, it cannot be replaced by a subclass method
        // that would run before that subclass is constructed.
        leftBorderPixel = 0;
        rightBorderPixel = 0;
        topBorderPixel = 0;
        bottomBorderPixel = 0;

        leftBorderPaint = null;
        rightBorderPaint = null;
        topBorderPaint = null;
        bottomBorderPaint = null;

        beginPaddingPixel = 0;
        endPaddingPixel = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // A side is drawn only when its width is positive; the setters pair any positive width
        // with a non-null Paint, so the Paint used here is set.
        if ( leftBorderPixel > 0 ) {
            canvas.drawRect( 0, 0, leftBorderPixel, canvas.getHeight(), leftBorderPaint);
        }
        if ( rightBorderPixel > 0 ) {
            // The right bar starts beginPaddingPixel below the top and stops endPaddingPixel above
            // the bottom: on a 200 by 100 canvas with width 2 and padding 10 and 5 it covers x 198
            // to 200, y 10 to 95.
            canvas.drawRect( canvas.getWidth()-rightBorderPixel, 0+beginPaddingPixel, canvas.getWidth(), canvas.getHeight()-endPaddingPixel, rightBorderPaint);
        }
        // Top and bottom are drawn after left and right, so they cover the corners where bars
        // overlap.
        if ( topBorderPixel > 0 ) {
            canvas.drawRect( 0, 0, canvas.getWidth(), topBorderPixel, topBorderPaint);
        }
        if ( bottomBorderPixel > 0 ) {
            canvas.drawRect( 0, canvas.getHeight() - bottomBorderPixel, canvas.getWidth(), canvas.getHeight(), bottomBorderPaint);
        }
    }

    public void setLeftBorder(int borderWidthPixel, int color) {
        if ( borderWidthPixel <= 0 ) {
            this.leftBorderPixel = 0;
            this.leftBorderPaint = null;
        } else {
            this.leftBorderPixel = borderWidthPixel;
            // Each call allocates a new Paint; nothing here requests a redraw, so the change shows
            // at the next draw.
            this.leftBorderPaint = new Paint();
            this.leftBorderPaint.setColor(color);
        }
    }

    public void setRightBorder(int borderWidthPixel, int color) {
        if ( borderWidthPixel <= 0 ) {
            this.rightBorderPixel = 0;
            this.rightBorderPaint = null;
        } else {
            this.rightBorderPixel = borderWidthPixel;
            this.rightBorderPaint = new Paint();
            this.rightBorderPaint.setColor(color);
        }
    }

    public void setTopBorder(int borderWidthPixel, int color) {
        if ( borderWidthPixel <= 0 ) {
            this.topBorderPixel = 0;
            this.topBorderPaint = null;
        } else {
            this.topBorderPixel = borderWidthPixel;
            this.topBorderPaint = new Paint();
            this.topBorderPaint.setColor(color);
        }
    }

    public void setBottomBorder(int borderWidthPixel, int color) {
        if ( borderWidthPixel <= 0 ) {
            this.bottomBorderPixel = 0;
            this.bottomBorderPaint = null;
        } else {
            this.bottomBorderPixel = borderWidthPixel;
            this.bottomBorderPaint = new Paint();
            this.bottomBorderPaint.setColor(color);
        }
    }

    public void setPadding(int beginPixel, int endPixel) {
        this.beginPaddingPixel  = beginPixel;
        this.endPaddingPixel    = endPixel;
    }
}
