/*
 * Feeds the slide-thumbnail list in the navigation drawer and handles its clicks, drops, scrolls
 * and the drawer's open and close events. Each page's thumbnail moves through three states kept
 * per page index: none, requested from the native engine when its row is shown with the drawer
 * open, and created once thumbnailCreated is called, after which updateView decodes the PNG from
 * thumbnailDir. Page inserts, deletes, moves and drawer opening reset those states so rows are
 * drawn again. currentIndex marks the selected slide; clicking it again toggles a copy and delete
 * popup, while clicking another row scrolls the document there. Opening and closing the drawer
 * also set the editor's left margin.
 */
package com.quatenix.office;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.quatenix.office.nhn.NHNService;

import java.io.File;

public class NavigationListAdapter extends BaseAdapter
        implements DragSortListView.DragSortListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, DrawerLayout.DrawerListener {
	
    /**
     * Per-page thumbnail states; a page with no entry in thumbnailStatus reads as STATUS_NONE.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_REQUESTED = 1;
    private static final int STATUS_CREATED = 2;

    private NativeQuatenixOffice nativeQuatenixOffice;
    /**
     * Maps a zero-based page index to one of the STATUS_ values.
     */
    private SparseIntArray thumbnailStatus;
    private int thumbnailWidth;
    private int thumbnailHeight;
    /**
     * Uptime modulo 100000, so it lies in 0..99999. Thumbnail files are named prefix_index.png,
     * and the same value goes to the native create and move calls, so it must not change while the
     * adapter lives. For example, uptime 1234567 ms gives prefix 34567, and page 2 maps to
     * 34567_2.png.
     */
    private long thumbnailPrefix;
    private File thumbnailDir;
    private ListView listView;
    private PopupWindow contextMenu;
    /**
     * Context menu layout, inflated once in the constructor and reused as the popup's content by
     * prepareContextMenu.
     */
    private View contents;
    private boolean isScroll;
    /**
     * Row count reported to the list; it only changes through setPageCount, pageInserted and
     * pageDeleted, not by asking the engine on each call.
     */
    private int size;
    /**
     * Zero-based selected slide; it picks the highlight colours and is the slide that copy and
     * delete act on.
     */
    private int currentIndex;
    private MainActivity activity;
    private DrawerLayout drawer;
    private View listContainer;
    /**
     * When true, every row shows the bookmark icon whatever bookmarkController holds.
     */
    boolean isBookmark;
    private BookmarkController bookmarkController;


    public NavigationListAdapter(NativeQuatenixOffice nativeQuatenixOffice, ListView listView, final MainActivity activity, BookmarkController bookmarkController) {
        this.nativeQuatenixOffice = nativeQuatenixOffice;
        this.listView = listView;
        this.thumbnailStatus = new SparseIntArray(10);
        this.size = 0;
        this.thumbnailWidth = 0;
        this.thumbnailHeight = 0;
        this.thumbnailPrefix = SystemClock.uptimeMillis() % 100000;
        this.activity = activity;
        this.isScroll = false;
        this.currentIndex = 0;
        this.bookmarkController = bookmarkController;

        drawer = (DrawerLayout)activity.findViewById(R.id.drawer_container);
        listContainer = activity.findViewById(R.id.slide_navigation_main);

        // Swaps the add icon to its pressed image on touch down and back on touch up; returning
        // false leaves the event unconsumed, so the click listener below still gets the click.
        activity.findViewById(R.id.slide_add).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView)activity.findViewById(R.id.slide_add_image))
                                .setImageDrawable(activity.getResources().getDrawable(R.drawable.navi_slideadd_on));
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageView)activity.findViewById(R.id.slide_add_image))
                                .setImageDrawable(activity.getResources().getDrawable(R.drawable.navi_slideadd));
                        break;
                }
                return false;
            }
        });
        activity.findViewById(R.id.slide_add).setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View view) {
                NHNService.sendNClicks(262);
                // Adding needs the write password; while it is locked only the password prompt is
                // shown. Otherwise the layout grid is asked for a slide right after the selected
                // one, so currentIndex 2 gives position 3.
                if( !activity.isWritePasswordUnlocked() ) {
                    activity.showWritePasswordInput(false);
                } else {
                    activity.showSlideLayoutGrid(currentIndex + 1);
                }
            }
        });
        
        // Read-only documents hide the add button, so neither listener above can fire.
        if( activity.isReadOnly() ) {
            activity.findViewById(R.id.slide_add).setVisibility(View.GONE);
        }
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it becomes a PopupWindow's content rather than a list
        // row.
        contents = inflater.inflate(R.layout.slide_navigation_context_menu, null);
    }

    /**
     * Set this before rows are requested, since requestThumbnail passes thumbnailWidth as stored,
     * which is 0 by default.
     */
    public void setThumbnailSize(int width, int height) {
        this.thumbnailWidth = width;
        this.thumbnailHeight = height;
    }

    /**
     * Needed before any thumbnail request or drop, because both call
     * thumbnailDir.getAbsolutePath().
     */
    public void setThumbnailDir(File dir) {
        this.thumbnailDir = dir;
    }

    @Override
    public int getCount() {
        return this.size;
    }

    /**
     * Rows carry no item object; the id is the position itself, and onItemClick and drop pass it
     * to scrollToPage as a page index.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Asks the engine to render one page; the adapter reads the file only after thumbnailCreated
     * has marked that page created.
     */
    private void requestThumbnail(int index) {
        nativeQuatenixOffice.createThumbnail(thumbnailDir.getAbsolutePath(), index,
                thumbnailPrefix, thumbnailWidth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = this.activity.getLayoutInflater();
            v = vi.inflate(R.layout.slide_navigation_grid, parent, false);
        }

        // A request is sent only while the drawer is open and only once per page: STATUS_REQUESTED
        // stops later getView calls from asking again until the status is reset to NONE.
        int thumbnailStatus = getThumbnailStatus(position);
        if (thumbnailStatus == STATUS_NONE && this.drawer.isDrawerOpen(listContainer)) {
           requestThumbnail(position);
           setThumbnailStatus(position, STATUS_REQUESTED);
        }
        // Draws what is ready now; a requested page shows no image until thumbnailCreated redraws
        // its row.
        updateView(position, v);

        if( currentIndex == position ) {
            v.setBackgroundColor(activity.getResources().getColor(R.color.slide_navi_selection));
        } else {
            v.setBackgroundColor(activity.getResources().getColor(R.color.editor_background));
        }
        
        return v;
    }
    
    /**
     * Resetting to NONE makes the next getView with the drawer open request a fresh thumbnail for
     * that page.
     */
    public void slideLayoutUpdated(int index) {
    	setThumbnailStatus(index, STATUS_NONE);
    }

    private void updateView(int position, View v) {

        // v is null when thumbnailCreated targets a row that is off screen; nothing is drawn then,
        // and getView shows the created image once the row appears.
        if (v != null) {
        	
            ImageView iv = (ImageView)v.findViewById(R.id.slide_thumbnail_image_view);
            Bitmap bm = null;
            // Only created pages are read from disk; for other states the null bitmap clears any
            // image left in a recycled row.
            if (getThumbnailStatus(position) == STATUS_CREATED) {
                bm = loadThumbnail(position);
            }
            
            iv.setImageBitmap(bm);

            TextView tv = (TextView)v.findViewById(R.id.slide_thumbnail_idx);
            // Labels are one-based, so position 0 shows 1.
            tv.setText(String.valueOf(position + 1));

            if( currentIndex == position ) {
                tv.setTextColor(activity.getResources().getColor(R.color.slide_navi_number));
            } else {
                tv.setTextColor(activity.getResources().getColor(R.color.slide_navi_text));
            }

            // bookmarkController is asked with the one-based page number; the icon is cleared only
            // when isBookmark is false and that page has no bookmark.
            if( !isBookmark && !bookmarkController.find(position + 1 ) ) {
                ((ImageView) v.findViewById(R.id.slideBookmark)).setBackgroundResource(0);
            }else{
                ((ImageView) v.findViewById(R.id.slideBookmark)).setBackgroundResource(R.drawable.boomark_small_on);
            }
        }

    }
    
    private int getThumbnailStatus(int index) {
        int retValue = thumbnailStatus.get(index, STATUS_NONE);
        return retValue;
    }
    
    private void setThumbnailStatus(int index, int status) {
    	thumbnailStatus.put(index, status);
    }
    
    private Bitmap loadThumbnail(int index) {
        Bitmap bm = null;
        // The name must match what the engine writes: prefix 34567 and index 4 give 34567_4.png. A
        // missing file leaves bm null, and the row shows no image.
        File file = new File(thumbnailDir, thumbnailPrefix + "_" + index + ".png");
        if (file != null && file.exists()) {
            bm = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bm;
    }
    
    /**
     * The highlight only changes on the next redraw, so callers such as onDrawerOpened follow this
     * with notifyDataSetChanged.
     */
    public void setPageIndex(int idx) {
        currentIndex = idx;
        ensureVisible(listView, idx);
    }
    
    private static void ensureVisible(ListView listView, int position) {
        
        if (listView == null)
            return;
        
        // Negative or too-large positions are ignored, and so is every position while the list is
        // empty.
        if (position < 0 || listView.getCount() <= position)
            return;
        
        listView.setSelection(position);
        listView.smoothScrollToPosition(position);
    }
    
    public void thumbnailCreated(int pageIdx) {
    	getThumbnailStatus(pageIdx);
    	setThumbnailStatus(pageIdx, STATUS_CREATED);
    	
    	// Children are counted from the first visible row, so page 7 with first visible 5 is child
    	// 2; a page that is off screen gives a null child.
    	int first = listView.getFirstVisiblePosition();
    	View v = listView.getChildAt(pageIdx - first);
    	updateView(pageIdx, v);
    }
    
    /**
     * The range runs from begin inclusive to end exclusive, so this resets just the one page.
     */
    public void thumbnailInvalidated(int pageIdx) {
    	thumbnailInvalidated(pageIdx, pageIdx + 1);
    }
    
    /**
     * Does not redraw; the caller must notify the list.
     */
    public void setPageCount(int pageCount) {
        size = pageCount;
    }

    /**
     * pageCount is the new total and idx the inserted page, which becomes selected. Every status
     * from idx to the end is reset because later pages move up by one: 5 pages with an insert at 2
     * give size 6 and reset 2 through 5.
     */
    public void pageInserted(int pageCount, int idx) {
        size = pageCount;
        thumbnailStatus.put(size -1, STATUS_NONE);
        thumbnailInvalidated(idx, size);
        currentIndex = idx;
        this.notifyDataSetChanged();
    }

    public void pageDeleted(int pageCount, int idx) {
        size = pageCount;
        // the page past the new end is gone (delete takes a key; removeAt would take an index)
        thumbnailStatus.delete(size);
        // Pages after idx move down by one, so their statuses are reset; currentIndex is left as
        // it was.
        thumbnailInvalidated(idx, size);
        this.notifyDataSetChanged();
    }

    /**
     * A negative end means up to size, and an empty or reversed range changes nothing. For
     * example, (3, -1) with size 6 resets 3, 4 and 5.
     */
    public void thumbnailInvalidated(int begin, int end) {
        int last = (end < 0)?size:end;
        if (begin < last) {
            for(int i = begin; i < last; i++) {
            	setThumbnailStatus(i, STATUS_NONE);
            }
        }
    }

    /**
     * Rows are not rearranged during the drag; only drop acts.
     */
    public void drag(int from, int to) {
    }

    /**
     * A drop onto its own position does nothing. Otherwise the dropped slide becomes selected, the
     * engine gets the move along with the thumbnail prefix and directory, and the document scrolls
     * to the new position.
     */
    public void drop(int from, int to) {
        NHNService.sendNClicks(268);
        Logger.d("nav dragged %d ==> %d", from, to);
        if (from != to) {
            currentIndex = to;
            nativeQuatenixOffice.moveSlidePage(from, to, thumbnailPrefix, thumbnailDir.getAbsolutePath());
            // getItemId returns the position, so id equals to.
            long id = this.getItemId(to);
            nativeQuatenixOffice.scrollToPage((int)id);
            this.notifyDataSetChanged();
        }
    }

    public void remove(int which) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if( nativeQuatenixOffice.isSlideShowMode() ) NHNService.sendNClicks(178);
        else if( currentIndex != position ) NHNService.sendNClicks(260);

        // A click on the row that is already selected toggles the context menu; a click on any
        // other row makes that row the selection.
        if( currentIndex == position ) {
            NHNService.sendNClicks(265);
            // getChildCount counts the rows laid out in the list, not pages; with one or no rows
            // the delete entry and its divider are hidden.
            if( parent.getChildCount() <= 1 ) {
                contents.findViewById(R.id.slide_navigation_line).setVisibility(View.GONE);
                contents.findViewById(R.id.slide_navigation_delete).setVisibility(View.GONE);
            } else {
                contents.findViewById(R.id.slide_navigation_line).setVisibility(View.VISIBLE);
                contents.findViewById(R.id.slide_navigation_delete).setVisibility(View.VISIBLE);
            }

            if ( !activity.isReadOnly() ) {
                prepareContextMenu();

                if (contextMenu.isShowing()) {
                    hideContextMenu();
                } else if (!nativeQuatenixOffice.isSlideShowMode()) {
                    Logger.d("show slide context menu");
                    // Placed to the right of the row (its width plus 20 px) and raised by the
                    // row's height so that it lines up with the row's top.
                    contextMenu.showAsDropDown(view, view.getMeasuredWidth() + 20, view.getMeasuredHeight() * -1);
                }
            }
        } else {
            currentIndex = position;
            // Colours the clicked row at once; notifyDataSetChanged then redraws every row with
            // the new currentIndex.
            view.setBackgroundColor(activity.getResources().getColor(R.color.word));
            this.notifyDataSetChanged();
            hideContextMenu();
            nativeQuatenixOffice.scrollToPage((int) id);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Any change of scroll state closes the popup, since it is anchored to a row that may
        // move.
        hideContextMenu();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        isScroll = firstVisibleItem > 0;
    }

    /**
     * Built on first use and then reused; the listeners read currentIndex when they are clicked,
     * not when they are built.
     */
    private void prepareContextMenu() {
        if( contextMenu == null ) {
            contextMenu = new PopupWindow(listView.getContext());
            contextMenu.setContentView(contents);
            contextMenu.setWindowLayoutMode(ListPopupWindow.WRAP_CONTENT, ListPopupWindow.WRAP_CONTENT);
            contextMenu.setBackgroundDrawable(listView.getContext().getResources().getDrawable(R.drawable.bg_transparent));
            contextMenu.setTouchable(true);
            // With a background drawable set, focusable plus outside-touchable lets a touch
            // outside the popup dismiss it.
            contextMenu.setFocusable(true);
            contextMenu.setOutsideTouchable(true);

            contents.findViewById(R.id.slide_navigation_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NHNService.sendNClicks(266);

                    if( !activity.isWritePasswordUnlocked() ) {
                        activity.showWritePasswordInput(false);
                    } else {
                        // Clones the selected slide into the position just after it; while the
                        // password is locked the popup stays open behind the prompt.
                        nativeQuatenixOffice.cloneSlidePage(currentIndex, currentIndex + 1);
                        hideContextMenu();
                    }
                }
            });

            contents.findViewById(R.id.slide_navigation_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NHNService.sendNClicks(267);
                    if( !activity.isWritePasswordUnlocked() ) {
                        activity.showWritePasswordInput(false);
                    } else {
                        nativeQuatenixOffice.deleteSlidePage(currentIndex);
                        hideContextMenu();
                    }
                }
            });
        }
    }

    /**
     * Can be called before the popup has been built.
     */
    private void hideContextMenu() {
        if( contextMenu != null && contextMenu.isShowing() ) {
            contextMenu.dismiss();
        }
    }

    public void resizeEditorAreaIfNeeded() {

		boolean porteit = (drawer.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        // The editor is shifted right only while the navigation drawer is open in landscape editing mode
        boolean fullMode = nativeQuatenixOffice.isSlideShowMode() ||
                (porteit || !this.drawer.isDrawerOpen(Gravity.LEFT));

		View csv = activity.findViewById(R.id.custom_view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)csv.getLayoutParams();
		int margin_right = params.rightMargin;
		int margin_top = params.topMargin;
		int margin_bottom = params.bottomMargin;

		// Full mode keeps the left margin at 0; otherwise the left margin becomes the measured
		// width of the drawer panel, so the editor sits beside it. The top, right and bottom
		// margins are kept.
		if( fullMode ) {
			params.setMargins(0, margin_top, margin_right, margin_bottom);
		} else {
			View v = this.drawer.findViewById(R.id.slide_navigation_main);
            int width = v.getMeasuredWidth();
			params.setMargins(width, margin_top, margin_right, margin_bottom);
		}
		csv.setLayoutParams(params);
    }
    
	@Override
	public void onDrawerSlide(View arg0, float arg1) {
	}

	@Override
	public void onDrawerOpened(View arg0) {
		
        if( nativeQuatenixOffice.isSlideShowMode() ) NHNService.sendNClicks(177);
        else NHNService.sendNClicks(259);

        // The list must be a DragSortListView, or this cast throws.
        DragSortListView dragSortListView = (DragSortListView)this.listView;
        int count = nativeQuatenixOffice.getPageCount();
        // If the engine's page count has changed since the last update, every status is reset so
        // each thumbnail is requested again.
        if (size != count) {
            setPageCount(count);
            thumbnailInvalidated(0, count);
        }
        int index = nativeQuatenixOffice.getSelectedSlideIndex();
        this.setPageIndex(index);
        this.notifyDataSetChanged();

        boolean fullMode = nativeQuatenixOffice.isSlideShowMode();
        // Dragging and adding are off in slide-show or read-only mode, and dragging also stays off
        // while the write password is locked, even if it was enabled just above.
        if( fullMode || activity.isReadOnly() ) {
            dragSortListView.setDragEnabled(false);
            activity.findViewById(R.id.slide_add_container).setVisibility(View.GONE);
        } else {
            dragSortListView.setDragEnabled(true);
            activity.findViewById(R.id.slide_add_container).setVisibility(View.VISIBLE);
        }

        if( !activity.isWritePasswordUnlocked() ) {
            dragSortListView.setDragEnabled(false);
        }

        CustomSurfaceView csv = (CustomSurfaceView)activity.findViewById(R.id.custom_view);
        csv.hideKeyboard();
        // Runs after the list is updated, so the margin follows the drawer's current state.
        resizeEditorAreaIfNeeded();
	}

	@Override
	public void onDrawerClosed(View arg0) {
		if( nativeQuatenixOffice.isSlideShowMode() ) NHNService.sendNClicks(179);
        else NHNService.sendNClicks(261);

        resizeEditorAreaIfNeeded();
	}

	@Override
	public void onDrawerStateChanged(int arg0) {
	}
}
