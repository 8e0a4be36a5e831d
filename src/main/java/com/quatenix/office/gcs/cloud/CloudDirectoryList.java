/*
 * Shows one level of cloud storage folders as a ListView and tracks the current location and the
 * chosen folder. The host passes server items to setItem, which keeps only folders and rebuilds
 * the adapter, then calls setPath to record the path. Tapping a row pushes the current folder id
 * onto a stack and reports the child's id and path through the file-selected listener. moveUp pops
 * that stack and reports the parent the same way, so the host reloads by id. Tapping a row's
 * selector icon changes the chosen folder without navigating, and each such change goes to the
 * path-changed listener.
 */
package com.quatenix.office.gcs.cloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.filemanager.OnFileSelectedListener;
import com.quatenix.filemanager.OnPathChangedListener;
import com.quatenix.filemanager.utils.FmUtil;
import com.quatenix.office.R;
import com.quatenix.office.gcs.server.StorageItem;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class CloudDirectoryList extends ListView {
    private Context _Context = null;
    private DateFormat datetimeFormatter;
    /**
     * Backing list for the adapter, rebuilt as _FolderList followed by _FileList, so folders come
     * first.
     */
    private ArrayList<FileItem> _List = new ArrayList<FileItem>();
    private ArrayList<FileItem> _FolderList = new ArrayList<FileItem>();
    private ArrayList<FileItem> _FileList = new ArrayList<FileItem>();

    private CustomAdapter _Adapter = null;
    private String _Path = "/";
    /**
     * Server id of the folder being shown; "0" is the id the host loads first, at path "/".
     */
    private String _fileId = "0";
    /**
     * Ids of the folders above the current one, innermost on top. An id is pushed on each row tap
     * and popped by moveUp, so an empty stack means there is no level to go back to.
     */
    private Stack<String> _ParentId = new Stack<String>();
    /**
     * Folder the host returns on confirm. It equals the current folder until a row's selector icon
     * picks a child, and setPath resets it.
     */
    private String selectedPath = "/";
    private String selectedFileId = "0";


    private OnPathChangedListener _OnPathChangedListener = null;
    private OnFileSelectedListener _OnFileSelectedListener = null;

    private OnItemClickListener _OnItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            String fileName = getItemAtPosition(position).toString();
            if (fileName.matches("<.*>")) {
                // is folder
                setPath(getRealPathName(fileName));
            } else {
                // is file or ..
                if (_OnFileSelectedListener != null) {
                    _OnFileSelectedListener.onSelected(_Path, fileName);
                }
            }
        }
    };

    public CloudDirectoryList(Context context) {
        super(context);
        init(context);
    }

    public CloudDirectoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CloudDirectoryList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        _Context = context;
        datetimeFormatter = FmUtil.getDefaultDateTimeFormatter();
    }

    private boolean openPath(String path) {
        boolean bResult = false;
        _FolderList.clear();
        _FileList.clear();
        File file = new File(path);

        File[] files = file.listFiles();
        if(files == null) {
            return bResult;
        }
        bResult = true;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                FileItem item = new FileItem();
                item.fileName = files[i].getName();
                item.lastModified = datetimeFormatter.format(new Date(files[i].lastModified()));
                _FolderList.add(item);
            }
        }

        return bResult;
    }

    private void updateAdapter(){
        _List.clear();
        _List.addAll(_FolderList);
        _List.addAll(_FileList);

        // A new adapter is made on every update, which also resets the highlighted row to none
        // (currentIndex -1).
        _Adapter = new CustomAdapter(_Context, _List);

        setAdapter(_Adapter);
        // The adapter itself takes row taps, and its onItemClick drives navigation.
        setOnItemClickListener(_Adapter);
    }

    public void setItem(List<StorageItem.item> items) {

        //Folder item setting
        _FolderList.clear();
        _FileList.clear();

        // A null list shows an empty view instead of keeping the previous folder's rows.
        if(items == null) {
            updateAdapter();
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            // Only items flagged as folders are kept; files are dropped, so _FileList stays empty
            // here.
            if (items.get(i).getFolder()) {
                FileItem item = new FileItem();
                item.fileId = items.get(i).getFileId();

                item.fileName = items.get(i).getName();

                // modifiedAt holds epoch milliseconds as a string; a non-numeric value makes
                // Long.parseLong throw NumberFormatException.
                item.lastModified = datetimeFormatter.format(new Date(Long.parseLong(items.get(i).getModifiedAt())));
                _FolderList.add(item);
            }
        }

        updateAdapter();
    }

    public void setPath(String value) {
        // Normalises the path to end in a slash: "" becomes "/" and "/a/b" becomes "/a/b/", so
        // getRealPathName can append names directly.
        if (value.length() == 0) {
            value = "/";
        } else if ( !value.substring(value.length() - 1, value.length()).matches("/") ){
            value += "/";
        }

        _Path = value;
        selectedPath = value;
        // Setting a path drops any row choice, so the chosen folder falls back to the current
        // folder's id.
        selectedFileId = _fileId;

        if (_OnPathChangedListener != null){
            _OnPathChangedListener.onChanged(value);
        }
    }

    public String getFileId(){
        return _fileId;
    }

    public String getPath() {
        return _Path;
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public String getSelectedFileId() {
        return selectedFileId;
    }

    public void setOnPathChangedListener(OnPathChangedListener value) {
        _OnPathChangedListener = value;
    }

    public OnPathChangedListener getOnPathChangedListener() {
        return _OnPathChangedListener;
    }

    public void setOnFileSelected(OnFileSelectedListener value) {
        _OnFileSelectedListener = value;
    }

    public OnFileSelectedListener getOnFileSelected() {
        return _OnFileSelectedListener;
    }

    /**
     * Removes the last segment and keeps a trailing slash. "/a/b/" splits to "", "a", "b" because
     * trailing empty parts are removed, and rejoining all but the last gives "/a/".
     */
    private String delteLastFolder(String value){
        String[] list = value.split("/");

        String str = "";

        for(int i=0;i<list.length-1;i++) {
            str += list[i];
            str += "/";
        }

        return str;
    }

    public boolean canMoveUp(){
        return !(_ParentId.isEmpty());
    }
    public void moveUp(){

            if(canMoveUp()){

                // The parent path is taken from _Path before the pop, because the host's reload
                // later passes it back to setPath.
                String     parentPath  = delteLastFolder(_Path); // For event
                _fileId = _ParentId.pop();

                // Uses the same listener as a row tap, so the host loads the parent folder by its
                // restored id.
                if(_OnFileSelectedListener != null) {
                    // If perform the parentPath(parent path), then It is displayed on the layout of activity.
                    _OnFileSelectedListener.onSelected(_fileId, parentPath);
                }
            }

    }

    public String getRealPathName(String newPath) {
        String sRet = null;
        newPath = newPath.substring(0, newPath.length());
        // ".." maps to the parent path; any other name is appended to the current path, e.g. _Path
        // "/a/" with "b" gives "/a/b/".
        if("..".equals(newPath))
        {
            sRet = delteLastFolder(_Path);
        }
        else
        {
            sRet = _Path+newPath+"/";
        }
        return sRet;
    }

    /**
     * Row model; compareTo orders rows by name, ignoring case.
     */
    private static class FileItem implements Comparable<FileItem>{
        public String fileId;
        public String fileName;
        public String lastModified;
        @Override
        public int compareTo(FileItem another) {
            return this.fileName.compareToIgnoreCase(another.fileName);
        }
    }

    public class CustomAdapter extends ArrayAdapter<FileItem> implements OnItemClickListener {
        private Context context = null;
        private ArrayList<FileItem> values = null;
        private LayoutInflater inflater;

        /**
         * Position of the highlighted row, or -1 when there is none. currentView holds that row's
         * selector icon so it can be switched off when another row is chosen.
         */
        private int currentIndex = -1;
        private ImageView currentView = null;

        public CustomAdapter(Context context, ArrayList<FileItem> values) {
            super(context, R.layout.list_item, values);
            this.context = context;
            this.values = values;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_item_new, parent, false);
            }
            TextView textView = (TextView) rowView.findViewById(R.id.label);
            final FileItem item = values.get(position);
            textView.setText(item.fileName);
            TextView modified = (TextView) rowView.findViewById(R.id.datetime);
            modified.setText(item.lastModified);
            final int index = position;
            final ImageView selected = (ImageView) rowView.findViewById(R.id.btn_directory_selected);
            // A ".." row shows no selector icon. Other rows show the "on" icon only at
            // currentIndex, so a reused row view gets the right icon for its new position.
            if(item.fileName.equals("..")) {
                selected.setImageResource(0);
            } else if (currentIndex == position) {
                selected.setImageResource(R.drawable.icon_c_on);
            } else {
                selected.setImageResource(R.drawable.icon_c);
            }
            View area = rowView.findViewById(R.id.btn_directory_selected);
            area.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (currentView != null) {
                        currentView.setImageResource(R.drawable.icon_c);
                    }
                    // Tapping the highlighted row again deselects it, and the choice returns to
                    // the current folder. Tapping another row selects it with no trailing slash,
                    // e.g. "/a/" plus "b" gives "/a/b".
                    if(currentIndex == index) {
                        currentIndex = -1;
                        currentView = null;
                        selected.setImageResource(R.drawable.icon_c);
                        selectedPath = _Path;
                        selectedFileId = _fileId;
                    } else {
                        currentIndex = index;
                        currentView = selected;
                        selected.setImageResource(R.drawable.icon_c_on);
                        selectedPath = _Path + item.fileName ;
                        selectedFileId = item.fileId;
                    }
                    // The path listener receives the new choice so the host can update its label.
                    if (_OnPathChangedListener != null){
                        _OnPathChangedListener.onChanged(selectedPath);
                    }
                }
            });
            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The current id is pushed before the switch so that moveUp can return here; the stack
            // grows by one on every row tap.
            _ParentId.push(_fileId);
            _fileId = values.get(i).fileId;

            if (_OnFileSelectedListener != null){
                _OnFileSelectedListener.onSelected(_fileId, getRealPathName(values.get(i).fileName));
            }
        }
    }
}
