/*
 * Contract used by the drag listener: hide one position, move an item in the displayed order while
 * dragging, and commit the move when the drag ends.
 */
package kr.co.caldevik.hdragrecycler;

import android.support.v7.widget.RecyclerView;

abstract public class HDragAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void setInvisible(int position);
    public abstract void reorderViewingItem(int fromPosition, int toPosition);
    public abstract void reorderRealItem(int fromPosition, int toPosition);

}
