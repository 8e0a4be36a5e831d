/*
 * Shows the cloud file list in a page and opens the file the user picks. The list is set up with
 * the screen width, this fragment, full visibility and no filter, and it loads only while the page
 * is visible to the user. A pick hands the file id and parent folder id to a GcsApi object, which
 * is created by reflection in onActivityCreated. Share and login results arrive through
 * onActivityResult: a share URL updates the list, a successful login sets the list up again and
 * reloads it, and a canceled login empties it.
 */
package com.quatenix.office.gcs.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenix.office.BuildConfig;
import com.quatenix.office.R;
import com.quatenix.office.gcs.GcsApi;

public class CloudFragment extends Fragment {

	/**
	 * Matched in onActivityResult for the login result; CloudSaveActivity uses the same value 1012
	 * for its own login request.
	 */
	private static final int REQUEST_LOGIN = 1012;

	private GcsApi gcsApi;

	/**
	 * Returns a string resource id, not text, so callers must resolve it.
	 */
	public static int getTitle() {
		return R.string.cloud;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.fragment_cloud, container, false);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		CloudFileList fileList = getView().findViewById(R.id.cloud_file_list);
		fileList.setFocusable(true);
		fileList.setFocusableInTouchMode(true);
		fileList.setOnFileSelected(_OnFileSelectedListener);

		// The cast requires the host context to be an Activity; widthPixels is the current default
		// display width.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

		fileList.setScreenWidth(dm.widthPixels);
		fileList.setFragment(this);
		fileList.setVisibility(CloudFileList.VISIBLE);
		fileList.filterBy(CloudFileList.FILTER.NONE);

		// A page built while hidden skips the load here and loads later through setUserVisibleHint
		// and refresh once it is shown.
		if (getUserVisibleHint()) {
			fileList.updateFileList();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// GCS_API_IMPL is used as a Class and instantiated through its no-argument
			// constructor; on any exception only the stack trace is printed and gcsApi keeps its
			// null value.
			gcsApi = (GcsApi) BuildConfig.GCS_API_IMPL.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private final int REQUEST_SHARE_URL = 1011;
	/**
	 * Sends the item's fileId under "resourceno" and the folder under "parentId", the same keys
	 * CloudSaveActivity puts in its result bundle.
	 */
	private CloudFileList.OnCloudFileItemSelectedListener _OnFileSelectedListener = new CloudFileList.OnCloudFileItemSelectedListener() {
		@Override
		public void onSelected(CloudFileList.FileItem item, String parentID) {
			Bundle bundle = new Bundle();
			bundle.putString("resourceno", item.fileId);
			bundle.putString("parentId", parentID);
			gcsApi.openCloudFile(getActivity(), bundle);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SHARE_URL) {
			View root = getView();
			CloudFileList fileList = root.findViewById(R.id.cloud_file_list);
			String shareUrl = data.getStringExtra("shareUrl");
			fileList.updateShareUrl(shareUrl);
		} else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN) {
			View view = getView();
			CloudFileList fileList = view.findViewById(R.id.cloud_file_list);

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

			fileList.setScreenWidth(dm.widthPixels);
			fileList.setFragment(this);
			fileList.setVisibility(CloudFileList.VISIBLE);
			fileList.filterBy(CloudFileList.FILTER.NONE);
			fileList.updateFileList();

			getActivity().invalidateOptionsMenu();

		} else if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_CANCELED) {
			loginCanceled = true;
			View view = getView();
			CloudFileList fileList = view.findViewById(R.id.cloud_file_list);
			fileList.clearFileList();

		}
		else {
			// Any other request or result code is passed to the base class unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private boolean loginCanceled = false;

	/**
	 * Refreshes the options menu when the fragment becomes visible,
	 * and the file list when it was not visible before.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Read before the super call so that prev holds the old hint; with prev false and a new
		// value of true, refresh runs, while true followed by true does not.
		boolean prev = super.getUserVisibleHint();
		super.setUserVisibleHint(isVisibleToUser);
		// The pager may make a page visible before the page is attached; then there is no menu
		// yet, and onViewCreated loads the list.
		if (isVisibleToUser && getActivity() != null) {
			getActivity().invalidateOptionsMenu();
			if (prev != isVisibleToUser)
				refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Does nothing before the view exists or after it is gone, and nothing while the page is
	 * hidden, so it is harmless to call at any time.
	 */
	public void refresh() {
		View view = getView();
		if (view == null)
			return;

		if (!getUserVisibleHint())
			return;

		CloudFileList fileList = view.findViewById(R.id.cloud_file_list);
		fileList.updateFileList();
	}

	public void setLoginCanceled(boolean canceled) {
		loginCanceled = canceled;
	}
}
