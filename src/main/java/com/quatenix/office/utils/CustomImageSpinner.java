/*
 * Shows, as an ImageView, the image of the chosen entry from a list of int value and drawable
 * pairs; a tap opens a modal popup listing every image. addItem fills the list, and
 * setCurrentSelected shows the matching image and records the value. Picking a row selects its
 * value, and when a listener is set, notifies it and dismisses the popup. A new
 * CustomListPopupWindow with an ImageViewAdapter over the live item list is built on each tap.
 */
package com.quatenix.office.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quatenix.office.R;

import java.util.ArrayList;
import java.util.List;

public class CustomImageSpinner extends ImageView implements View.OnClickListener {
	public interface SpinnerClickListener {
		void onSpnnerClicked(CustomImageSpinner spinner, int data);
	}

	private SpinnerClickListener listener;
	private CustomListPopupWindow popup;
	private List<Data> items;
	private int currentSelected;
	
	private static class Data {
		public Data(int data, int imgResId ) { this.data = data; this.imgResId = imgResId; }
		public int data;
		public int imgResId;
	}
	
	public CustomImageSpinner(Context context) {
		super(context);
		init();
	}

	public CustomImageSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomImageSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors call this, so items is never null and taps always reach onClick.
	 */
	private void init() {
		setOnClickListener(this);
		items = new ArrayList<Data>();
	}
	
	public void setListener( SpinnerClickListener listener ) {
		this.listener = listener;
	}

	public void addItem(int data, int imgResId) {
		items.add(new Data( data, imgResId));
	}

	/**
	 * The loop does not break, so with duplicate values the last match's image is shown. An
	 * unknown value clears the image, but it is still recorded.
	 */
	public void setCurrentSelected(int data) {
		boolean found = false;
		for( Data d : items ) {
			if(d.data == data) {
				setImageResource(d.imgResId);
				found = true;
			}
		}
		if(!found)
			setImageDrawable(null);
		currentSelected = data;
	}

	@Override
	public void onClick(View v) {
		// A tap while the popup is showing is ignored, so only one popup exists at a time.
		if (popup != null && popup.isShowing())
			return;

		popup = new CustomListPopupWindow(getContext());
		popup.setModal(true);
		popup.setAdapter(new ImageViewAdapter());
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes items directly, because adapter rows follow list order.
				int data = items.get(position).data;
				setCurrentSelected(data);
				// Dismissal happens only inside this check; with no listener, the popup stays open
				// after a pick.
				if(listener != null) {
					listener.onSpnnerClicked(CustomImageSpinner.this, data);
					if(popup != null)
						popup.dismiss();
				}
			}
		});
		popup.setAnchorView(v);
		popup.show();
	}

	class ImageViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ImageView imageView;
			if (view == null) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.line_style_item, viewGroup, false);
				imageView = (ImageView) view;
			} else
				imageView = (ImageView) view;
			imageView.setImageResource(items.get(position).imgResId);
			return imageView;
		}
	}
}
