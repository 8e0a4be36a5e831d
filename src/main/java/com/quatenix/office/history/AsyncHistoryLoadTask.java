/*
 * Loads the recent-document history off the UI thread and hands the resulting list to a callback
 * on the UI thread. When a single History is passed to execute, it is deleted first, so the reload
 * already excludes it. Each loaded entry is kept only if its URI starts with "ndrive" or "nform"
 * or its local file still exists; any other entry is deleted from storage.
 */
package com.quatenix.office.history;

import android.app.Activity;

import com.quatenix.office.Logger;
import android.os.AsyncTask;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.utils.ConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsyncHistoryLoadTask extends AsyncTask {

	public interface LoadCallback {
		public void loadFinished(List<History> histories);
	}

	private Activity activity;
	private LoadCallback callback;
	
	public AsyncHistoryLoadTask(Activity activity, LoadCallback callback) {
		super();
		this.activity = activity;		
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		List<History> loadedHistories;
		
		HistoryManager historyManager = new HistoryManager(activity);
		// Only exactly one parameter triggers a delete; calling execute with no arguments just
		// reloads.
		if (params != null && params.length == 1) {
			History history = (History)params[0];
			historyManager.deleteHistory(history);			
		}
		
		loadedHistories = historyManager.getHistories(40);
		
		List<History> histories = new ArrayList<History>();
		for (History history : loadedHistories) {
			boolean ndriveFile;
			// These URI prefixes skip the local file check, so such entries are never removed
			// here.
			if (history.getUri().startsWith("ndrive")) {
				ndriveFile = true;
			} else if (history.getUri().startsWith("nform")) {
				ndriveFile = true;
			} else {				
				File file = new File(history.getLocalFilePath());
				ndriveFile = file.exists();
			}

			// A missing local file removes the entry permanently, not just from this list.
			if (!ndriveFile) {
				historyManager.deleteHistory(history);
			} else {
				boolean synapall = ConfigUtil.isQuatenixAll();
				// In the QuatenixAll build these entries stay stored but are not listed.
				if (synapall && history.isNdrive()) {
					// ndrive entries are left out of the list in the QuatenixAll build
				} else {
					histories.add(history);
				}
			}
		}
		Logger.d("history size : %d", histories.size());

		return histories;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		List<History> histories = (List<History>)result;
		
		// With no callback the loaded list is discarded.
		if (callback != null) {
			callback.loadFinished(histories);
		}
	}
}
