/*
 * Provides a horizontal `RecyclerView` that, on attach, installs its own `LinearLayoutManager` and
 * the drag touch listener, and accepts only `HDragAdapter` adapters. While a drag is active, the
 * listener sets a snapshot bitmap and its left and top here, and `dispatchDraw` paints it half
 * transparent over the children. The view owns that bitmap and recycles it when it is replaced. A
 * left of `INVALID_BITMAP_POSITION` hides it.
 */
package kr.co.caldevik.hdragrecycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class HDragRecyclerView extends RecyclerView {

    private HDragItemTouchListener itemTouchListener;
    private LinearLayoutManager manager;

    private Bitmap draggingViewBitmap;
    private int draggingViewBitmapLeft;
    private int draggingViewBitmapTop;

    /**
     * Marker for "no position"; the listener also uses it to reset its own drag fields.
     */
    public static final int INVALID_BITMAP_POSITION = -10000;

    public HDragRecyclerView(Context context) {
        super(context);
    }

    public HDragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HDragRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The check stops a second listener being added if attach runs again before a detach.
        // Because detach clears `manager`, the next attach builds a new manager and listener.
        if (manager == null) {
            this.manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            setLayoutManager(manager);

            // to support drag
            itemTouchListener = new HDragItemTouchListener(this);
            addOnItemTouchListener(itemTouchListener);
        }

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        draggingViewBitmapLeft = INVALID_BITMAP_POSITION;
        draggingViewBitmapTop = INVALID_BITMAP_POSITION;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the manager here makes the next attach build a new manager and listener.
        manager = null;

        removeOnItemTouchListener(itemTouchListener);
        itemTouchListener.dispose();
        itemTouchListener = null;

        super.onDetachedFromWindow();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter also fails this check and throws.
        if (! (adapter instanceof HDragAdapter)) {
            throw new IllegalArgumentException("adapter should extend HDragAdapter");
        }

        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The floating bitmap is drawn after the children so it stays on top of them.
        super.dispatchDraw(canvas);

        if (isDraggingViewBitmapValid() && draggingViewBitmapLeft != INVALID_BITMAP_POSITION) {
            Paint p = new Paint();
            // Alpha 136 of 255 leaves the snapshot about half transparent.
            p.setAlpha(136);
            canvas.drawBitmap(draggingViewBitmap, draggingViewBitmapLeft, draggingViewBitmapTop, p);
        }
    }

    //
    // setter/getter
    //

    public boolean isDraggingViewBitmapValid() {
        return draggingViewBitmap != null && ! draggingViewBitmap.isRecycled();
    }

    /**
     * Any previous bitmap is recycled, even if the same bitmap is passed in again; passing null
     * just releases the current one.
     */
    public void setDraggingViewBitmap(Bitmap draggingViewBitmap) {
        if (this.draggingViewBitmap != null) {
            this.draggingViewBitmap.recycle();
        }
        this.draggingViewBitmap = draggingViewBitmap;
    }

    public void setDraggingViewBitmapLeft(int draggingViewBitmapLeft) {
        this.draggingViewBitmapLeft = draggingViewBitmapLeft;
    }

    public void setDraggingViewBitmapTop(int draggingViewBitmapTop) {
        this.draggingViewBitmapTop = draggingViewBitmapTop;
    }
}
