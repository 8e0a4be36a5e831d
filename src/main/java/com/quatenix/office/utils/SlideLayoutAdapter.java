/*
 * Shows a grid of slide-layout thumbnails whose images are produced on request by
 * `NativeQuatenixOffice` and then read back as `<position>.png` files from `thumbnailDir`. Each
 * cell has a status that moves from not requested, to requested, to created. `getView` asks for a
 * missing thumbnail once and shows nothing until `thumbnailCreated` marks that index created.
 * `thumbnailCreated` also resizes the per-index arrays whenever it reports a different layout
 * count, so the grid grows from its single initial cell to the real number of layouts.
 */
package com.quatenix.office.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;

import java.io.File;
import java.util.Arrays;

public class SlideLayoutAdapter extends BaseAdapter {
    private NativeQuatenixOffice nativeQuatenixOffice;

    private String thumbnailDir;
    private int layoutCount;
    private int thumbnailSize;

    /**
     * Status and layout-id arrays are indexed by cell position and always have length
     * `layoutCount`; a layout id stays -1 until its thumbnail is reported.
     */
    private int[] status;
    private int[] layoutIds;

    private static final int STATUS_NOT = 0;
    private static final int STATUS_REQUESTED = 1;
    private static final int STATUS_CREATED = 2;

    public SlideLayoutAdapter(Context context, NativeQuatenixOffice nativeQuatenixOffice, String thumbnailDir) {
        this.nativeQuatenixOffice = nativeQuatenixOffice;
        // Start with one cell, so the first thumbnail request runs and its reply can give the real
        // count.
        layoutCount = 1;

        this.thumbnailDir = thumbnailDir;

        int width = context.getResources().getDimensionPixelSize(R.dimen.select_slide_layout_width);
        // A zero dimension means none is set for this configuration, so the smaller side of the
        // already measured editor view is used instead.
        if (width == 0) {
            View editorView = Util.getActivity(context).findViewById(R.id.editor);
            int editorWidth = editorView.getMeasuredWidth();
            int editorHeight = editorView.getMeasuredHeight();
            width = Math.min(editorWidth, editorHeight);
        }

        int padding = context.getResources().getDimensionPixelSize(R.dimen.slide_layout_cell_padding);
        // The thumbnail fits half the width, minus four paddings and 2 px; for example width 600
        // and padding 8 give 300 - 32 - 2 = 266.
        thumbnailSize = width / 2 - (padding * 4) - 2;

        status = new int[layoutCount];
        Arrays.fill(status, STATUS_NOT);

        layoutIds = new int[layoutCount];
        Arrays.fill(layoutIds, -1);
    }

    @Override
    public int getCount() {
        return layoutCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = (convertView == null) ? LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_layout_selector_cell, parent, false) : convertView;

        Bitmap thumbnailBitmap = null;

        // The request is sent only on the first bind, and the status change stops repeated binds
        // from sending it again.
        if (status[position] == STATUS_NOT) {
            nativeQuatenixOffice.requestSlideLayoutThumbnail(thumbnailDir, position, thumbnailSize);
            status[position] = STATUS_REQUESTED;
        } else if (status[position] == STATUS_REQUESTED) {
            // thumbnail is still being created
        } else if (status[position] == STATUS_CREATED) {
            File file = new File(thumbnailDir, position + ".png");
            String path = file.getAbsolutePath();
            thumbnailBitmap = BitmapFactory.decodeFile(path);
        }

        ImageView thumbnailView = (ImageView) cell.findViewById(R.id.thumbnail_image_view);

        // A recycled cell still holds the previous cell's bitmap, so that bitmap is recycled here
        // before it is replaced.
        Drawable drawable = thumbnailView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null)
                bitmap.recycle();
        }
        // A null bitmap clears the image while the thumbnail is pending.
        thumbnailView.setImageBitmap(thumbnailBitmap);

        return cell;
    }
    
    /**
     * `index` must be below `count` once any resize is done. On a new count, the first `min(count,
     * old)` entries are kept and the rest start as not requested and -1. For example, going from 1
     * to 12 copies one entry and adds 11 fresh ones.
     */
    public void thumbnailCreated(int index, int layoutId, int count) {
        boolean needNotify = false;
        
        if (layoutCount != count) {
            int minCount = Math.min(count, layoutCount);
            
            int[] newStatus = new int[count];
            int[] newLayoutIds = new int[count];
            
            Arrays.fill(newStatus, STATUS_NOT);
            Arrays.fill(newLayoutIds, -1);
            
            System.arraycopy(status, 0, newStatus, 0, minCount);
            System.arraycopy(layoutIds, 0, newLayoutIds, 0, minCount);
            
            status = newStatus;
            layoutIds = newLayoutIds;
            
            layoutCount = count;
            needNotify = true;            
        }
        
        // A repeat report for an index that is already created changes nothing and, unless the
        // count changed, does not refresh the view.
        if (status[index] != STATUS_CREATED) {
            status[index] = STATUS_CREATED;
            layoutIds[index] = layoutId;
            needNotify = true;
        }
        
        if (needNotify) {
            this.notifyDataSetChanged();
        }
    }
    
    /**
     * Returns -1 for a layout whose thumbnail has not been reported yet.
     */
    public int getLayoutId(int index) {
        return layoutIds[index];
    }
}
