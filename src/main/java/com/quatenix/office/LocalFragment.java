/*
 * Browses files on external storage through a LocalFileList and handles its events through four
 * listener fields. onViewCreated finds the list, attaches the listeners and then loads currentPath
 * into it. The path listener keeps currentPath in step with navigation, so a recreated view
 * reopens the last directory while the fragment instance survives. Selecting a file hands its full
 * path to the Application if that implements IFileViewer, and removal asks for confirmation before
 * deleting and reloading the directory.
 */
package com.quatenix.office;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatenix.filemanager.IFileViewer;
import com.quatenix.filemanager.LocalFileList;
import com.quatenix.filemanager.OnFileRemovedListener;
import com.quatenix.filemanager.OnFileSelectedListener;
import com.quatenix.filemanager.OnIconDisplayedListener;
import com.quatenix.filemanager.OnPathChangedListener;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.Util;

public class LocalFragment extends Fragment {

    /**
     * Static so a caller can get the title's string resource without an instance.
     */
    public static int getTitle() {
        return R.string.my_documents;
    }

    private LocalFileList fileList;

    /**
     * Starts at the external storage root and is changed only by _OnPathChanged.
     */
    private String currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_local, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the view from onCreateView here, so the lookup works once onCreateView
        // has finished.
        fileList = (LocalFileList) getView().findViewById(R.id.file_list);
        fileList.setOnPathChangedListener(_OnPathChanged);
        fileList.setOnFileSelected(_OnFileSelectedListener);
        fileList.setOnIconDisplayed(_OnIconDisplayedListener);
        fileList.setOnFileRemovedListener(_OnFileRemovedListener);
        // The listeners are attached first, so any callbacks during this initial load are already
        // handled.
        fileList.setPath(currentPath);
        fileList.setFocusable(true);
        fileList.setFocusableInTouchMode(true);
    }

    private OnPathChangedListener _OnPathChanged = new OnPathChangedListener() {
        @Override
        public void onChanged(String path) { currentPath = path; }
    };

    private OnFileSelectedListener _OnFileSelectedListener = new OnFileSelectedListener() {
        @Override
        public void onSelected(String path, String fileName) {
            Intent i = new Intent();
            i.putExtra("path", path);
            i.putExtra("filename", fileName);

            // For example, path "/sdcard/Docs" and fileName "a.txt" give "/sdcard/Docs/a.txt".
            String fullPath = path+"/"+fileName;
            Application app = getActivity().getApplication();

            // If the application does not implement IFileViewer, selecting a file has no visible
            // effect.
            if(app instanceof IFileViewer) {
                ((IFileViewer)app).display(getActivity(), fullPath);
            }
        }
    };

    private OnIconDisplayedListener _OnIconDisplayedListener = new OnIconDisplayedListener() {
        @Override
        public void setIconFromFilePath(ImageView v, String fileName) {
            v.setImageResource(Util.getIconFromFilePath(fileName));
        }
    };

    private OnFileRemovedListener _OnFileRemovedListener = new OnFileRemovedListener() {

        @Override
        public void onRemoved(final String path, final String removedPath) {
            final ConfirmPopupWindow2 confirm = new ConfirmPopupWindow2(getActivity());
            confirm.setTitle(R.string.delete);
            confirm.setMessage(R.string.string_popup_confirm);

            confirm.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The file is deleted first and the directory reloaded after, so the list no
                    // longer shows the removed entry; the dialog is closed only after both steps.
                    LocalFileList.removeFile(removedPath);
                    fileList.setPath(path);
                    confirm.dismiss();
                }
            });

            confirm.setCancelButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only closes the dialog and leaves the file and the list
                    // untouched.
                    confirm.dismiss();
                }
            });

            confirm.show();
        }
    };
}
