/*
 * Implements long-press drag reordering for `HDragRecyclerView`. A long press on a child hides
 * that item through the adapter and hands a snapshot bitmap of it to the view, which draws it
 * floating. Each move then shifts the bitmap, auto-scrolls when the bitmap passes an edge, and
 * reorders the shown items when the bitmap's centre enters another item. Up or cancel ends the
 * drag, clears the shared drag state and asks the adapter to commit the move from the starting
 * position to the last target. All drag fields belong to one drag and are reset in
 * `handleUpEvent`.
 */
package kr.co.caldevik.hdragrecycler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import kr.co.caldevik.hdragrecyclerutils.Logger;

public class HDragItemTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Outline stroke width in pixels, used only by `createViewDrawable`.
     */
    private static final int LINE_THICKNESS = 15;

    private HDragRecyclerView hDragRecyclerView;

    private GestureDetector longPressDetector;
    private boolean dragging;
    /**
     * True while a chain of delayed `scroller` runs is active, so that move events do not start a
     * second chain.
     */
    private boolean scrolling = false;

    private int beginX;
    private int beginLeft;
    private int draggingBeginPosition;
    /**
     * -1 until the first reorder in a drag, so a drag with no reorder ends with an end position of
     * -1.
     */
    private int draggingLastToPosition;

    private int draggingPosition;
    private int draggingBitmapWidth;
    private int draggingItemLeft;

    private int scrollAmount = 0;
    private int scrollInterval = 0;

    public HDragItemTouchListener(final HDragRecyclerView hDragRecyclerView) {
        longPressDetector = new GestureDetector(hDragRecyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // The touched child is found by x alone, with its left edge inclusive and right
                // edge exclusive, because the list only lays out horizontally.
                int currX = (int)e.getX();

                View child = null;
                int size = hDragRecyclerView.getChildCount();
                for (int i = 0; i < size; i++) {
                    View curr = hDragRecyclerView.getChildAt(i);
                    if (curr.getLeft() <= currX && currX < curr.getRight()) {
                        child = curr;
                        break;
                    }
                }

                if (child != null) {
                    hDragRecyclerView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                    int position = hDragRecyclerView.getChildPosition(child);
                    Logger.d("long click item : %d", position);

                    dragging = true;
                    HDragAdapter adapter = (HDragAdapter) hDragRecyclerView.getAdapter();
                    // Hides the real item so that only the floating snapshot is seen at its place.
                    adapter.setInvisible(position);

                    Bitmap bitmap = createViewBitmap(child);
                    hDragRecyclerView.setDraggingViewBitmap(bitmap);
                    hDragRecyclerView.setDraggingViewBitmapLeft(child.getLeft());
                    hDragRecyclerView.setDraggingViewBitmapTop(child.getTop());

                    // The finger x and the item's left edge are both stored, so later moves can
                    // shift the bitmap by the finger's offset.
                    beginX = currX;
                    draggingBitmapWidth = bitmap.getWidth();
                    beginLeft = child.getLeft();
                    draggingPosition = position;
                    draggingBeginPosition = position;
                    draggingLastToPosition = -1;

                    hDragRecyclerView.invalidate();
                }
            }
        });
        this.hDragRecyclerView = hDragRecyclerView;
        this.dragging = false;

        // For example, at a density of 2.0 each auto-scroll step is 20 px, repeated every 50 ms.
        this.scrollAmount = dipToPixels(hDragRecyclerView.getContext(), 10);
        this.scrollInterval = 50;
    }

    private BitmapDrawable createViewDrawable(View view) {

        Logger.d("createViewDrawable ...");

        Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        view.draw(canvas);

        Bitmap outputBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasOutline = new Canvas(outputBitmap);

        Rect outlineRect = new Rect(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight() );

        Paint outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(LINE_THICKNESS);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setAlpha(255);

        canvasOutline.drawBitmap(viewBitmap, 0, 0, null);
        canvasOutline.drawRect(outlineRect, outlinePaint);

        BitmapDrawable drawable =  new BitmapDrawable(hDragRecyclerView.getResources(), outputBitmap);
        drawable.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return drawable;
    }

    /**
     * Snapshots the view at its current size into an ARGB bitmap; the recycler view takes
     * ownership of it through `setDraggingViewBitmap`.
     */
    private Bitmap createViewBitmap(View view) {
        Logger.d("createViewDrawable ...");
        Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        view.draw(canvas);

        return viewBitmap;
    }

    /**
     * Scrolls one step left only when the bitmap's left edge is past x 0 and the first fully
     * visible position is above 0. It scrolls right only when the right edge passes the view's
     * width and items remain after the last fully visible one. On a scroll it reposts `scroller`,
     * so scrolling continues while the finger is still. Otherwise it cancels the chain and clears
     * `scrolling`.
     */
    private boolean scrollRecyclerView() {
        this.scrolling = true;
        boolean ret = false;

        int parentLeft = 0;
        int parentRight = hDragRecyclerView.getWidth();

        Logger.d("scroll check : parent(%d,%d)  child(%d,%d)", parentLeft, parentRight, draggingItemLeft, draggingItemLeft + draggingBitmapWidth);

        int scrollOffset = 0;

        if (draggingItemLeft < parentLeft) {
            LinearLayoutManager mgr = (LinearLayoutManager) hDragRecyclerView.getLayoutManager();
            int firstpos = mgr.findFirstCompletelyVisibleItemPosition();
            if (firstpos > 0) {
                scrollOffset = scrollAmount * -1;
                ret = true;
            }
        } else if (parentRight < (draggingItemLeft + draggingBitmapWidth)) {
            LinearLayoutManager mgr = (LinearLayoutManager) hDragRecyclerView.getLayoutManager();
            int lastPos = mgr.findLastCompletelyVisibleItemPosition();

            if ((lastPos + 1) < mgr.getItemCount()) {
                scrollOffset = scrollAmount;
                ret = true;
            }
        }

        if (ret) {
            Logger.d("scroll list : %d", scrollOffset);
            hDragRecyclerView.scrollBy(scrollOffset, 0);
            hDragRecyclerView.postDelayed(scroller, scrollInterval);
        } else {
            hDragRecyclerView.removeCallbacks(scroller);
            this.scrolling = false;
        }

        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // A gesture the detector reports as handled is intercepted, so the recycler view does not
        // scroll with it.
        if (longPressDetector.onTouchEvent(motionEvent)) {
            return true;
        }

        // Up and cancel during a drag are finished here as well, because they may arrive without
        // the gesture being intercepted first.
        if (this.dragging && (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) {
            handleUpEvent(motionEvent);
            return true;
        }

        // Moves are taken from the recycler view only while dragging, so that normal flings and
        // scrolls still work otherwise.
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            return this.dragging;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // These events arrive only after an intercept returned true.
        switch(event.getAction()){
            case MotionEvent.ACTION_CANCEL:
                handleUpEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                handleUpEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(event);
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

    private void handleMoveEvent(MotionEvent event) {
        if (dragging) {
            int currX = (int)event.getX();
            // The bitmap keeps its grab offset; for example, beginLeft 100, beginX 130 and currX
            // 180 give a new left of 150.
            int diff = currX - beginX;
            int currLeft = beginLeft + diff;

            hDragRecyclerView.setDraggingViewBitmapLeft(currLeft);

            draggingItemLeft = currLeft;

            if (! this.scrolling) {
                Logger.d("start scroll ...");
                scrollRecyclerView();
            } else {
                Logger.d("start scroll not");
            }

            // The reorder check runs on every move, after any scroll step, so it sees the current
            // child positions.
            tryReorderItem();

            hDragRecyclerView.invalidate();
        }
    }

    /**
     * Takes the bitmap's centre and finds the visible item whose interior holds it. For example,
     * left 150 and width 100 give a centre of 200. If the centre is in that item's left half, it
     * is the target. Otherwise the next position is the target, capped at the last visible
     * position. For example, an item spanning 180–280 with centre 200 gives diff1 20 and diff2 80,
     * so that item itself is the target.
     */
    private void tryReorderItem() {
        View leftView = hDragRecyclerView.getChildAt(0);

        LinearLayoutManager mgr = (LinearLayoutManager) hDragRecyclerView.getLayoutManager();
        int firstPos = mgr.findFirstVisibleItemPosition();
        int lastPos = mgr.findLastVisibleItemPosition();
        int foundPos = -1;

        int draggingCenter = (draggingItemLeft + draggingItemLeft + draggingBitmapWidth) / 2;

        for (int i = firstPos; i <= lastPos; i++) {
            View curr = mgr.findViewByPosition(i);

            Logger.d("pos %d  %d (%d,%d) ", i, draggingCenter, curr.getLeft(), curr.getRight());

            if (curr.getLeft() < draggingCenter && draggingCenter < curr.getRight()) {
                // Hovering over its own slot does nothing, except at the first or last visible
                // slot, where a move toward the edge still has to be allowed.
                if (i == draggingPosition && i != firstPos && i != lastPos) {
                    // the dragging item itself is skipped unless it is at an edge
                    break;
                }

                int diff1 = draggingCenter - curr.getLeft();
                int diff2 = curr.getRight() - draggingCenter;

                if (diff1 < diff2) {
                    foundPos = i;
                } else {
                    foundPos = i+1;
                    if (foundPos > lastPos) {
                        foundPos = lastPos;
                    }
                }
                break;
            }
        }

        if (foundPos >= 0) {
            // The text built here is only logged and has no effect on the reorder.
            StringBuilder builder = new StringBuilder();

            if ((foundPos -1) >= 0) {
                View v = mgr.findViewByPosition(foundPos - 1);
                if (v != null)  {
                    int center = (v.getLeft() + v.getRight()) / 2;
                    builder.append("  left (pos:").append(foundPos -1 ).append(",").append(center ).append(")  ");
                }
            }

            // `leftView` is replaced by the target's view, so the position passed to the reorder
            // comes from that view.
            leftView = mgr.findViewByPosition(foundPos);
            int center = (leftView.getLeft() + leftView.getRight()) / 2;
            builder.append("found (pos:").append(foundPos).append(",").append(center ).append(") ");

            if ((foundPos + 1) < mgr.getItemCount()) {
                View v = mgr.findViewByPosition(foundPos + 1);
                        if (v != null)  {
                            int center2 = (v.getLeft() + v.getRight()) / 2;
                            builder.append("  right (pos:").append(foundPos +1 ).append(",").append(center2).append(")  ");
                        }
            }

            Logger.d("try reorder pos : %s", builder.toString());
        }

        Logger.d("reorder leftView not null %b %d", (leftView != null), foundPos);

        if (leftView != null && foundPos >= 0) {
            int leftPos = mgr.getPosition(leftView);

            Logger.d("reorder position %d => %d", draggingPosition, leftPos);

            if (draggingPosition != foundPos) {
                reorderItem(draggingPosition, leftPos);
            }
        }

    }

    /**
     * Moves the item in the shown order only. The real move is committed once, at the end of the
     * drag. The new position is hidden again so the floating bitmap still stands in for it.
     */
    private void reorderItem(int fromPosition, int toPosition) {
        HDragAdapter adapter = ((HDragAdapter) (hDragRecyclerView.getAdapter()));
        adapter.reorderViewingItem(fromPosition, toPosition);
        draggingPosition = toPosition;
        draggingLastToPosition = toPosition;
        adapter.setInvisible(draggingPosition);
        hDragRecyclerView.invalidate();
    }

    private void handleUpEvent(MotionEvent event) {

        if (dragging) {

            // Both positions are read before the reset below clears them.
            int beginPosition = draggingBeginPosition;
            int endPosition = draggingLastToPosition;


            dragging = false;
            draggingPosition = -1;
            draggingBeginPosition = -1;
            beginX = HDragRecyclerView.INVALID_BITMAP_POSITION;
            beginLeft = HDragRecyclerView.INVALID_BITMAP_POSITION;
            draggingItemLeft = HDragRecyclerView.INVALID_BITMAP_POSITION;
            draggingBitmapWidth = HDragRecyclerView.INVALID_BITMAP_POSITION;

            scrolling = false;
            hDragRecyclerView.removeCallbacks(scroller);

            // Passing null makes the view recycle the snapshot bitmap and stop drawing it.
            hDragRecyclerView.setDraggingViewBitmap(null);
            hDragRecyclerView.setDraggingViewBitmapLeft(HDragRecyclerView.INVALID_BITMAP_POSITION);

            HDragAdapter adapter = ((HDragAdapter) (hDragRecyclerView.getAdapter()));
            // -1 shows all items again, and then the adapter commits the whole move from the
            // starting position to the last target.
            adapter.setInvisible(-1);
            adapter.reorderRealItem(beginPosition, endPosition);
            hDragRecyclerView.invalidate();
        }
    }

    /**
     * Drops the view and detector references when the view detaches. Later events would then hit
     * null fields, so it must not be called during use.
     */
    public void dispose() {
        hDragRecyclerView = null;
        longPressDetector = null;
    }

    /**
     * Converts dp to pixels using the display density and truncates; for example, 10 dp at density
     * 1.5 gives 15.
     */
    public static int dipToPixels(Context context, int dip) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Each run scrolls one more step, which posts the next run when needed, and rechecks the
     * reorder, because items move under a still finger.
     */
    private Runnable scroller = new Runnable() {
        @Override
        public void run() {
            scrollRecyclerView();
            tryReorderItem();
        }
    };

}
