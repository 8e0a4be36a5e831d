/*
 * Backs a list view of recent files, with one row per History and an optional trailing "new
 * document" row. Data arrives through setData, usually from the callback of an
 * AsyncHistoryLoadTask. A row's delete button carries its position as a tag, and clicking it
 * starts a new AsyncHistoryLoadTask that deletes that entry and reloads the list, with the
 * adapter's callback receiving the result.
 */
package com.quatenix.office.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatenix.filemanager.utils.FmUtil;
import com.quatenix.office.R;
import com.quatenix.office.nhn.INClicks;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.utils.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseAdapter implements View.OnClickListener {

	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_NEW_DOC = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions past the last history entry can only be the new-doc row, since getCount adds
		// at most one extra row.
		return position < histories.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_NEW_DOC;
	}

	private List<History> histories = new ArrayList<>();

	private LayoutInflater inflater;
	private Activity activity;
	private AsyncHistoryLoadTask.LoadCallback callback;
	private DateFormat formatter;
	private boolean showNewDoc;

	public HistoryAdapter(Activity activity, AsyncHistoryLoadTask.LoadCallback callback, boolean showNewDoc) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.callback = callback;
		this.showNewDoc = showNewDoc;
		formatter = FmUtil.getDefaultDateTimeFormatter();
	}

	@Override
	public int getCount() {
		int size = 0;
		int histSize = histories.size();
		// An empty history gives zero rows, hiding the new-doc row too; with 3 entries and
		// showNewDoc set, the count is 4 and position 3 is the new-doc row.
		if (histSize != 0) {
			if (showNewDoc) {
				size += 1;
			}
			size += histSize;
		}
		return size;
	}

	@Override
	public Object getItem(int index) {
		// The new-doc row has no History behind it, so its item is null.
		if (index >= histories.size()) {
			return null;
		}
		
		return histories.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position < histories.size()) {
			History recentFile = (History) getItem(position);
			view = getItemView(recentFile, position, convertView, parent);
		} else {
			view = getNewDocView(position, convertView, parent);
		}
		return view;
	}

	private View getItemView(History recentFile, int position, View convertView, ViewGroup parent) {
		View layout;

			if (convertView == null) {
				layout = inflater.inflate(R.layout.recent_file_item, parent, false);
			} else {
				layout = convertView;
			}

			ImageView icon = (ImageView) layout.findViewById(R.id.icon);
			TextView filename = (TextView) layout.findViewById(R.id.file_name);
			TextView datetime = (TextView) layout.findViewById(R.id.datetime);
			ImageView deleteButton = (ImageView) layout.findViewById(R.id.delete_button);
			// The tag is refreshed on every bind because recycled views would otherwise keep a
			// stale position that onClick reads.
			deleteButton.setTag(position);
			deleteButton.setOnClickListener(this);

			filename.setText(recentFile.getFileName());
			Date date;
			long time = recentFile.getDateTime();
			// A timestamp below 10000 ms counts as unset and is shown as the current time.
			if (time < 10000) {
				date = new Date();
			} else {
				date = new Date(recentFile.getDateTime());
			}
			datetime.setText(formatter.format(date));

			int imageId;
			if (recentFile.getUri().startsWith("nform://")) {
				imageId = Util.getIconFromFilePath(recentFile.getLocalUri());
			} else {
				imageId = Util.getIconFromFilePath(recentFile.getUri());
			}
			icon.setImageResource(imageId);

		return layout;
	}

	private View getNewDocView(int position, View convertView, ViewGroup parent) {
		return convertView == null ? inflater.inflate(R.layout.recent_file_new_doc, parent, false) : convertView;
	}

	/**
	 * The list is copied into the adapter's own list, so later changes to the caller's list do not
	 * reach the adapter.
	 */
	public void setData(List<History> histories) {
		this.histories.clear();
		this.histories.addAll(histories);
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Integer position = (Integer) v.getTag();
		if (position != null) {
			NHNService.sendNClicks(INClicks.A_8);
			// The position indexes the list as it was when the row was bound, so the click relies
			// on no setData having changed it since.
			History delItem = histories.get(position);
			new AsyncHistoryLoadTask(activity, callback).execute(delItem);		
		}
		
	}
}
