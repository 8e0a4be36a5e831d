package com.quatenix.office.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Button that shows the selected text item, such as a font name or size. A tap opens a popup
 * listing every item; a pick shows it and tells the listener.
 */
public class CustomSpinner extends Button implements View.OnClickListener {
	public interface SpinnerClickListener {
		void onSpnnerClicked(CustomSpinner spinner, String clickedItem);
	}

	private SpinnerClickListener listener;
	private CustomListPopupWindow popup;
	private List<String> items;

	public CustomSpinner(Context context) {
		super(context);
		init();
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(this);
		items = new ArrayList<String>();
	}

	public void setListener(SpinnerClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces every item with the given list.
	 */
	public void setItems(ArrayList<String> newItems) {
		items.clear();
		addAllItems(newItems);
	}

	public void addAllItems(List<String> newItems) {
		for (String item : newItems) {
			addItem(item);
		}
	}

	/**
	 * An item already in the list is not added again, so callers may add the current value on
	 * every update.
	 */
	public void addItem(String item) {
		if (item != null && !items.contains(item)) {
			items.add(item);
		}
	}

	/**
	 * The text is shown even when it is not one of the items.
	 */
	public void setCurrentSelected(String item) {
		setText((item == null) ? "" : item);
	}

	@Override
	public void onClick(View v) {
		// Ignores taps while the popup is open, so a second popup is never stacked on the first.
		if (popup != null && popup.isShowing())
			return;

		// A new popup is built on each open, so it always reflects the current items.
		popup = new CustomListPopupWindow(getContext());
		popup.setModal(true);
		popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = items.get(position);
				setCurrentSelected(item);
				if (listener != null) {
					listener.onSpnnerClicked(CustomSpinner.this, item);
				}
				if (popup != null)
					popup.dismiss();
			}
		});
		popup.setAnchorView(v);
		popup.show();
	}
}
