/*
 * Shows a menu resource as a list of icons and titles in a PopupWindow under an anchor view. The
 * window is built lazily on the first show(): the menu resource is inflated into a menu builder
 * created by reflection, and a list adapter presents that menu's visible items. Each show() lets
 * the listener prepare the menu, rebuilds the visible-item list, and measures the rows to size the
 * popup. It then posts the placement so the anchor's screen position is read after layout. A click
 * on an enabled row reports its item id to the listener and dismisses the window.
 */
package com.quatenix.office.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatenix.office.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class CustomPopupMenu implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {
	static final int ITEM_LAYOUT = R.layout.popup_menu_item;
	private static final int[] STATE_ENABLED = { android.R.attr.state_enabled };
	private static final int[] STATE_DISABLED = { -android.R.attr.state_enabled };
	/**
	 * Each row is {menu item id, enabled icon, disabled icon}; setMenuImage finds a row by item id
	 * and getMenuIcon turns it into a state-list drawable, and the last three new-document rows
	 * repeat one drawable so those icons look the same when disabled.
	 */
	private static final int[][] MENU_ICON_TABLE = {
			{ R.id.menu_insert_textbox, R.drawable.f_menu_textbox, R.drawable.f_menu_textbox_off },
			{ R.id.menu_insert_image, R.drawable.f_menu_image, R.drawable.f_menu_image_off },
			{ R.id.menu_insert_camera, R.drawable.f_menu_camera, R.drawable.f_menu_camera_off },
			{ R.id.menu_insert_shape, R.drawable.f_menu_figure, R.drawable.f_menu_figure_off },
			{ R.id.menu_insert_memo, R.drawable.f_menu_memo, R.drawable.f_menu_memo_off },
			{ R.id.menu_insert_slide, R.drawable.f_menu_newslide, R.drawable.f_menu_newslide_off },
			{ R.id.menu_filter, R.drawable.f_menu_filter, R.drawable.f_menu_filter_off },
			{ R.id.menu_replace, R.drawable.f_menu_find, R.drawable.f_menu_find_off },
			{ R.id.menu_saveas, R.drawable.f_menu_saveas, R.drawable.f_menu_saveas_off },
			{ R.id.menu_sendto, R.drawable.f_menu_send, R.drawable.f_menu_send_off },
			{ R.id.menu_thumbnail, R.drawable.f_menu_thumbnail, R.drawable.f_menu_thumbnail_off },
			{ R.id.menu_view_auto_save, R.drawable.f_menu_tempview, R.drawable.f_menu_tempview_off },
			{ R.id.menu_set_pw, R.drawable.f_menu_lock, R.drawable.f_menu_lock_off },
			{ R.id.menu_slide_view_note, R.drawable.f_menu_slidenote, R.drawable.f_menu_slidenote_off },
			{ R.id.menu_bookmark, R.drawable.f_menu_bookmark, R.drawable.f_menu_bookmark_off },
			{ R.id.menu_document_info, R.drawable.f_menu_docinfo, R.drawable.f_menu_docinfo_off },
			{ R.id.menu_program_info, R.drawable.f_menu_pginfo, R.drawable.f_menu_pginfo_off },
			{ R.id.menu_customercenter, R.drawable.f_menu_customercenter, R.drawable.f_menu_customercenter_off },
			{ R.id.menu_item_share_view, R.drawable.f_menu_presentation, R.drawable.f_menu_presentation_off },
			{ R.id.menu_share_url, R.drawable.f_menu_url, R.drawable.f_menu_url_off },
			{ R.id.menu_paste2, R.drawable.f_menu_paste, R.drawable.f_menu_paste_off },
			{ R.id.menu_slide_delete_current_page, R.drawable.f_menu_slidedel, R.drawable.f_menu_slidedel_off },
			{ R.id.menu_cell_unhide, R.drawable.f_menu_hidecell, R.drawable.f_menu_hidecell_off },
			{ R.id.menu_new_word, R.drawable.img_word, R.drawable.img_word },
			{ R.id.menu_new_slide, R.drawable.img_slide, R.drawable.img_slide },
			{ R.id.menu_new_cell, R.drawable.img_cell, R.drawable.img_cell },
            { R.id.action_edit_item, R.drawable.f_menu_edit, R.drawable.f_menu_edit_off },
            { R.id.action_resultview, R.drawable.f_menu_formresult, R.drawable.f_menu_formresult_off },

    };
	/**
	 * Keyed by MENU_ICON_TABLE row index, filled on first use, so every row showing the same item
	 * reuses one drawable for the life of this popup.
	 */
	private HashMap<Integer, Drawable> menuIconMap = new HashMap<Integer, Drawable>();
	
	private int style;
	private int menuRes;
	private Activity activity;
	private PopupWindow mListPopupWindow;
	private Menu menu;
	private int backgroundRes;
	private int verticalOffset;
	private int horizontalOffset;
	private LayoutInflater mInflater;
	private MenuAdapter adapter;
	private ActionItemListener listener;
	/**
	 * Created once on the first measure and only passed as the parent to getView, so the row
	 * layout can resolve its layout params without being attached.
	 */
	private ViewGroup measureParent;
	private View anchorView;

	private int popupMaxWidth;
	private int popupMinWidth;
	
	public void setListener(ActionItemListener listener) {
		this.listener = listener;
	}

	public void setBackgroundRes(int backgroundRes) {
		this.backgroundRes = backgroundRes;
	}

	public void setVerticalOffset(int verticalOffset) {
		this.verticalOffset = verticalOffset;
	}
	
	public void setHorizontalOffset(int horizontalOffset) {
		this.horizontalOffset = horizontalOffset;
	}

	/**
	 * constructor
	 * @param menuRes menu resource
	 */
	public CustomPopupMenu(Context context, View anchorView, int style, int menuRes) {
		activity = Util.getActivity(context);
		this.style = style;
		this.menuRes = menuRes;
		backgroundRes = 0;
		verticalOffset = 0;
		horizontalOffset = 0;

		menu = newMenuInstance(activity);
		mInflater = LayoutInflater.from(activity);
		adapter = new MenuAdapter();
		
		this.anchorView = anchorView;
		
		Resources res = activity.getResources();
		DisplayMetrics m = res.getDisplayMetrics();
		int width = Math.min(m.widthPixels, m.heightPixels);
		// The larger of half the screen's shorter side and the dialog-width dimension; for example
		// a 1080 x 1920 screen gives 540, and if the dimension resolves to 600 px the maximum is
		// 600.
		popupMaxWidth = Math.max(width/2, res.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
		// Raw pixels, not scaled by density, and capped at the maximum so the clamp in show()
		// never sees min greater than max.
		popupMinWidth = Math.min(200, popupMaxWidth);
	}

	// The menu builder is hidden framework API, so it is created by reflection
	private Menu newMenuInstance(Context context) {
		// If reflection fails, the stack trace is printed and the menu of a platform PopupMenu is used instead.
		Menu menu = null;
		
		try {
			Class<?> menuBuilderClass = Class.forName("com.android.internal.view.menu.MenuBuilder");
			Constructor<?> constructor = menuBuilderClass.getDeclaredConstructor(Context.class);
			
			menu = (Menu) constructor.newInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
			// The throwaway View only satisfies the PopupMenu constructor; that popup is never
			// shown and only its Menu is kept.
			menu = new PopupMenu(context, new View(context)).getMenu();
		}
		
		return menu;
	}

	/**
	 * is showing menu
	 */
	public boolean isShowing() {
		// Null until the first show(), so a menu never shown reports false.
		return mListPopupWindow != null && mListPopupWindow.isShowing();
	}

	/**
	 * show menu
	 */
	public void show() {
		// A repeated show() while visible does nothing, so the listener is not prepared twice.
		if (!isShowing()) {
			// Must run before onPreparePopupMenu, because the first call is what inflates menuRes
			// into the menu; the listener would otherwise see an empty menu on the first show.
			final PopupWindow listPopup = getListPopupWindow();
			
			if (listener != null) {
				listener.onPreparePopupMenu(menu);
			}
			
			// Rebuilt after the listener runs so visibility changes made there decide which rows
			// are listed.
			adapter.updateData();
			try {
				// Clamps the widest row into [popupMinWidth, popupMaxWidth]: a 150 px row gives
				// 200, a 900 px row with a 600 max gives 600, and an empty menu measures 0 and
				// gets the minimum.
				final int currWidth = Math.max(popupMinWidth, Math.min(measureContentWidth(adapter), popupMaxWidth));
				
				listPopup.setWidth(currWidth);
				
				listPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				
				// Posted to the anchor's queue so getLocationOnScreen and getHeight read the
				// anchor after it has been laid out.
				anchorView.post(new Runnable() {
					public void run() {
						try {
							int screenMaxY = activity.getResources().getDisplayMetrics().heightPixels;
							int[] posArray = new int[2];
							anchorView.getLocationOnScreen(posArray);
							
							int anchotLeft = posArray[0];
							int anchotTop = posArray[1];
							int anchhrBottom = anchotTop + anchorView.getHeight();
							int xOffset = 0; int yOffset = 0;
							
							float density = activity.getResources().getDisplayMetrics().density;
							
							// True when the anchor's bottom lies within one anchor height of the
							// bottom of the screen; the popup then opens above the anchor instead
							// of below it.
							if (anchhrBottom > screenMaxY - anchorView.getMeasuredHeight()) {
								// The popup height used for the upward shift is a fixed 298 dp,
								// not the measured content; at density 2 that is 596 px.
								int contentsHeight = (int)(298.0 * density);
								
								Point size = Util.getRealScreenSize(activity);
								
								// Keeps the right edge 8 dp inside the screen: with screen width
								// 1080, popup 600, anchor left 700 and density 2, xOffset is
								// 1080-600-16-700 = -236, so the popup spans 464 to 1064.
								if (size.x < currWidth + anchotLeft) {
									xOffset = (int)(size.x - currWidth - 8 * density) - anchotLeft;
								} else {
									xOffset = (int)(8 * density);
								}
								// showAsDropDown measures from the anchor's bottom, so the shift
								// is up by the popup height, the anchor height and 1 dp more.
								yOffset = -contentsHeight - anchorView.getHeight() - (int)(1 * density);
							} else {
								// Below the anchor the popup is nudged 8 dp to the left with no
								// vertical shift.
								xOffset = -(int)(8 * density);
								yOffset = 0;
							}
							
							listPopup.showAsDropDown(anchorView, xOffset, yOffset);
						} catch(Exception e) {
							// Any failure during placement is rethrown unchecked from inside the
							// posted task rather than leaving the popup silently unshown.
							throw new RuntimeException(e);
						}
					}
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * get list popup window
	 */
	private PopupWindow getListPopupWindow() {
		// The window, its list and its background are set up once per instance, so a
		// setBackgroundRes call made after the first show() has no effect.
		if (mListPopupWindow != null) {
			return mListPopupWindow;
		} else {
			MenuInflater inflater = new MenuInflater(activity);
			inflater.inflate(menuRes, menu);

			LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View menuView = layoutInflater.inflate(R.layout.popup_menu_list, null);
			
			ListView listView = (ListView)menuView.findViewById(R.id.popup_menu_list);
			listView.setAdapter(adapter);
			listView.setDivider(null);
			listView.setOnItemClickListener(this);
			
			// The last argument makes the window focusable, which is needed for the key listener
			// below to receive Back and Menu.
			mListPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			
			mListPopupWindow.setFocusable(true);
			mListPopupWindow.setTouchable(true);
			mListPopupWindow.setOutsideTouchable(true);
			
			// The content view must be focusable in touch mode to get key events; Back and Menu
			// are consumed on both down and up, and the window is dismissed only on up.
			mListPopupWindow.getContentView().setFocusableInTouchMode(true);
			mListPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					
					if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							mListPopupWindow.dismiss();
						}
						result = true;
					}
					
		            return result;
				}
			});
			
			// Zero means no background was set, so the PopupWindow keeps its default background.
			if (backgroundRes != 0) {
                Drawable bg = activity.getResources().getDrawable(backgroundRes);
                mListPopupWindow.setBackgroundDrawable(bg);
			}
			
			return mListPopupWindow;
		}
	}

	/**
	 * show menu at the given anchor
	 */
	public void show(View anchorView) {
		if (!isShowing()) {
			// The anchor is replaced only when the menu is hidden; while the menu is showing the
			// call is ignored and the old anchor stays.
			this.anchorView = anchorView;
			show();
		}
	}

	/**
	 * hide menu
	 */
	public void hide() {
		if (isShowing()) {
			mListPopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * clicked handling
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks on disabled rows are ignored and leave the popup open.
		if (adapter.getItem(position).isEnabled()) {
			if (listener != null) {
				MenuItem item = adapter.getItem(position);
				listener.onItemClicked(item.getItemId(), item);
			}
			mListPopupWindow.dismiss();
		}
	}
	
	/**
	 * 아답터의 width 얻기
	 */
	private int measureContentWidth(ListAdapter adapter) {
		// Inflates and measures every row with unspecified specs and keeps the widest, reusing one
		// row view per view type as ListView would.
		int maxWidth = 0;
	    View itemView = null;
	    int itemType = 0;

		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	    int count = adapter.getCount();
		
	    for (int i = 0; i < count; i++) {
	        final int positionType = adapter.getItemViewType(i);
	        // A change of view type drops the reused row so getView inflates a new one;
	        // BaseAdapter's default single type means one view is reused for all rows.
	        if (positionType != itemType) {
	            itemType = positionType;
	            itemView = null;
	        }
	
	        if (measureParent == null) {
	        	measureParent = new FrameLayout(activity);
	        }
	
	        itemView = adapter.getView(i, itemView, measureParent);
	        itemView.measure(widthMeasureSpec, heightMeasureSpec);
	
	        maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
	    }
	
	    return maxWidth;
	}
	
	/**
	 * Adapter for popup menu items
	 */
	 private class MenuAdapter extends BaseAdapter {
		 /**
		  * Snapshot taken by updateData; list positions index into this list, not into the menu.
		  */
		 private List<MenuItem> visibleMenuItems = new ArrayList<MenuItem>();

		 @Override
		 public int getCount()
		 {
		 	return visibleMenuItems.size();
		 }

		 @Override
		 public MenuItem getItem(int i)
		 {
		 	return visibleMenuItems.get(i);
		 }

		 @Override
		 public long getItemId(int i)
		 {
		 	return getItem(i).getItemId();
		 }

		 @Override
		 public View getView(int i, View convertView, ViewGroup viewGroup)
		 {
			 View view = convertView;
             // A recycled row is fully rewritten below (title, enabled state, color and icon), so
             // nothing carries over from the row it last showed.
             if (view == null)
             {
            	 view = mInflater.inflate(ITEM_LAYOUT, viewGroup, false);
             }

            final MenuItem item = getItem(i);

            try
            {
				TextView itemTitleText = (TextView)view.findViewById(R.id.title);
	            itemTitleText.setText(item.getTitle());
	            itemTitleText.setEnabled(item.isEnabled());
	            itemTitleText.setTextColor(Color.parseColor(item.isEnabled() ? "#555555" : "#cccccc"));

	            // Sets the table icon, or clears the icon when the id has no row; the branch below
	            // may then replace it with a check-state image.
	            setMenuImage(item.getItemId(), view, item.isEnabled());
	            
	            // For items that have their own icon, this replaces the table icon with a checked
	            // or unchecked mark, always drawn enabled.
	            if (ConfigUtil.isQuatenixAll() && item.getIcon() != null) {
	            	ImageView imgView = (ImageView) view.findViewById(R.id.icon);
	            	imgView.setVisibility(View.VISIBLE);
		            if(item.isChecked()){
		            	imgView.setImageResource(R.drawable.icon_c_on);
		            }else{
		            	imgView.setImageResource(R.drawable.icon_c);
		            }
		            imgView.setEnabled(true);
	            }
	            
            } catch (Exception e) {
            	throw new RuntimeException(e);
            }
            
            return view;
		 }
		
		/**
		 * rowIndex is a MENU_ICON_TABLE row index, not a resource id.
		 */
		private Drawable getMenuIcon(final int rowIndex, View view) {
			if (!menuIconMap.containsKey(rowIndex)) {
				StateListDrawable stateDrawables = new StateListDrawable();

	            // Enabled is added first; a StateListDrawable uses the first state that matches,
	            // so the order decides which image shows.
	            stateDrawables.addState(STATE_ENABLED, view.getContext().getResources().getDrawable(MENU_ICON_TABLE[rowIndex][1]));
	            stateDrawables.addState(STATE_DISABLED, view.getContext().getResources().getDrawable(MENU_ICON_TABLE[rowIndex][2]));
	            menuIconMap.put(rowIndex, stateDrawables);
	        }

	        return menuIconMap.get(rowIndex);
	    }

	    private void setMenuImage(int itemId, View view, boolean enabled) {
	        // Linear scan, so the first row with a matching id wins.
	        for (int i=0; i<MENU_ICON_TABLE.length; i++) {
	            if (MENU_ICON_TABLE[i][0] == itemId) {
	            	ImageView imgView = (ImageView)view.findViewById(R.id.icon);
	                Drawable dr = getMenuIcon(i, view);
	                imgView.setVisibility(View.VISIBLE);
	                imgView.setImageDrawable(dr);
	                imgView.setEnabled(enabled);
	                return;
	            }
	        }
	        // Ids with no row leave the image view visible but empty.
	        ImageView imgView = (ImageView)view.findViewById(R.id.icon);
	        imgView.setVisibility(View.VISIBLE);
	        imgView.setImageDrawable(null);
	    }
		    
		 public MenuAdapter() {}
		 
		 
		 /**
		  * Fully rebuild our menu.
		  */
		 public void updateData()
		 {
			 // Cleared first so items hidden since the last show() drop out of the list.
			 visibleMenuItems.clear();
			 final int menuSize = menu.size();
			 
			 for (int i = 0; i < menuSize; ++i)
			 {
				 final MenuItem item = menu.getItem(i);
				 if (item.isVisible())
				 {
					 visibleMenuItems.add(item);
				 }
			 }
			      
			 notifyDataSetChanged();
		 }
	 }
}
