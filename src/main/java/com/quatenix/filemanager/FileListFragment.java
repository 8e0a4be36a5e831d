/*
 * Hosts a LocalFileList that starts at the SD path and shows the current path in a text view as it
 * changes. A picked file is handed to the Application when it implements IFileViewer. The options
 * menu jumps to the external storage root, moves up a level, and toggles a "usePartialLoading"
 * flag kept in the private "pref" SharedPreferences; here the flag is only stored.
 */
package com.quatenix.filemanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FileListFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.sd_file_list, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Listeners are set before setSDPath so that a path change it reports can reach the path
        // label.
        LocalFileList fileList = (LocalFileList) getView().findViewById(R.id.file_list);
        fileList.setOnPathChangedListener(_OnPathChanged);
        fileList.setOnFileSelected(_OnFileSelectedListener);
        fileList.setSDPath();
        fileList.setFocusable(true);
        fileList.setFocusableInTouchMode(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sd_file_list, menu);

        SharedPreferences settings = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // A missing preference counts as true; the menu check mark mirrors the stored value.
        boolean usePartialLoading = settings.getBoolean("usePartialLoading", true);
        MenuItem partialLoadingMenuItem = menu.findItem(R.id.menu_use_partial_loading);
        partialLoadingMenuItem.setChecked(usePartialLoading);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        LocalFileList fileList = (LocalFileList) getView().findViewById(R.id.file_list);

        if (item.getItemId() == R.id.menu_move_to_sd_root) {
            fileList.setPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else if (item.getItemId() == R.id.menu_move_to_parent) {
            if (fileList.canMoveUp())
                fileList.moveUp();
        } else if (item.getItemId() == R.id.menu_use_partial_loading) {
            // The new state is the opposite of the current check mark and is committed
            // synchronously before the mark is updated.
            boolean newStatus = !item.isChecked();


            SharedPreferences settings = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("usePartialLoading", newStatus);
            editor.commit();
            item.setChecked(newStatus);

        } else {
            // Unhandled items return false so the activity or other fragments can handle them.
            return false;
        }

        return true;
    }

    private OnPathChangedListener _OnPathChanged = new OnPathChangedListener() {
        public void onChanged(String path) {
            TextView pathTextView = (TextView) getView()
                    .findViewById(R.id.MinaTextView);
            pathTextView.setText(path);
        }
    };

    private OnFileSelectedListener _OnFileSelectedListener = new OnFileSelectedListener() {
        public void onSelected(String path, String fileName) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("path", path);
            returnIntent.putExtra("filename", fileName);

            // The viewer receives the directory and the file name joined with a slash.
            String selectedPath = path + "/" + fileName;

            Application app = getActivity().getApplication();
            if(app instanceof IFileViewer) {
                IFileViewer fileViewer  = (IFileViewer)app;
                fileViewer.display(getActivity(), selectedPath);
            }
        }
    };
}
