/*
 * Lays out its children as a RelativeLayout and paints half-transparent strokes over them: stored
 * markers, temporary pointers, and the stroke being drawn. When pointer or marker control is on,
 * single-finger touches build a stroke in drawingInfo; on release it becomes a SELF ViewMarker in
 * pointers or markers, and the listener gets its simplified points. addPointer stores MASTER
 * pointers and setMarkers replaces the marker list. pointerUpdater, scheduled three seconds after
 * a pointer is added, empties the pointer list, and each control flag also turns on the matching
 * draw flag.
 */
package com.quatenix.office.gcs.viewshare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quatenix.office.R;

import java.util.ArrayList;
import java.util.List;

public class DrawingRelativeLayout extends RelativeLayout {
    private boolean controlPointer;
    private boolean drawPointer;
    private boolean controlMarker;
    private boolean drawMarker;

    private int pointerColor;
    private int markerColor;

    private List<ViewMarker>         markers;
    private List<ViewMarker>         pointers;

    private DrawingInfo drawingInfo;

    private Paint paint = null;

    private PointerMarkerListener   pointerMarkerListener;
    /**
     * A single instance, so removeCallbacks can cancel a pending clear; when it runs it empties
     * the whole pointers list, SELF and MASTER entries alike.
     */
    private Runnable pointerUpdater = new Runnable() {
        @Override
        public void run() {
            clearSavedPointer();
        }
    };

    public DrawingRelativeLayout(Context context) {
        super(context);
        init();
    }

    public DrawingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DrawingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default; without this the strokes would never be painted.
        setWillNotDraw(false);

        final int color = Color.parseColor("#000000");
        final int width = getContext().getResources().getDimensionPixelSize(R.dimen.view_share_pointer_size);

        drawingInfo = new DrawingInfo();
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        pointerColor = color;
        markerColor = color;
        markers = new ArrayList<ViewMarker>();
        pointers = new ArrayList<ViewMarker>();

        // Markers are shown from the start; pointers are shown only once drawPointer is enabled,
        // directly or through setEnableControlPointer.
        drawMarker = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 공유받은 문서에서 마커 및 포인터 그리기
        if (isEnableDrawMarker()) {
            for (ViewMarker marker : markers) {
                drawPath(canvas, marker.path, marker.color);
            }
        }
        // Pointers are painted after markers, and the stroke in progress last, so later layers
        // cover earlier ones.
        if (isEnableDrawPointer()){
            for (ViewMarker pointer : pointers) {
                drawPath(canvas, pointer.path, pointer.color);
            }
        }

        // 필기 및 포인터 클라이언트가 선택한 경우 그리기
        if (isEnableControlMarker() || isEnableControlPointer()) {
            // After a stroke ends its path is replaced by an empty one, so this paints only while
            // a finger is down.
            drawPath(canvas, drawingInfo.getPath(), drawingInfo.getColor());
        }
    }

    private void drawPath(Canvas canvas, Path path, int color) {
        if (path != null && !path.isEmpty()) {
            int prevColor = paint.getColor();
            paint.setColor(color);
            // setColor also sets alpha, so the fixed 128 must follow it; every stroke is drawn at
            // about half opacity whatever alpha its colour had, and restoring prevColor restores
            // the old alpha too.
            paint.setAlpha(128);
            canvas.drawPath(path,paint);
            paint.setColor(prevColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // getAction is compared with DOWN, MOVE and UP directly; pointer-down and pointer-up
        // events of extra fingers match none of them.
        int     action = event.getAction();

        //그리기를 이용하려고 터치하면 color selector를 닫는다.
        if (action == MotionEvent.ACTION_DOWN) {
            // Requires a descendant with this id; if the layout lacks one, findViewById returns
            // null and the next line throws.
            ViewGroup selector = (ViewGroup) findViewById(R.id.view_share_color_selector);
            if (selector.getVisibility() == View.VISIBLE) {
                selector.setVisibility(View.GONE);
            }
        }

        if (isEnableControlPointer() || isEnableControlMarker()) {
            // Multi-finger events add no points but are still reported as handled.
            if (event.getPointerCount() <= 1) {
                float   x = event.getX();
                float   y = event.getY();

                if (action == MotionEvent.ACTION_DOWN) {
                    if (isEnableControlPointer()) {
                        // Cancels the pending clear so pointers stay visible while a new one is
                        // drawn; the clear is scheduled again on release.
                        removeCallbacks(pointerUpdater);
                    }

                    drawingInfo.resetPosition();
                    // When both control flags are set, pointer mode decides the colour and, on
                    // release, the list.
                    final int color = isEnableControlPointer() ? pointerColor : markerColor;
                    drawingInfo.setColor(color);
                    drawingInfo.add(x, y);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    drawingInfo.add(x, y);
                } else if (action == MotionEvent.ACTION_UP) {
                    drawingInfo.add(x, y);

                    if (isEnableControlPointer() || isEnableControlMarker()) {
                        ViewMarker newData = new ViewMarker();
                        newData.markerType = MarkerType.SELF;
                        newData.color = drawingInfo.getColor();
                        // The ViewMarker keeps this Path object; resetPosition below gives
                        // drawingInfo a new one instead of clearing it, so the saved stroke stays
                        // intact.
                        newData.path = drawingInfo.getPath();

                        if (isEnableControlPointer()) {
                            pointers.add(newData);
                            postDelayed(pointerUpdater, 3000);
                        } else {
                            markers.add(newData);
                        }

                        if (pointerMarkerListener != null) {
                            // Taken before the reset below, which would empty the point list.
                            final Point[] points  = drawingInfo.getSimplifiedPoints();

                            pointerMarkerListener.onNewData(isEnableControlMarker(), drawingInfo.getColor(), points);
                        }

                        drawingInfo.resetPosition();
                    }
                }

                invalidate();
            }
        } else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    public void setEnableControlPointer(boolean enable) {
        this.controlPointer = enable;

        // Enabling control also shows pointers; disabling leaves drawPointer as it was.
        if (enable) {
            drawPointer = true;
        }
        invalidate();
    }

    public boolean isEnableControlPointer() {
        return controlPointer;
    }

    public void setEnableDrawPointer(boolean enable){
        this.drawPointer = enable;
        invalidate();
    }

    public boolean isEnableDrawPointer() {
        return drawPointer;
    }

    public void setEnableControlMarker(boolean enable){
        this.controlMarker = enable;

        if (enable) {
            drawMarker = true;
        }

        invalidate();
    }

    public boolean isEnableControlMarker() {
        return controlMarker;
    }

    public boolean isEnableDrawMarker() {
        return drawMarker;
    }

    public void setEnableDrawMarker(boolean enable) {
        this.drawMarker = enable;
        invalidate();
    }

    public void eraseMarker() {
        markers.clear();
        invalidate();
    }

    private void updateMode(boolean controlPointer, boolean drawPointer, boolean controlMarker, boolean drawMarker) {
        // Assigns all four flags and redraws only when at least one differs from its current
        // value.
        if (this.controlPointer != controlPointer || this.drawPointer != drawPointer
                || this.controlMarker != controlMarker || this.drawMarker != drawMarker) {
            this.controlPointer = controlPointer;
            this.drawPointer = drawPointer;
            this.controlMarker = controlMarker;
            this.drawMarker = drawMarker;
            invalidate();
        }
    }

    /**
     * No redraw: the colour applies from the next stroke's ACTION_DOWN.
     */
    public void setPointerColor(int color) {
        this.pointerColor = color;
    }

    public int getPointerColor() {
        return pointerColor;
    }

    public void setMarkerColor(int color) {
        this.markerColor = color;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public void addPointer(int color, @NonNull Point[] screenPoints) {
        // An empty array is ignored; otherwise the points are joined by straight lines in order.
        if (screenPoints.length != 0) {
            Path path = new Path();
            path.moveTo(screenPoints[0].x, screenPoints[0].y);

            for (int i = 1; i < screenPoints.length; i++) {
                path.lineTo(screenPoints[i].x, screenPoints[i].y);
            }

            ViewMarker newPointer = new ViewMarker();
            newPointer.markerType = MarkerType.MASTER;
            newPointer.color = color;
            newPointer.path = path;

            pointers.add(newPointer);

            // Restarts the three-second timer, e.g. pointers added at 0 s and 2 s both disappear
            // at about 5 s.
            removeCallbacks(pointerUpdater);
            postDelayed(pointerUpdater, 3000);

            invalidate();
        }
    }

    private void clearSavedPointer() {
        pointers.clear();
        invalidate();
    }

    public void clearPointer() {
        removeCallbacks(pointerUpdater);
        clearSavedPointer();
    }

    public void setPointerMarkerListener(PointerMarkerListener listener) {
        pointerMarkerListener = listener;
    }

    public void setMarkers(List<ViewMarker> markers) {
        // Copies the given elements into the layout's own list, so later changes to the caller's
        // list are not seen; null just empties it.
        this.markers.clear();

        if (markers != null) {
            this.markers.addAll(markers);
        }

        invalidate();
    }

    public interface PointerMarkerListener {
        /**
         * controlMarker is the marker-control flag at release time; points are the stroke's
         * simplified coordinates in this view's pixels, rounded to integers.
         */
        void onNewData(boolean controlMarker, int color, @NonNull Point[] points);
    }
}
