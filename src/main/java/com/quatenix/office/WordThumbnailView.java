package com.quatenix.office;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Page thumbnails of a word document (layout word_thumbnail), shown over the editor. It lists every
 * page, or only the bookmarked pages when set to bookmark mode, and marks the bookmarked ones.
 * Thumbnails are made by the native side once a page has its layout, and the page status is kept
 * in the activity's page layout status (PAGE_LAYOUT_* and PAGE_THUMBNAIL_* of MainActivity), so a
 * thumbnail made once is reused the next time the view opens. Tapping a thumbnail moves the
 * document to that page and closes the view.
 */
public class WordThumbnailView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Part of every thumbnail file name, "<prefix>_<index>.png". It stays the same for the whole
     * document, so thumbnails marked as created are found again after the view is reopened.
     */
    private static final long THUMBNAIL_PREFIX = 0;

    private NativeQuatenixOffice nativeQuatenixOffice;
    private boolean isBookmark;
    private boolean wasReflow;
    /**
     * The activity's page states. Null for documents without page layouts; then every page counts
     * as laid out and the states are kept in ownStatus.
     */
    private SparseIntArray pageLayoutStatus;
    private SparseIntArray ownStatus = new SparseIntArray(16);
    private List<Integer> bookmarkList = new ArrayList<Integer>();
    private File thumbnailDir;
    private int thumbnailWidth;
    private int thumbnailHeight;

    private GridView grid;
    private ThumbnailAdapter adapter;

    public WordThumbnailView(Context context) {
        super(context);
    }

    public WordThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        thumbnailWidth = Util.getThumbnailWidth(getContext());
        // A4 portrait proportion until the real thumbnail is shown.
        thumbnailHeight = (int) (thumbnailWidth * 1.414f);

        grid = (GridView) findViewById(R.id.word_thumbnail_grid);
        grid.setColumnWidth(thumbnailWidth);
        adapter = new ThumbnailAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        TextView title = (TextView) findViewById(R.id.word_thumbnail_title);
        title.setText(isBookmark ? R.string.word_thumbnail_bookmark_title : R.string.word_thumbnail_title);

        if (isWordDocument()) {
            CustomActionBarView actionBar = getActionBarView();
            if (actionBar != null) {
                actionBar.setMode(CustomActionBarView.MODE_WORD_THUMBNAIL);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setNativeQuatenixOffice(NativeQuatenixOffice nativeQuatenixOffice) {
        this.nativeQuatenixOffice = nativeQuatenixOffice;
    }

    /**
     * true shows only the bookmarked pages.
     */
    public void setBookmark(boolean bookmark) {
        isBookmark = bookmark;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    /**
     * Whether the document was in reflow view when the view opened; the action bar goes back to
     * that view when a page is picked.
     */
    public void setWasReflow(boolean wasReflow) {
        this.wasReflow = wasReflow;
    }

    public void setPageLayoutStatus(SparseIntArray pageLayoutStatus) {
        this.pageLayoutStatus = pageLayoutStatus;
    }

    /**
     * The bookmarked pages, as 1-based page numbers.
     */
    public void setBookmarkList(List<Integer> bookmarkList) {
        this.bookmarkList = bookmarkList != null ? bookmarkList : new ArrayList<Integer>();
    }

    public void setThumbnailDir(File dir) {
        thumbnailDir = dir;
        if (thumbnailDir != null && !thumbnailDir.exists()) {
            thumbnailDir.mkdirs();
        }
    }

    public void thumbnailCreated(int pageIndex) {
        setStatus(pageIndex, MainActivity.PAGE_THUMBNAIL_CREATED);
        adapter.notifyDataSetChanged();
    }

    /**
     * New page layouts can be drawn now.
     */
    public void pageLayoutAdded() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Removed page layouts lost their thumbnails; the pages show empty until laid out again.
     */
    public void pageLayoutRemoved() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int pageIndex = (int) id;
        if (nativeQuatenixOffice != null) {
            nativeQuatenixOffice.scrollToPage(pageIndex);
        }
        close();
    }

    private void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        if (isWordDocument()) {
            CustomActionBarView actionBar = getActionBarView();
            if (actionBar != null) {
                actionBar.setMode(wasReflow ? CustomActionBarView.MODE_WORD_REFLOW : CustomActionBarView.MODE_WORD);
                actionBar.showActionBar();
            }
        }
    }

    private boolean isWordDocument() {
        return pageLayoutStatus != null;
    }

    private CustomActionBarView getActionBarView() {
        Activity activity = Util.getActivity(getContext());
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null && actionBar.getCustomView() instanceof CustomActionBarView) {
                return (CustomActionBarView) actionBar.getCustomView();
            }
        }
        return null;
    }

    private int getStatus(int pageIndex) {
        if (pageLayoutStatus == null) {
            // Without page layouts every page can be drawn at once.
            int status = ownStatus.get(pageIndex, MainActivity.PAGE_LAYOUT_NONE);
            return status == MainActivity.PAGE_LAYOUT_NONE ? MainActivity.PAGE_LAYOUT_OK : status;
        }
        return pageLayoutStatus.get(pageIndex, MainActivity.PAGE_LAYOUT_NONE);
    }

    private void setStatus(int pageIndex, int status) {
        if (pageLayoutStatus == null) {
            ownStatus.put(pageIndex, status);
        } else {
            // A page whose layout was removed meanwhile stays without layout.
            if (pageLayoutStatus.get(pageIndex, MainActivity.PAGE_LAYOUT_NONE) != MainActivity.PAGE_LAYOUT_NONE) {
                pageLayoutStatus.put(pageIndex, status);
            }
        }
    }

    private File getThumbnailFile(int pageIndex) {
        return new File(thumbnailDir, THUMBNAIL_PREFIX + "_" + pageIndex + ".png");
    }

    private boolean isBookmarked(int pageIndex) {
        return bookmarkList.contains(pageIndex + 1);
    }

    /**
     * Returns the thumbnail when it is there. A page that is laid out but has none yet gets it
     * requested once.
     */
    private Bitmap loadThumbnail(int pageIndex) {
        if (thumbnailDir == null || nativeQuatenixOffice == null) {
            return null;
        }

        int status = getStatus(pageIndex);
        File file = getThumbnailFile(pageIndex);

        if (status == MainActivity.PAGE_THUMBNAIL_CREATED
                || (status == MainActivity.PAGE_THUMBNAIL_REQUESTED && file.exists())) {
            if (file.exists()) {
                setStatus(pageIndex, MainActivity.PAGE_THUMBNAIL_CREATED);
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            // The file is gone: make it again.
            status = MainActivity.PAGE_LAYOUT_OK;
        }

        if (status == MainActivity.PAGE_LAYOUT_OK) {
            setStatus(pageIndex, MainActivity.PAGE_THUMBNAIL_REQUESTED);
            nativeQuatenixOffice.createThumbnail(thumbnailDir.getAbsolutePath(), pageIndex,
                    THUMBNAIL_PREFIX, thumbnailWidth);
        }
        return null;
    }

    private class ThumbnailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (isBookmark) {
                return bookmarkList.size();
            }
            return nativeQuatenixOffice != null ? nativeQuatenixOffice.getPageCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemId(position);
        }

        /**
         * The id is the zero-based page index.
         */
        @Override
        public long getItemId(int position) {
            if (isBookmark) {
                return bookmarkList.get(position) - 1;
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout cell = (LinearLayout) convertView;
            ImageView image;
            TextView label;
            if (cell == null) {
                Context context = getContext();
                cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);

                image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setBackgroundColor(getResources().getColor(R.color.word_thumbnail_page));
                cell.addView(image, new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight));

                label = new TextView(context);
                label.setGravity(Gravity.CENTER);
                cell.addView(label, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                image = (ImageView) cell.getChildAt(0);
                label = (TextView) cell.getChildAt(1);
            }

            int pageIndex = (int) getItemId(position);
            image.setImageBitmap(loadThumbnail(pageIndex));

            String text = String.valueOf(pageIndex + 1);
            if (isBookmarked(pageIndex)) {
                text = getResources().getString(R.string.word_thumbnail_bookmarked_page, pageIndex + 1);
            }
            label.setText(text);
            return cell;
        }
    }
}
