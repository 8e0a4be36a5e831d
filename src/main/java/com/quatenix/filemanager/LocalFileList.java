/*
 * Custom ListView that browses the local file system. setPath normalizes a folder path, openPath
 * reads that folder into separate folder and file lists, and sortFile orders each list by the
 * current orderType. updateAdapter then joins a parent entry, the folders and the files into _List
 * behind a fresh CustomAdapter. Taps go to the adapter's onItemClick, which climbs up, opens a
 * folder through setPath, or hands a file to OnFileSelectedListener. Each row also has a toggled
 * menu whose delete button reports the last toggled entry to OnFileRemovedListener, and searchFile
 * fills the same lists with recursive matches under external storage.
 */
package com.quatenix.filemanager;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.filemanager.utils.FmUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class LocalFileList extends ListView
{
    /**
     * Read once per instance at construction, without a trailing slash, so _Path and selectedPath
     * have no trailing slash until setPath appends one.
     */
    private final String EXTERNAL_SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private Context _Context = null;
    /**
     * Rows the adapter shows, refilled by updateAdapter in the order parent entry, folders, files;
     * the adapter is built on this same list object.
     */
    private ArrayList<FileItem> _List = new ArrayList<FileItem>();
    private ArrayList<FileItem> _FolderList = new ArrayList<FileItem>();
    private ArrayList<FileItem> _FileList = new ArrayList<FileItem>();
    /**
     * Entry drawn as the 'up' row; openPath leaves it null at the root so no such row appears
     * there.
     */
    private FileItem _ParentFolder = new FileItem();
    private CustomAdapter _Adapter = null;
    /**
     * Current folder; after any setPath it ends with '/', which getRealPathName and the row
     * buttons rely on when they append a bare name.
     */
    private String _Path = EXTERNAL_SD_PATH;
    /**
     * Applied only when openPath calls sortFile, so a change made through setOrder shows after the
     * next setPath.
     */
    private LocalFileList.orderType _Order = orderType.MODIFIED_DESC;
    /**
     * Path passed to OnFileRemovedListener by the delete button; set to the folder on each setPath
     * and to _Path plus a name when a row's menu is toggled.
     */
    private String selectedPath = EXTERNAL_SD_PATH;

    public LocalFileList(Context context)
    {
        super(context);
        init(context);
    }

    public LocalFileList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public LocalFileList(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public enum orderType
    {
        MODIFIED_DESC, MODIFIED_ASC, NAME_DESC, NAME_ASC
    }

    /**
     * One list row; fileSize and lastModified hold display text rather than raw numbers, and
     * isParentFolder marks the 'up' row whose text fields are empty.
     */
    private static class FileItem implements Comparable<FileItem>
    {
        public String fileName;
        public String fileSize;
        public String lastModified;
        public boolean isFile;
        public boolean isParentFolder;

        @Override
        public int compareTo(FileItem another)
        {
            // Case-insensitive, so 'Notes' and 'notes' compare as equal.
            return fileName.compareToIgnoreCase(another.fileName);
        }
    }

    private DateFormat datetimeFormatter;

    /**
     * Shared by all three constructors so the date formatter exists before any path is opened.
     */
    private void init(Context context)
    {
        _Context = context;
        datetimeFormatter = FmUtil.getDefaultDateTimeFormatter();
    }

    /**
     * Returns true in every case, so setPath always goes on to adopt the path, even one that could
     * not be listed.
     */
    private boolean openPath(String path)
    {
        _ParentFolder = null;
        _FolderList.clear();
        _FileList.clear();

        File file = new File(path);
        // listFiles yields null when the path is not a readable directory; the lists then stay
        // empty while the parent entry is still created.
        File[] files = file.listFiles();

        // Only the root '/' gets no parent entry; setPath never passes an empty path here.
        if (path != null && path.length() != 0 && !path.equals("/"))
        {
            _ParentFolder = new FileItem();
            _ParentFolder.isParentFolder = true;
            _ParentFolder.isFile = false;
            _ParentFolder.fileName = "";
            _ParentFolder.lastModified = "";
            _ParentFolder.fileSize = "";
        }

        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    FileItem item = new FileItem();
                    item.isParentFolder = false;
                    item.isFile = false;
                    item.fileName = files[i].getName();
                    item.lastModified = datetimeFormatter.format(new Date(files[i].lastModified()));
                    item.fileSize = "";
                    _FolderList.add(item);
                }
                else
                {
                    FileItem item = new FileItem();
                    item.isParentFolder = false;
                    item.isFile = true;
                    item.fileName = files[i].getName();
                    item.lastModified = datetimeFormatter.format(new Date(files[i].lastModified()));
                    // The leading separator sits between date and size on the row; for example
                    // 1536 bytes is shown as ' | 1.50 KB'.
                    item.fileSize = " | " + humanReadableByteCount(files[i].length(), false);
                    _FileList.add(item);
                }
            }

            // Runs only when a listing was obtained.
            sortFile();
        }

        return true;
    }

    /**
     * Folders and files are sorted apart, so folders stay above files when updateAdapter joins
     * them.
     */
    private void sortFile()
    {
        if (_Order == orderType.MODIFIED_DESC)
        {
            Collections.sort(_FolderList, new Comparator<FileItem>() {

                @Override
                public int compare(FileItem item1, FileItem item2)
                {
                    // Compares the formatted date text character by character, not the raw
                    // timestamps, so the order follows how the formatter lays out the date; the
                    // minus sign makes it descending.
                    return -item1.lastModified.compareTo(item2.lastModified);
                }
            });
            Collections.sort(_FileList, new Comparator<FileItem>() {

                @Override
                public int compare(FileItem item1, FileItem item2)
                {
                    return -item1.lastModified.compareTo(item2.lastModified);
                }
            });
        }
        else if (_Order == orderType.MODIFIED_ASC)
        {
            Collections.sort(_FolderList, new Comparator<FileItem>() {

                @Override
                public int compare(FileItem item1, FileItem item2)
                {
                    return item1.lastModified.compareTo(item2.lastModified);
                }
            });
            Collections.sort(_FileList, new Comparator<FileItem>() {

                @Override
                public int compare(FileItem item1, FileItem item2)
                {
                    return item1.lastModified.compareTo(item2.lastModified);
                }
            });
        }
        else if (_Order == orderType.NAME_DESC)
        {
            Collections.sort(_FolderList, new Comparator<FileItem>() {

                @Override
                public int compare(FileItem item1, FileItem item2)
                {
                    // String.compareTo is case-sensitive, unlike FileItem.compareTo: by UTF-16
                    // code values 'Zip' precedes 'apple' in NAME_ASC, and the minus sign reverses
                    // that here.
                    return -item1.fileName.compareTo(item2.fileName);
                }
            });
            Collections.sort(_FileList, new Comparator<FileItem>() {

                @Override
                public int compare(FileItem item1, FileItem item2)
                {
                    return -item1.fileName.compareTo(item2.fileName);
                }
            });
        }
        else if (_Order == orderType.NAME_ASC)
        {
            Collections.sort(_FolderList, new Comparator<FileItem>() {

                @Override
                public int compare(FileItem item1, FileItem item2)
                {
                    return item1.fileName.compareTo(item2.fileName);
                }
            });
            Collections.sort(_FileList, new Comparator<FileItem>() {

                @Override
                public int compare(FileItem item1, FileItem item2)
                {
                    return item1.fileName.compareTo(item2.fileName);
                }
            });
        }
    }

    // Collects every folder and file below path whose name contains value
    private void recursiveSearch(final String path, final String value)
    {

        File file = new File(path);
        File[] files = file.listFiles();

        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {

                if (files[i].isDirectory())
                {
                    // Case-sensitive substring match; a matching folder is added and, like any
                    // folder, still searched below.
                    if (files[i].getName().contains(value))
                    {
                        FileItem item = new FileItem();
                        item.isParentFolder = false;
                        item.isFile = false;
                        item.fileName = files[i].getName();
                        item.lastModified = datetimeFormatter.format(new Date(files[i].lastModified()));
                        item.fileSize = "";
                        _FolderList.add(item);
                    }
                    // Descends into every subfolder whether or not its own name matched.
                    recursiveSearch(files[i].getAbsolutePath(), value);
                }
                else
                {
                    if (files[i].getName().contains(value))
                    {
                        FileItem item = new FileItem();
                        item.isParentFolder = false;
                        item.isFile = true;
                        item.fileName = files[i].getName();
                        item.lastModified = datetimeFormatter.format(new Date(files[i].lastModified()));
                        item.fileSize = " | " + humanReadableByteCount(files[i].length(), false);
                        _FileList.add(item);
                    }
                }
            }

        }
    }

    /**
     * Replaces the adapter on every call and registers it as the click listener, so taps are
     * handled against the rows just built.
     */
    private void updateAdapter()
    {
        _List.clear();

        // Null at the root, where no 'up' row is shown.
        if (_ParentFolder != null)
        {
            _List.add(_ParentFolder);
        }

        _List.addAll(_FolderList);
        _List.addAll(_FileList);

        _Adapter = new CustomAdapter(_Context, _List);
        setAdapter(_Adapter);
        setOnItemClickListener(_Adapter);
    }

    public void setSDPath()
    {
        setPath(EXTERNAL_SD_PATH);
    }

    /**
     * Normalizes value to end in '/', e.g. '/sdcard' becomes '/sdcard/' and '' becomes '/'; a null
     * value throws on length(). It then lists the folder, stores it as both _Path and
     * selectedPath, rebuilds the adapter and notifies OnPathChangedListener with the normalized
     * path.
     */
    public void setPath(String value)
    {
        if (value.length() == 0)
        {
            value = "/";
        }
        else if (!value.substring(value.length() - 1, value.length()).matches("/"))
        {
            // Only a missing trailing slash is added; repeated slashes are kept as given.
            value += "/";
        }

        if (openPath(value))
        {
            _Path = value;
            selectedPath = value;
            updateAdapter();

            if (_OnPathChangedListener != null)
            {
                _OnPathChangedListener.onChanged(value);
            }
        }
    }

    /**
     * Stores the order only; the view is re-sorted at the next setPath.
     */
    public void setOrder(LocalFileList.orderType value)
    {
        _Order = value;
    }

    public String getPath()
    {
        return _Path;
    }

    private OnPathChangedListener _OnPathChangedListener = null;

    public void setOnPathChangedListener(OnPathChangedListener value)
    {
        _OnPathChangedListener = value;
    }

    public OnPathChangedListener getOnPathChangedListener()
    {
        return _OnPathChangedListener;
    }

    private OnFileSelectedListener _OnFileSelectedListener = null;

    public void setOnFileSelected(OnFileSelectedListener value)
    {
        _OnFileSelectedListener = value;
    }

    public OnFileSelectedListener getOnFileSelected()
    {
        return _OnFileSelectedListener;
    }

    private OnIconDisplayedListener _OnIconDisplayedListener = null;

    public void setOnIconDisplayed(OnIconDisplayedListener value)
    {
        _OnIconDisplayedListener = value;
    }

    private OnFileRemovedListener _OnFileRemovedListener = null;

    public void setOnFileRemovedListener(OnFileRemovedListener value)
    {
        _OnFileRemovedListener = value;
    }

    /**
     * Drops the last path segment and keeps a trailing '/': '/storage/emulated/0/Download/' splits
     * into '', 'storage', 'emulated', '0', 'Download' (split drops trailing empty strings), and
     * the loop rebuilds '/storage/emulated/0/'; '/a/' gives '/'.
     */
    private String delteLastFolder(String value)
    {
        String[] list = value.split("/");
        String result = "";

        for (int i = 0; i < list.length - 1; i++)
        {
            result += list[i] + "/";
        }

        return result;
    }

    /**
     * False at '/', on an empty path, or when _Path is null.
     */
    public boolean canMoveUp()
    {
        return !(_Path == null || _Path.length() == 0 || _Path.equals("/"));
    }

    public void moveUp()
    {
        if (canMoveUp())
        {
            String parent = delteLastFolder(_Path);
            setPath(parent);
        }
    }

    private OnItemClickListener _OnItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
        {
            String fileName = getItemAtPosition(position).toString();

            if (fileName.matches("<.*>"))
            {
                setPath(getRealPathName(fileName));
            }
            else if (_OnFileSelectedListener != null)
            {
                _OnFileSelectedListener.onSelected(_Path, fileName);
            }
        }
    };

    /**
     * '..' maps to the parent of _Path; any other name is appended with a slash, e.g. _Path
     * '/sdcard/' and 'Music' give '/sdcard/Music/'.
     */
    private String getRealPathName(String newPath)
    {
        String path = newPath.substring(0, newPath.length());

        if (path.equals(".."))
        {
            return delteLastFolder(_Path);
        }
        else
        {
            return _Path + path + "/";
        }
    }

    /**
     * Picks the largest power of unit not above bytes: for 1536 with si false, unit is 1024, exp
     * is (int)(log 1536 / log 1024) = 1, prefix 'K', giving '1.50 KB'; anything below unit, such
     * as 500, prints as '500 B'. With si true the base is 1000 and the first prefix is a lowercase
     * 'k'.
     */
    public static String humanReadableByteCount(long bytes, boolean si)
    {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";

        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? ("kMGTPE") : ("KMGTPE")).charAt(exp - 1) + "";

        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);

    }

    /**
     * Deletes a file, or a folder after first deleting its contents depth-first, because
     * File.delete removes only empty directories; the boolean results of delete are discarded.
     */
    public static void removeFile(String path)
    {
        File file = new File(path);
        if (file.isDirectory())
        {
            File[] files = file.listFiles();

            if (files != null)
            {
                for (File subFile : files)
                {
                    removeFile(subFile.getAbsolutePath());
                }
            }
        }

        file.delete();
    }

    /**
     * Binds FileItem rows and handles their taps; currentViewInfo and currentViewMenu track the
     * one row whose menu is open, so opening another row's menu closes the first.
     */
    public class CustomAdapter extends ArrayAdapter<FileItem> implements OnItemClickListener
    {
        private Context context = null;
        /**
         * Same list object as _List, so it follows updateAdapter's refills.
         */
        private ArrayList<FileItem> values = null;
        private LinearLayout currentViewInfo = null;
        private LinearLayout currentViewMenu = null;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, ArrayList<FileItem> values)
        {
            super(context, R.layout.list_item, values);
            this.context = context;
            this.values = values;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView = null;

            // Recycled rows are reused, so every visibility and text below is set explicitly to
            // clear the previous row's state.
            if (convertView == null)
            {
                rowView = inflater.inflate(R.layout.local_list_item, parent, false);
            }
            else
            {
                rowView = convertView;
            }

            final ImageView icon = (ImageView) rowView.findViewById(R.id.icon);

            TextView textView = (TextView) rowView.findViewById(R.id.label);
            final FileItem item = values.get(position);
            textView.setText(item.fileName);

            TextView datetime = (TextView) rowView.findViewById(R.id.datetime);
            datetime.setText(item.lastModified);
            TextView filesize = (TextView) rowView.findViewById(R.id.filesize);
            filesize.setText(item.fileSize);

            final LinearLayout fileInfo = (LinearLayout) rowView.findViewById(R.id.file_info);
            final LinearLayout othermenu = (LinearLayout) rowView.findViewById(R.id.othermenu);
            LinearLayout parentFolder = (LinearLayout) rowView.findViewById(R.id.parent_folder);

            // The 'up' row shows only its parent_folder layout; file and folder rows show
            // file_info instead.
            if (item.isParentFolder)
            {
                fileInfo.setVisibility(View.GONE);
                parentFolder.setVisibility(View.VISIBLE);
            }
            else
            {
                if (item.isFile)
                {
                    parentFolder.setVisibility(View.GONE);
                    fileInfo.setVisibility(View.VISIBLE);

                    // File icons come only from this listener; folders get the built-in folder
                    // icon.
                    if (_OnIconDisplayedListener != null)
                    {
                        _OnIconDisplayedListener.setIconFromFilePath(icon, item.fileName);
                    }
                }
                else
                {
                    parentFolder.setVisibility(View.GONE);
                    fileInfo.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.drawable.icon_folder);
                }
            }

            // Binding any row closes whatever menu is open, so scrolling resets it.
            if (currentViewInfo != null)
            {
                currentViewInfo.setVisibility(View.VISIBLE);
                currentViewMenu.setVisibility(View.GONE);
                currentViewInfo = null;
                currentViewMenu = null;
            }

            final View view = rowView;

            rowView.findViewById(R.id.btn_othermenu).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Closes a menu already open on another row before opening this one.
                    if (currentViewInfo != null)
                    {
                        currentViewInfo.setVisibility(View.VISIBLE);
                        currentViewMenu.setVisibility(View.GONE);
                        currentViewInfo = null;
                        currentViewMenu = null;
                    }

                    currentViewInfo = fileInfo;
                    currentViewMenu = othermenu;

                    // Fills the menu's own label, date and size views, which are separate from
                    // those in file_info.
                    TextView label = (TextView) view.findViewById(R.id.label_other);
                    label.setText(item.fileName);
                    TextView datetime = (TextView) view.findViewById(R.id.datetime_other);
                    datetime.setText(item.lastModified);
                    TextView filesize = (TextView) view.findViewById(R.id.filesize_other);
                    filesize.setText(item.fileSize);

                    fileInfo.setVisibility(View.GONE);
                    othermenu.setVisibility(View.VISIBLE);

                    // Remembered for the delete button; _Path already ends with '/', so plain
                    // concatenation gives a full path.
                    selectedPath = _Path + item.fileName;

                }
            });

            View btn_othermenu_off = rowView.findViewById(R.id.btn_othermenu_on);
            btn_othermenu_off.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    fileInfo.setVisibility(View.VISIBLE);
                    othermenu.setVisibility(View.GONE);
                    currentViewInfo = null;
                    currentViewMenu = null;
                    // Closing the menu still leaves selectedPath on this entry.
                    selectedPath = _Path + item.fileName;
                }
            });

            View btn_delete = rowView.findViewById(R.id.btn_delete);
            btn_delete.setFocusable(true);
            btn_delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // Only reports the current folder and selectedPath; the removal itself is left
                    // to the listener.
                    if (_OnFileRemovedListener != null)
                        _OnFileRemovedListener.onRemoved(_Path, selectedPath);
                }
            });
            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // After moveUp the method continues, but the 'up' row's file_info is hidden, so the
            // next check returns.
            if (values.get(position).isParentFolder)
                moveUp();
            // Also ignores taps on a row whose menu is open, since its file_info is hidden then.
            if (view.findViewById(R.id.file_info).getVisibility() == View.GONE)
                return;
            // Files go to OnFileSelectedListener with folder and name; folders are opened through
            // getRealPathName and setPath.
            if (values.get(position).isFile)
            {
                if (_OnFileSelectedListener != null)
                    _OnFileSelectedListener.onSelected(_Path, values.get(position).fileName);
            }
            else
                setPath(getRealPathName(values.get(position).fileName));
        }
    }

    /**
     * Creates one folder named value inside path with mkdir, so path must already exist; an
     * existing entry returns false without refreshing. Otherwise setPath(path) relists path and
     * makes it the current folder, even when mkdir failed.
     */
    public boolean addFolder(String path, String value)
    {
        boolean result = false;
        File dir = new File(path, value);
        if (!dir.exists())
        {
            result = dir.mkdir();
            setPath(path);
        }
        return result;
    }

    public boolean createNewFolder(String folderName)
    {
        return addFolder(_Path, folderName);
    }

    /**
     * Searches from external storage rather than _Path and leaves _Path and the parent entry as
     * they were; results skip sortFile, so they keep traversal order.
     */
    public void searchFile(String value)
    {
        _FileList.clear();
        _FolderList.clear();
        recursiveSearch(EXTERNAL_SD_PATH, value);
        updateAdapter();
    }
}
