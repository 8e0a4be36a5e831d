/*
 * Backs the directory picker list with two levels. The top level is a fixed root entry named "my
 * device" at "/", whose children are a documents directory, the public downloads directory and the
 * external storage root. Below it are the real subdirectories of any directory under external
 * storage. Row clicks navigate through setDisplayingPath, check-icon clicks toggle a single
 * checked row, and both notify the listener after the adapter has updated itself and called
 * notifyDataSetChanged. Navigation stays inside the external storage tree; any other path falls
 * back to the root entry.
 */
package com.quatenix.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatenix.filemanager.utils.FmUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectorySelectionAdapter extends RecyclerView.Adapter<DirectorySelectionAdapter.Holder> implements View.OnClickListener {

    /**
     * Caches a row's views; the check and click views get the adapter as their shared click
     * listener in onCreateViewHolder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView dateView;
        public View clickView;
        public ImageView checkView;
        public ImageView iconView;

        public Holder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.label);
            dateView = (TextView) itemView.findViewById(R.id.datetime);
            clickView = itemView.findViewById(R.id.sn_fm_directory_item);
            checkView = (ImageView) itemView.findViewById(R.id.sn_fm_check_directory_item);
            iconView = (ImageView) itemView.findViewById(R.id.sn_fm_directory_item_icon);
        }

        /**
         * The storage root row gets the storage icon and every other row gets a folder icon; the
         * check icon mirrors the item's checked flag.
         */
        public void bind(PathItem pathItem, boolean isStorageRoot) {
            nameView.setText(pathItem.getDisplayName());
            dateView.setText(pathItem.getDate());
            int resId = pathItem.isChecked() ? R.drawable.icon_c_on : R.drawable.icon_c;
            checkView.setImageResource(resId);
            resId = isStorageRoot ? R.drawable.icon_storage : R.drawable.icon_folder;
            iconView.setImageResource(resId);
        }
    }

    private final PathItem storageRoot;
    private final PathItem defaultPath;
    private LayoutInflater inflater;
    private DateFormat formatter;
    private DirectorySelectionListener listener;
    private PathItem displayingPath;
    /**
     * Refers either to the shared defaultPathChildren list or to a list built by getChildren;
     * check flags are stored on its items.
     */
    private List<PathItem> displayingPathChildren;
    private final List<PathItem> defaultPathChildren;

    /**
     * Set whenever the storage root itself is displayed, and cleared only when falling back to the
     * root entry; moveToParent uses it to decide whether documents or downloads lead back to the
     * root entry.
     */
    private boolean isMovedToDefaultPathFromStorageRoot;

    public DirectorySelectionAdapter(Context context, DirectorySelectionListener listener) {
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.formatter = FmUtil.getDefaultDateTimeFormatter();
        Resources resources = context.getResources();
        String storageRootName = resources.getString(R.string.sn_fm_storage_root);
        String myDeviceName = resources.getString(R.string.sn_fm_my_device);
        // The storage root item carries its own display name; defaultPath at "/" stands for the
        // top level and is never listed from disk.
        this.storageRoot = new PathItem(Environment.getExternalStorageDirectory(), storageRootName, formatter);
        this.defaultPath = new PathItem(new File("/"), myDeviceName, formatter);

        // 1. documents
        // 2. download (if provided as external storage public directory)
        // 3. SDcard
        this.defaultPathChildren = new ArrayList<>();
        File docsExternal = FmUtil.getExternalDocumentsDirectory();
        defaultPathChildren.add(new PathItem(docsExternal, formatter));
        defaultPathChildren.add(new PathItem(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), formatter));
        defaultPathChildren.add(storageRoot);

        // make directory
        for (PathItem p : defaultPathChildren) {
            if (!p.getPath().exists()) {
                try {
                    p.getPath().mkdirs();
                } catch (Exception e) {
                    // ignore
                }
            }
        }


        // Starts at the root entry without notifying; the first refresh comes from the caller's
        // setDisplayingPath.
        this.displayingPath = defaultPath;
        this.displayingPathChildren = defaultPathChildren;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sn_fm_list_item_select_directory, parent, false);
        Holder holder = new Holder(view);
        holder.checkView.setOnClickListener(this);
        holder.clickView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PathItem pathItem = displayingPathChildren.get(position);
        // Matched by File.equals on the path rather than by object identity.
        boolean isStorageRoot = pathItem.getPath().equals(storageRoot.getPath());
        holder.bind(pathItem, isStorageRoot);
        // onClick finds the row through the position tag on both views, so the tag is rewritten on
        // every bind as holders are recycled.
        holder.checkView.setTag(position);
        holder.clickView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return displayingPathChildren.size();
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj instanceof  Integer) {
            int position = (Integer) obj;
            // Tags are checked against the current list size, since a click can arrive after the
            // list was replaced by a shorter one.
            if (position < displayingPathChildren.size()) {
                // v could be View: directory item
                if (v.getId() == R.id.sn_fm_directory_item) {
                    PathItem pathItem = displayingPathChildren.get(position);
                    setDisplayingPath(pathItem.getPath());

                    if (listener != null) {
                        listener.onDirectoryClicked();
                    }
                } else if (v.getId() == R.id.sn_fm_check_directory_item) {
                    // v could be ImageView: check button.
                    PathItem pathItem = displayingPathChildren.get(position);
                    // Clicking a checked row unchecks it, because -1 matches no index; clicking
                    // another row moves the single check there. Example: with row 2 checked,
                    // clicking row 2 gives -1 and clears all rows, while clicking row 0 gives 0
                    // and clears row 2.
                    int newCheckedIndex = pathItem.isChecked() ? -1 : position;
                    // update checked item.
                    updateCheck(newCheckedIndex);
                    notifyDataSetChanged();

                    if (listener != null) {
                        listener.onDirectoryCheckClicked();
                    }
                }
            }
        }
    }

    /**
     * Keeps at most one item checked: only index newChecked is set. -1 or any other out-of-range
     * value clears every item.
     */
    private void updateCheck(int newChecked) {
        int N = displayingPathChildren.size();
        for (int i=0; i<N; i++) {
            PathItem pathItem = displayingPathChildren.get(i);
            pathItem.setChecked(i == newChecked);
        }
    }

    /**
     * A null path, a non-directory, or a path outside the storage root resets to the root entry.
     * "/" is such a path, which is how moveToParent returns there. Every navigation clears the
     * check and notifies observers once at the end.
     */
    public void setDisplayingPath(File path) {
        boolean setDefault = (path == null || !path.isDirectory() || !isStorageRootDescendant(path));
        if (setDefault) {
            displayingPath = defaultPath;
            displayingPathChildren = defaultPathChildren;
            isMovedToDefaultPathFromStorageRoot = false;
        } else {
            // Reusing the storageRoot item keeps its display name for the header.
            if (path.equals(storageRoot.getPath())) {
                displayingPath = storageRoot;
                isMovedToDefaultPathFromStorageRoot = true;
            } else {
                displayingPath = new PathItem(path, formatter);
            }

            displayingPathChildren = getChildren(path);
        }

        // the checked item is cleared.
        int checkedIndex = -1;
        updateCheck(checkedIndex);

        notifyDataSetChanged();
    }

    /**
     * Lists only subdirectories, sorted by PathItem's natural order. A directory with no entries,
     * or one where listFiles returns null, yields an immutable empty list.
     */
    private List<PathItem> getChildren(File path) {
        List<PathItem> list;
        if (path != null && path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null && files.length != 0) {
                list = new ArrayList<>();
                for (File file : files) {
                    if (file.isDirectory()) {
                        PathItem p = new PathItem(file, formatter);
                        list.add(p);
                    }
                }
                Collections.sort(list);
            } else {
                list = Collections.emptyList();
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Goes up one level while staying inside the storage tree. It returns to the root entry when
     * the parent lies outside the tree, or when the documents or downloads directory itself is
     * displayed and the storage root was not passed through. Example: with the storage root at
     * /storage/emulated/0 and its Download directory opened from the root list, the parent is
     * inside the tree, but Download matches the second default child, so the root entry is shown.
     */
    public void moveToParent() {
        boolean setDefaultPath = false;
        File cur = displayingPath.getPath();
        File parent = cur.getParentFile();

        if (!isStorageRootDescendant(parent)) {
            setDefaultPath = true;
        } else {
            if (!isMovedToDefaultPathFromStorageRoot) {
                // Not moved from StorageRoot but moved from defaultPathChildren
                File first = defaultPathChildren.get(0).getPath();
                File second = defaultPathChildren.get(1).getPath();
                if (first.equals(displayingPath.getPath()) || second.equals(displayingPath.getPath())) {
                    // moved from defaultPathChildren.
                    setDefaultPath = true;
                }
            }
        }
        setDisplayingPath(setDefaultPath ? defaultPath.getPath() : parent);
    }

    /**
     * A plain string prefix test on absolute paths, so the storage root itself counts as a
     * descendant; null counts as outside.
     */
    private boolean isStorageRootDescendant(File file) {
        boolean result = false;
        if (file == null) {
            result = false;
        } else {
            String abs = file.getAbsolutePath();
            result = abs.startsWith(storageRoot.getPath().getAbsolutePath());
        }

        return result;
    }

    /**
     * The checked child wins; with nothing checked, the displayed directory itself is the
     * selection.
     */
    public PathItem getSelectedPath() {
        for (PathItem p : displayingPathChildren) {
            if (p.isChecked()) {
                return p;
            }
        }

        // all the children directory are not checked.
        return displayingPath;
    }

    public PathItem getDisplayingPath() {
        return displayingPath;
    }

    /**
     * "Writable" here only means lying under the storage root; no file permission is checked.
     */
    public boolean isWritablePath(PathItem pathItem) {
        return pathItem != null && isStorageRootDescendant(pathItem.getPath());
    }

    /**
     * Both callbacks fire after the adapter has updated its state and notified observers.
     */
    public interface DirectorySelectionListener {
        public void onDirectoryClicked();
        public void onDirectoryCheckClicked();
    }
}
