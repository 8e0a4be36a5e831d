/*
 * Displays the folders and files of a remote storage server in a ListView, where CloudFileList is
 * a thin wrapper whose public methods mostly forward to an inner CustomAdapter. The adapter loads
 * a folder, or one of four filtered views, through gcsServer. It then rebuilds the shared
 * _FileList from the response and calls notifyDataSetChanged, adding a parent row first when
 * _DirStack holds folders above the current one. Navigation state lives in _FileId, _DirStack and
 * _DirMove: a tap records the intended stack change in _DirMove, and the loader applies it only
 * once the server answers successfully. Each row also has a slide-out menu for marking important,
 * deleting and sharing by URL, and expandedRow tracks the one row whose menu is open.
 */
package com.quatenix.office.gcs.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.filemanager.utils.FmUtil;
import com.quatenix.office.Logger;
import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.CreateFolderResponse;
import com.quatenix.office.gcs.server.DeleteFileResponse;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.MasterResponse;
import com.quatenix.office.gcs.server.ResponseUtil;
import com.quatenix.office.gcs.server.ServerResponse;
import com.quatenix.office.gcs.server.StorageItem;
import com.quatenix.office.gcs.server.fileInfoResponse;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every constructor ends in init, so the adapter and the server handle exist before any public
 * method runs; most public methods simply delegate to _Adapter.
 */
public class CloudFileList  extends ListView  {

    /**
     * Fixed type, order and sort arguments sent with every listing request the adapter makes,
     * whether for a folder or a filtered view.
     */
    public static final String TYPE_ALL		= "ALL";
    public static final String ORDER_ASC    = "ASC";
    public static final String SORT_NAME		= "NAME";

    /**
     * Formats each item's modification time for display; init sets it from FmUtil's default
     * formatter.
     */
    private DateFormat datetimeFormatter		= null;
    private final String EXTERNAL_SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    private Context _Context			                = null;
    private OnCloudFileItemSelectedListener _OnFileSelectedListener = null;
    /**
     * Backing list for the adapter. The same ArrayList instance is handed to CustomAdapter, and
     * ArrayAdapter keeps that reference, so clearing and refilling it and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private ArrayList<FileItem> _FileList 		        = new ArrayList<FileItem>();
    private CustomAdapter _Adapter                      = null;
    /**
     * Server client taken from the application in init and used for every remote call the adapter
     * makes.
     */
    private GcsServer gcsServer                         = null;

    public CloudFileList(Context context) {
        super(context);
        init(context);
    }

    public CloudFileList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CloudFileList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        _Context = context;
        this.datetimeFormatter = FmUtil.getDefaultDateTimeFormatter();

        // The context must be an Activity whose application is QuatenixOfficeGcsApplication. Any
        // other context throws ClassCastException here.
        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)(((Activity)context).getApplication());
        this.gcsServer = app.getGcsServer();

        // The adapter is both the item click listener and the scroll listener, so row taps and
        // scrolling go through its navigation and menu-closing logic.
        this._Adapter = new CustomAdapter(_Context, _FileList);
        this.setAdapter(this._Adapter);
        this.setOnItemClickListener(_Adapter);

        this.setOnScrollListener(_Adapter);
    }

    /**
     * The listener receives taps on file rows only, together with the id of the folder currently
     * shown. It is called without a null check, so it has to be set before a file row can be
     * tapped.
     */
    public void setOnFileSelected(OnCloudFileItemSelectedListener value)
    {
        this._OnFileSelectedListener = value;
    }


    /**
     * Formats a byte count with two decimals and a unit prefix, using base 1000 when si is true
     * and 1024 otherwise; counts below the base come back as whole bytes, e.g. 512 gives "512 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the truncated base logarithm of bytes; for 1536 with base 1024 it is 1. A long is
        // always below 1000^7 and 1024^7, so exp stays within 1 to 6 and indexes one of the six
        // prefix letters.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // The si form uses a lowercase k for kilo and the binary form an uppercase K; the other
        // letters are shared.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
        // Example: 1536 bytes with si false is 1536 / 1024^1 = 1.5, formatted as "1.50 KB"; the
        // decimal separator follows the default locale.
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }

    private void updateAdapter() {
        this._Adapter = new CustomAdapter(_Context, _FileList);
        this.setAdapter(this._Adapter);
        this.setOnItemClickListener(_Adapter);
    }

    /**
     * Reloads whatever the list shows now: the active filter's view, or else the current folder
     * _FileId.
     */
    public void updateFileList() {
        this._Adapter.updateFileList();
    }

    public void updateShareUrl(String shareUrl) {
        this._Adapter.updateShareUrl(shareUrl);
    }

    /**
     * The fragment is used to start the share screen for a result, and selectShareUrl uses it
     * without a null check.
     */
    public void setFragment(CloudFragment fragment) {
        this._Adapter.setFragment(fragment);
    }

    /**
     * Width used to place a row's slide-out menu at the right edge; until it is set it is 0.
     */
    public void setScreenWidth(int width) {
        this._Adapter.setScreenWidth(width);
    }

    /**
     * Returns the menu id of the view last loaded successfully, which is not necessarily the
     * filter just requested through filterBy.
     */
    public int getFilterId() {
        return _Adapter.getFilterId();
    }
    /**
     * Only records the filter; nothing loads until updateFileList or a navigation tap.
     */
    public void filterBy(FILTER filter) {
       _Adapter.setFilter(filter);
    }

    public void clearFileList() {
        _Adapter.clearFileList();
    }

    public void createNewFolder(String folderName) {
        _Adapter.createNewFolder(folderName);
    }

    /**
     * NONE means plain folder browsing. FOLDER has no branch of its own in the adapter and loads
     * like NONE, except that filterId is not reset to the all-items id.
     */
    public enum FILTER {NONE, FOLDER, IMPORTANT, SHARED, URLSHARE, SHARE_WITH_SOMEONE};
    /**
     * Turns _FileList into row views and owns all navigation, filtering and per-row server
     * actions. Every loader replaces the list contents and notifies instead of creating a new
     * adapter.
     */
    public class CustomAdapter extends ArrayAdapter<FileItem> implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener   {

        private Context	context              		= null;
        /**
         * Id of the folder being shown. "0" is the root, which onItemClick treats as the point
         * where a filter view is reloaded instead of a folder.
         */
        private String _FileId                      = "0";
        /**
         * Ids of the folders above the current one, with the root at the bottom. Its size equals
         * the folder depth, and a folder load adds a parent row exactly when the stack is not
         * empty after the push or pop.
         */
        private Stack<String> _DirStack             = new Stack<String>();
        /**
         * Stack change to apply when the next folder or filter load succeeds: 1 pushes the folder
         * being left, -1 pops the folder being returned to, 0 leaves the stack alone.
         */
        private int _DirMove                        = 0;
        private ArrayList<FileItem> _FileList       = null;
        private FILTER filter = FILTER.NONE;
        /**
         * Menu id of the view last loaded successfully, reported through getFilterId; it starts at
         * the all-items id.
         */
        private int filterId = R.id.storage_filter_all;
        /**
         * Row whose menu is open, or null. It is compared by view identity, and a recycled view
         * can end up showing another position.
         */
        private View expandedRow                    = null;
        private CloudFragment cloudFragment         = null;

        /**
         * Request code for the share screen; the result is delivered to cloudFragment, because the
         * activity is started through that fragment.
         */
        private final int REQUEST_SHARE_URL = 1011;
        private int screenWidth = 0;
        private LayoutInflater inflater;

        /**
         * The list given here is used in place, not copied, so this._FileList and ArrayAdapter's
         * own storage are the same object.
         */
        public CustomAdapter(Context context, ArrayList<FileItem> values) {
            super(context, R.layout.list_item, values);
            this.context = context;
            this._FileList = values;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Converts one server item into a row model. A null item produces the parent-folder row,
         * which has no id, name or date.
         */
        private FileItem createFileItem(StorageItem.item item) {
            FileItem fileItem = new FileItem();
            if(item != null) {
                fileItem.fileId = item.getFileId();
                fileItem.isParentFolder = false;
                fileItem.isFile = !item.getFolder();
                fileItem.fileName = item.getName();
                // modifiedAt is parsed as epoch milliseconds; a non-numeric value throws
                // NumberFormatException.
                fileItem.lastModified = datetimeFormatter.format(new Date(Long.parseLong(item.getModifiedAt())));
                // Files get " | " plus a binary size, e.g. " | 2.00 KB" for 2048 bytes, shown
                // after the date; folders get an empty string.
                fileItem.fileSize = (fileItem.isFile) ? " | " + humanReadableByteCount(item.getSize(), false) : "";
                fileItem.important = item.isImportant();
                fileItem.shareUrl = item.getShareUrl();
            } else {
                fileItem.isParentFolder = true;
            }

            return fileItem;
        }

        /**
         * Binds one row. Recycled views are reused, so every visibility and listener is set again
         * on each call rather than only when the view is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                rowView = inflater.inflate(R.layout.cloud_list_item, parent, false);
            }

            final FileItem item = this._FileList.get(position);
            TextView textView = (TextView) rowView.findViewById(R.id.label);
            textView.setText(item.fileName);

            TextView datetime = (TextView) rowView.findViewById(R.id.datetime);
            datetime.setText(item.lastModified);

            TextView filesize = (TextView) rowView.findViewById(R.id.filesize);
            filesize.setText(item.fileSize);

            final LinearLayout fileInfo = (LinearLayout)rowView.findViewById(R.id.file_info);
            final LinearLayout othermenu = (LinearLayout)rowView.findViewById(R.id.othermenu);
            final LinearLayout parentFolder = (LinearLayout)rowView.findViewById(R.id.parent_folder);

            // Parent rows show only the parent-folder layout and skip the rest of the binding.
            parentFolder.setVisibility((item.isParentFolder) ? View.VISIBLE : View.GONE);

            fileInfo.setVisibility((item.isParentFolder) ? View.GONE : View.VISIBLE);
            if(!item.isParentFolder) {
                final View view = rowView;
                // The position is stored on the view, and the click handlers below read it back
                // when tapped. A recycled row therefore acts on the item it shows now, not the one
                // it was first built for.
                rowView.setTag(position);

                ImageView icon = (ImageView)rowView.findViewById(R.id.icon);
                if(item.isFile)
                    icon.setImageResource(Util.getIconFromFilePath(item.fileName));
                else
                    icon.setImageResource(R.drawable.icon_folder);

                ImageView importantIcon = (ImageView)rowView.findViewById(R.id.btn_like);
                ImageView unimportantIcon = (ImageView)rowView.findViewById(R.id.btn_unlike);

                importantIcon.setVisibility((item.important) ? View.VISIBLE : View.GONE);
                unimportantIcon.setVisibility((item.important) ? View.GONE : View.VISIBLE);

                // The URL share button appears only for files whose name ShareUrlActivity accepts;
                // folders never get it.
                boolean shareEnabledFile = false;
                if(item.isFile) {
                    shareEnabledFile = ShareUrlActivity.isShareEnabledFile(item.fileName);
                }

                View urlShareView = rowView.findViewById(R.id.btn_share_url);
                urlShareView.setVisibility((shareEnabledFile) ? View.VISIBLE : View.GONE);

                rowView.findViewById(R.id.btn_othermenu).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Slides the file info left by the menu's width and places the menu at the
                        // right edge. For example, screenWidth 1080 and a menu width of 300 put
                        // the menu at x 780.
                        fileInfo.setTranslationX(  -othermenu.getWidth() );
                        othermenu.setTranslationX(screenWidth - othermenu.getWidth());

                        // Closes any row that is already open, then opens this one, so only one
                        // row shows its menu at a time.
                        toggleOtherMenu(expandedRow);
                        expandedRow = view;

                        toggleOtherMenu(expandedRow);
                    }
                });

                // This button inside an open menu closes it and clears expandedRow.
                rowView.findViewById(R.id.btn_othermenu_on).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOtherMenu(expandedRow);
                        expandedRow = null;
                    }
                });

                // Adding or removing the mark changes the icons only after the server call
                // succeeds.
                rowView.findViewById(R.id.btn_unlike).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileItem item = _FileList.get((Integer) view.getTag());
                        String fileID = item.fileId;

                        createImportantMark(fileID, item.isFile);
                    }
                });

                rowView.findViewById(R.id.btn_like).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileItem item = _FileList.get((Integer) view.getTag());
                        String fileID = item.fileId;

                        deleteImportantMark(fileID, item.isFile);
                    }
                });

                rowView.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position and id are read when the delete button is tapped. The server
                        // delete runs only after the confirmation's apply button is pressed.
                        final Integer position = (Integer)view.getTag();
                        final FileItem item = _FileList.get((Integer) view.getTag());
                        final String fileID = item.fileId;

                        ConfirmPopupWindow2 confirm = new ConfirmPopupWindow2((Activity)getContext());
                        confirm.setTitle(R.string.delete);
                        confirm.setMessage(R.string.string_popup_confirm);
                        confirm.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the position so the row can be removed locally once the
                                // server confirms, without reloading the folder.
                                deleteStorageContent(fileID, item.isFile, position);
                                confirm.dismiss();
                            }
                        });
                        confirm.setCancelButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirm.dismiss();
                            }
                        });

                        confirm.show();
                    }
                });

                rowView.findViewById(R.id.btn_share_url).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Integer position = (Integer)view.getTag();
                        selectShareUrl(position);
                    }
                });

                // Restores the menu state on recycled views. Only the row matching expandedRow
                // shows its menu; all others show file info, with the menu hidden but still taking
                // up layout space.
                if(rowView == expandedRow) {
                    fileInfo.setVisibility(View.GONE);
                    othermenu.setVisibility(View.VISIBLE);
                }
                else {
                    fileInfo.setVisibility(View.VISIBLE);
                    othermenu.setVisibility(View.INVISIBLE);
                }
            }

            return rowView;
        }

        /**
         * A tap on the parent row goes back one level, a tap on a file goes to the listener, and a
         * tap on a folder opens it. The load that follows applies the stack change stored in
         * _DirMove.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            FileItem fileItem = this._FileList.get(i);
            if(fileItem.isParentFolder) {
                // _DirStack holds the ids of the folders above the current one, so its top is
                // the folder to return to. It is popped only once that folder has loaded.
                final String parentId = _DirStack.peek();
                _DirMove = -1;
                if(!parentId.equals("0")) {
                    changeCurrentDirectory(parentId);
                } else {
                    // The filter loaders set _FileId to the popped id once they succeed.

                    // Back at the root: reload the list for the active filter
                    if(filter == FILTER.IMPORTANT)
                        this.getImportantMarkItems();
                    else if(filter == FILTER.URLSHARE)
                        this.getShareUrlItems();
                    else if(filter == FILTER.SHARED)
                        this.getUrlSharedItems();
                    else if(filter == FILTER.SHARE_WITH_SOMEONE)
                        this.getUrlSharingItems();
                    else
                        changeCurrentDirectory(parentId);
                }
            } else {
                // Taps on the row whose menu is open are ignored, so that row can only be acted on
                // through its menu buttons.
                if(view != expandedRow) {
                    if (fileItem.isFile) {
                        _OnFileSelectedListener.onSelected(fileItem, this._FileId);
                    } else {
                        // Push the current folder once the new one has loaded, so the parent row
                        // can come back here.
                        _DirMove = 1;
                        changeCurrentDirectory(fileItem.fileId);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

        /**
         * Any scroll state change closes the open menu, because expandedRow is a view and
         * recycling can move it to another item.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            toggleOtherMenu(expandedRow);
            expandedRow = null;
        }

        /**
         * Uses the same branches as the root case of onItemClick. Every loader resets _DirMove to
         * 0, so here the stack and current folder normally stay as they are.
         */
        public void updateFileList() {
            if(filter == FILTER.IMPORTANT)
                this.getImportantMarkItems();
            else if(filter == FILTER.URLSHARE)
                this.getShareUrlItems();
            else if(filter == FILTER.SHARED)
                this.getUrlSharedItems();
            else if(filter == FILTER.SHARE_WITH_SOMEONE)
                this.getUrlSharingItems();
            else
                changeCurrentDirectory(_FileId);
        }

        /**
         * Empties the shared list without touching _FileId or _DirStack, so a later updateFileList
         * reloads the same folder or view.
         */
        public void clearFileList()
        {
            _FileList.clear();
            notifyDataSetChanged();
        }

        public void setFragment(CloudFragment fragment) {
            this.cloudFragment = fragment;
        }

        public void setScreenWidth(int width) {
            this.screenWidth = width;
        }

        /**
         * Writes the URL into the item of the row whose menu is open, found through that row's
         * position tag; nothing happens when no menu is open.
         */
        public void updateShareUrl(String shareUrl) {
            if(expandedRow != null) {
                final FileItem item = _FileList.get((Integer) expandedRow.getTag());
                item.shareUrl = shareUrl;
            }
        }

        public int getFilterId() { return filterId; }
        /**
         * Only stores the filter; filterId changes when a loader succeeds.
         */
        public void setFilter(FILTER filter) { this.filter = filter; }

        /**
         * Loads folder fileId into the list. _DirMove is copied and reset before the request, so
         * the stack change belongs to this call alone. On failure the change is dropped, and
         * _FileId, _DirStack and the list stay as they were.
         */
        public void changeCurrentDirectory(String fileId) {
            final int dirMove = _DirMove;
            _DirMove = 0;
            Resources resource = getResources();
            String progressMsg = resource.getString(R.string.message_wait);

            final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(this.context, progressMsg);
            progressDlg.show();

            String type = CloudFileList.TYPE_ALL;
            String order = CloudFileList.ORDER_ASC;
            String sort = CloudFileList.SORT_NAME;
            // The folder id travels with the request; type, order and sort are always all items,
            // ascending by name.
            gcsServer.getFolderItems(fileId, type, order, sort, new Callback<StorageItem>() {
                @Override
                public void onResponse(Call<StorageItem> call, Response<StorageItem> response) {
                    progressDlg.dismiss();
                    // A true result from the handler skips every update below, leaving the list,
                    // the stack and _FileId unchanged.
                    if(!ResponseUtil.handleServerResponseError(response, getContext(), R.string.error_cloud_list)) {
                        // In plain browsing the reported view is always all items; other filters
                        // keep the id they last set.
                        if(filter == FILTER.NONE) {
                            filterId = R.id.storage_filter_all;
                        }

                        _FileList.clear();

                        // The push happens before _FileId is overwritten below, so the stack
                        // records the folder being left. Example: at root "0", opening folder A
                        // pushes "0" and shows one parent row, and going back pops it, so the root
                        // shows none.
                        if(dirMove > 0) {
                            _DirStack.push(_FileId);
                        } else if(dirMove < 0) {
                            _DirStack.pop();
                        }

                        // When present, the parent row is always at index 0, ahead of the server
                        // items.
                        if(!(_DirStack.isEmpty())) {
                            FileItem newItem = createFileItem(null);
                            _FileList.add(newItem);
                        }

                        final List<StorageItem.item> items = response.body().data;
                        if (items != null) {
                            for (int i = 0; i < items.size(); ++i) {
                                final StorageItem.item item = items.get(i);
                                FileItem newItem = createFileItem(item);
                                _FileList.add(newItem);
                            }
                        }

                        // toggleOtherMenu ignores null, so this acts only when a menu is open,
                        // just before the rows are rebound to new items.
                        if(_FileId.compareTo(fileId) != 0 || expandedRow != null) {
                            toggleOtherMenu(expandedRow);
                            expandedRow = null;
                        }

                        // Updated last, after the push that needed the old value.
                        _FileId = fileId;
                        notifyDataSetChanged();
                    }
                }

                // A failure only closes the spinner and shows a message; the list keeps showing
                // the previous folder.
                @Override
                public void onFailure(Call<StorageItem> call, Throwable t) {
                    Logger.d("exception", t);
                    progressDlg.dismiss();
                    showMessagePopupWindow(R.string.information, R.string.error_cloud_list);
                }
            });
        }

        /**
         * Filter views are flat lists: no parent row is added, and _DirStack and _FileId are left
         * untouched unless the parent row was tapped, in which case a successful load pops the
         * stack into _FileId. filterId changes only when the load succeeds.
         */
        private void getImportantMarkItems() {
            final int dirMove = _DirMove;
            _DirMove = 0;
            Resources resource = getResources();
            String progressMsg = resource.getString(R.string.message_wait);

            final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(this.context, progressMsg);
            progressDlg.show();

            // The request carries no folder id, so the result does not depend on _FileId.
            gcsServer.getImportantMarkItems(CloudFileList.TYPE_ALL, CloudFileList.ORDER_ASC, CloudFileList.SORT_NAME, new Callback<StorageItem>() {
                @Override
                public void onResponse(Call<StorageItem> call, Response<StorageItem> response) {
                    progressDlg.dismiss();

                    if(!ResponseUtil.handleServerResponseError(response, getContext(), R.string.error_cloud_list)) {
                        // filterId changes only here, after success, so a failed load keeps
                        // reporting the previous view.
                        filterId = R.id.storage_filter_important;
                        // dirMove is -1 only after a parent-row tap whose parent id was "0". The
                        // pop therefore sets _FileId to the root id that onItemClick peeked.
                        if(dirMove < 0) {
                            _FileId = _DirStack.pop();
                        }
                        _FileList.clear();

                        final List<StorageItem.item> items = response.body().data;
                        if (items != null) {
                            for (int i = 0; i < items.size(); ++i) {
                                final StorageItem.item item = items.get(i);
                                FileItem newItem = createFileItem(item);
                                _FileList.add(newItem);
                            }
                        }

                        if(expandedRow != null) {
                            toggleOtherMenu(expandedRow);
                            expandedRow = null;
                        }

                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<StorageItem> call, Throwable t) {
                    Logger.d("exception : %s", t);
                    progressDlg.dismiss();
                    showMessagePopupWindow(R.string.information, R.string.error_cloud_list);
                }
            });
        }

        /**
         * Same flow as getImportantMarkItems, but for the URL-share listing, and it reports the
         * URL-share menu id.
         */
        private void getShareUrlItems() {
            final int dirMove = _DirMove;
            _DirMove = 0;
            Resources resource = getResources();
            String progressMsg = resource.getString(R.string.message_wait);

            final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(this.context, progressMsg);
            progressDlg.show();

            gcsServer.getShareUrlItems(CloudFileList.TYPE_ALL, CloudFileList.ORDER_ASC, CloudFileList.SORT_NAME, new Callback<StorageItem>() {
                @Override
                public void onResponse(Call<StorageItem> call, Response<StorageItem> response) {
                    progressDlg.dismiss();

                    if(!ResponseUtil.handleServerResponseError(response, getContext(), R.string.error_cloud_list)) {
                        filterId = R.id.storage_filter_url_share;
                        if(dirMove < 0) {
                            _FileId = _DirStack.pop();
                        }
                        _FileList.clear();

                        final List<StorageItem.item> items = response.body().data;
                        if (items != null) {
                            for (int i = 0; i < items.size(); ++i) {
                                final StorageItem.item item = items.get(i);
                                FileItem newItem = createFileItem(item);
                                _FileList.add(newItem);
                            }
                        }

                        if(expandedRow != null) {
                            toggleOtherMenu(expandedRow);
                            expandedRow = null;
                        }

                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<StorageItem> call, Throwable t) {
                    Logger.d("exception : %s", t);
                    progressDlg.dismiss();

                    showMessagePopupWindow(R.string.information, R.string.error_cloud_list);
                }
            });
        }

        /**
         * Same flow as getImportantMarkItems, used for the SHARE_WITH_SOMEONE view.
         */
        private void getUrlSharingItems() {
            final int dirMove = _DirMove;
            _DirMove = 0;
            Resources resource = getResources();
            String progressMsg = resource.getString(R.string.message_wait);

            final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(this.context, progressMsg);
            progressDlg.show();

            gcsServer.getUrlSharingItems(CloudFileList.TYPE_ALL, CloudFileList.ORDER_ASC, CloudFileList.SORT_NAME, new Callback<StorageItem>() {
                @Override
                public void onResponse(Call<StorageItem> call, Response<StorageItem> response) {
                    progressDlg.dismiss();

                    if(!ResponseUtil.handleServerResponseError(response, getContext(), R.string.error_cloud_list)) {
                        filterId = R.id.storage_filter_share_with_someone;
                        if(dirMove < 0) {
                            _FileId = _DirStack.pop();
                        }
                        _FileList.clear();

                        final List<StorageItem.item> items = response.body().data;
                        if (items != null) {
                            for (int i = 0; i < items.size(); ++i) {
                                final StorageItem.item item = items.get(i);
                                FileItem newItem = createFileItem(item);
                                _FileList.add(newItem);
                            }
                        }

                        if(expandedRow != null) {
                            toggleOtherMenu(expandedRow);
                            expandedRow = null;
                        }

                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<StorageItem> call, Throwable t) {
                    Logger.d("exception : %s", t);
                    progressDlg.dismiss();

                    showMessagePopupWindow(R.string.information, R.string.error_cloud_list);
                }
            });
        }

        /**
         * Same flow as getImportantMarkItems, used for the SHARED view.
         */
        private void getUrlSharedItems() {
            final int dirMove = _DirMove;
            _DirMove = 0;
            Resources resource = getResources();
            String progressMsg = resource.getString(R.string.message_wait);

            final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(this.context, progressMsg);
            progressDlg.show();

            gcsServer.getUrlSharedItems(CloudFileList.TYPE_ALL, CloudFileList.ORDER_ASC, CloudFileList.SORT_NAME, new Callback<StorageItem>() {
                @Override
                public void onResponse(Call<StorageItem> call, Response<StorageItem> response) {
                    progressDlg.dismiss();

                    if(!ResponseUtil.handleServerResponseError(response, getContext(), R.string.error_cloud_list)) {
                        filterId = R.id.storage_filter_shared;
                        if(dirMove < 0) {
                            _FileId = _DirStack.pop();
                        }
                        _FileList.clear();

                        final List<StorageItem.item> items = response.body().data;
                        if (items != null) {
                            for (int i = 0; i < items.size(); ++i) {
                                final StorageItem.item item = items.get(i);
                                FileItem newItem = createFileItem(item);
                                _FileList.add(newItem);
                            }
                        }

                        if(expandedRow != null) {
                            toggleOtherMenu(expandedRow);
                            expandedRow = null;
                        }

                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<StorageItem> call, Throwable t) {
                    Logger.d("exception : %s", t);
                    progressDlg.dismiss();
                    showMessagePopupWindow(R.string.information, R.string.error_cloud_list);
                }
            });
        }

        /**
         * Switches a row between its file info and its menu, hiding the menu button while the menu
         * is open. Closing also moves the file info back to its resting position; opening relies
         * on the caller having set the translations first.
         */
        private void toggleOtherMenu(View rowView) {
            if(rowView != null) {
                final View fileInfoView = rowView.findViewById(R.id.file_info);
                final View otherMenuView = rowView.findViewById(R.id.othermenu);

                // The menu's visibility is the state being read, so a menu that is INVISIBLE or
                // GONE counts as closed.
                if(otherMenuView.getVisibility() == View.VISIBLE) {
                    otherMenuView.setVisibility(View.INVISIBLE);
                    fileInfoView.setTranslationX(0);

                    rowView.findViewById(R.id.btn_othermenu).setVisibility(View.VISIBLE);
                } else {
                    otherMenuView.setVisibility(View.VISIBLE);

                    rowView.findViewById(R.id.btn_othermenu).setVisibility(View.GONE);
                }
            }
        }

        /**
         * Swaps which of the two star icons is shown, based on whether the filled one is currently
         * visible.
         */
        private void toggleImportantIcon(View rowView) {
            if(rowView != null) {
                final ImageView importantIcon = (ImageView)rowView.findViewById(R.id.btn_like);
                final ImageView unimportantIcon = (ImageView)rowView.findViewById(R.id.btn_unlike);

                if (importantIcon.getVisibility() == View.GONE) {
                    importantIcon.setVisibility(View.VISIBLE);
                    unimportantIcon.setVisibility(View.GONE);
                } else {
                    importantIcon.setVisibility(View.GONE);
                    unimportantIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Files and folders use separate server calls for the mark. The spinner stays up until
         * either callback runs.
         */
        private void createImportantMark(String fileID, boolean isFile) {
            final ProgressDialog progress = Util.createSimpleWaitDialog(getContext());
            progress.show();

            Callback<ServerResponse> callback = new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    progress.dismiss();

                    if(!ResponseUtil.handleServerResponseError(response, getContext(), R.string.error_important_items)) {
                        // Flips the icon on whichever row is expanded when the response arrives,
                        // then marks the item with this id and rebinds the rows, so every icon
                        // follows its item's flag.
                        toggleImportantIcon(expandedRow);
                        markImportant(fileID, true);
                    }
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    progress.dismiss();

                    Logger.d("exception", t);
                    showMessagePopupWindow(R.string.information, R.string.error_important_items);
                }
            };

            if(isFile)
                gcsServer.createImportantMarkFile(fileID, callback);
            else
                gcsServer.createImportantMarkFolder(fileID, callback);
        }

        /** Sets the flag of the items with this id and rebinds the rows, so their icons follow it. */
        private void markImportant(String fileID, boolean important) {
            for (FileItem fileItem : _FileList) {
                if (fileID.equals(fileItem.fileId)) {
                    fileItem.important = important;
                }
            }
            notifyDataSetChanged();
        }

        private void deleteImportantMark(String fileID, boolean isFile) {
            final ProgressDialog progress = Util.createSimpleWaitDialog(getContext());
            progress.show();

            Callback<ServerResponse> callback = new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    progress.dismiss();

                    // Same success path as createImportantMark, but it clears the flag instead of
                    // setting it.
                    if(!ResponseUtil.handleServerResponseError(response, getContext(), R.string.error_important_items)) {
                        toggleImportantIcon(expandedRow);
                        markImportant(fileID, false);
                    }
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    progress.dismiss();

                    Logger.d("exception", t);
                    showMessagePopupWindow(R.string.information, R.string.error_important_items);
                }
            };

            if(isFile)
                gcsServer.deleteImportantMarkFile(fileID, callback);
            else
                gcsServer.deleteImportantMarkFolder(fileID, callback);
        }

        /**
         * Deletes on the server, then closes the open menu and removes the row at position
         * locally; on any error the list stays as it is.
         */
        private void deleteStorageContent(String fileID, boolean isFile, final int position) {
            ProgressDialog progress = Util.createSimpleWaitDialog(getContext());
            progress.show();

            Callback<DeleteFileResponse> callback = new Callback<DeleteFileResponse>() {
                @Override
                public void onResponse(Call<DeleteFileResponse> call, Response<DeleteFileResponse> response) {
                    progress.dismiss();

                    if(!ResponseUtil.handleServerResponseError(response, getContext(), R.string.error_delete)) {
                        toggleOtherMenu(expandedRow);
                        expandedRow = null;
                        // position is the index captured when the delete was tapped. The list is
                        // not reloaded, so every later row moves up by one index.
                        _FileList.remove(position);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<DeleteFileResponse> call, Throwable t) {
                    progress.dismiss();

                    Logger.d("exception", t);
                    showMessagePopupWindow(R.string.information, R.string.error_delete);
                }
            };

            if(isFile)
                gcsServer.deleteFile(fileID, callback);
            else
                gcsServer.deleteFolder(fileID, callback);
        }


        /**
         * Opens the share screen for the item at position after up to two lookups. The file info
         * supplies its current share URL, which is stored on the item and passed in the intent,
         * and an existing URL is then checked with checkMaster.
         */
        private void selectShareUrl(final int position) {
            final FileItem item = _FileList.get(position);
            final String fileId = item.fileId;
            final String filename = item.fileName;

            final Intent intent =  new Intent(getContext(), ShareUrlActivity.class);
            intent.putExtra("fileId", fileId);
            intent.putExtra("filename", filename);

            // Without a server handle nothing happens and the intent is never sent.
            if(gcsServer != null) {
                final Resources resource = getResources();
                final String progressMsg = resource.getString(R.string.message_wait);

                final ProgressDialog progressDlg = Util.createSimpleSpinnerProgressDialog(this.context, progressMsg);
                progressDlg.show();
                gcsServer.getFileInfo(fileId, new Callback<fileInfoResponse>() {
                    @Override
                    public void onResponse(Call<fileInfoResponse> call, Response<fileInfoResponse> response) {
                        // A missing response or body counts as a lookup failure and stops here,
                        // before the error code is read.
                        if((response == null) || (response.body() == null)) {
                            progressDlg.dismiss();
                            showMessagePopupWindow(R.string.information, R.string.msg_urlshare_lookup_fail);
                            return;
                        }
                        int errorCode = response.body().getErrorCodeInt();
                        // A true result means the error was already dealt with by the handler;
                        // only the spinner is closed here.
                        if(ResponseUtil.handleServerResponseErrorSimple(errorCode, getContext())) {
                            progressDlg.dismiss();
                        }
                        else {
                            final String shareUrl = response.body().data.getShareUrl();
                            item.shareUrl = shareUrl;

                            intent.putExtra("shareUrl", shareUrl);

                            if(shareUrl != null) {
                                // Only the owner of an existing share URL may open the share screen
                                gcsServer.checkMaster(shareUrl, new Callback<MasterResponse>() {
                                    @Override
                                    public void onResponse(Call<MasterResponse> call, Response<MasterResponse> response) {
                                        progressDlg.dismiss();

                                        if (!ResponseUtil.handleServerResponseError(response, getContext(), R.string.msg_urlshare_lookup_fail)) {
                                            // A successful answer whose data is false opens
                                            // nothing and shows no message.
                                            if ((response.body() != null) && (response.body().success == true)) {
                                                boolean isMaster = response.body().data;
                                                if (isMaster) {
                                                    cloudFragment.startActivityForResult(intent, REQUEST_SHARE_URL);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<MasterResponse> call, Throwable t) {
                                        progressDlg.dismiss();
                                        showMessagePopupWindow(R.string.information, R.string.msg_urlshare_lookup_fail);
                                        Logger.d("exception : %s", t);
                                    }
                                });
                            }
                            else {
                                // No share URL exists yet, so the owner check is skipped and the
                                // screen opens directly.
                                progressDlg.dismiss();
                                cloudFragment.startActivityForResult(intent, REQUEST_SHARE_URL);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<fileInfoResponse> call, Throwable t) {
                        progressDlg.dismiss();
                        showMessagePopupWindow(R.string.information, R.string.msg_urlshare_lookup_fail);
                        Logger.d("exception : %s", t);
                    }
                });
            }
        }
        /**
         * Shows a message popup with a title; the adapter's context must be an Activity, because
         * it is cast here.
         */
        private void showMessagePopupWindow(int titleID, int msgID) {
            Resources resource = getResources();
            String title = resource.getString(titleID);
            String msg = resource.getString(msgID);

            MessagePopupWindow popupWindow = new MessagePopupWindow((Activity)context);
            popupWindow.setTitle(title);
            popupWindow.setMessage(msg);
            popupWindow.show();
        }

        /**
         * Checks run in order: a name over 255 characters is rejected first, then any active
         * filter, because folders are created only inside _FileId while browsing.
         */
        public void createNewFolder(String folderName) {
            if(folderName.length() > 255) {
                showMessagePopupWindow(R.string.information, R.string.msg_folder_length);
            } else if(filter != FILTER.NONE) {
                showMessagePopupWindow(R.string.information, R.string.error_new_folder);
            } else {
                final ProgressDialog progress = Util.createSimpleWaitDialog(getContext());
                progress.show();

                Callback<CreateFolderResponse> callback = new Callback<CreateFolderResponse>() {
                    @Override
                    public void onResponse(Call<CreateFolderResponse> call, Response<CreateFolderResponse> response) {
                        progress.dismiss();

                        if(!ResponseUtil.handleServerResponseError(response, getContext(), R.string.error_new_folder)) {
                            toggleOtherMenu(expandedRow);
                            expandedRow = null;
                            // Reloads the current folder so the new one appears. _DirMove is 0
                            // here, so the stack is unchanged.
                            changeCurrentDirectory(_FileId);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateFolderResponse> call, Throwable t) {
                        progress.dismiss();
                        Logger.d("exception", t);
                        showMessagePopupWindow(R.string.information, R.string.error_new_folder);
                    }
                };

                // The folder is created under _FileId as it stands when the request is sent.
                gcsServer.createFolder(_FileId, folderName, callback);
            }
        }

    }


    /**
     * Row model for both server items and the parent-folder row; fileSize and lastModified hold
     * display text, not raw values.
     */
    public static class FileItem implements Comparable<FileItem> {
        public String fileId;
        public String fileName;
        public String  fileSize;
        public String  lastModified;
        public boolean isParentFolder;
        public boolean isFile;
        public boolean important;
        public String shareUrl;

        /**
         * Orders the parent row first, then folders before files, then names compared
         * case-insensitively; items with the same id compare equal whatever their names. Example:
         * folder "b" sorts before file "A".
         */
        @Override
        public int compareTo(FileItem that) {
            if(this.isParentFolder) {
                return -1;
            } else if(that.isParentFolder) {
                return 1;
            } else if(this.fileId.compareTo(that.fileId) == 0) {
                return 0;
            } else {
                if(this.isFile != that.isFile) {
                    return (this.isFile) ? 1 : -1;
                } else {
                    return this.fileName.compareToIgnoreCase(that.fileName);
                }
            }
        }
    }



    /**
     * Called for file rows only, with the adapter's _FileId. Filter views leave _FileId at the
     * last folder shown.
     */
    public interface OnCloudFileItemSelectedListener {
        public abstract void onSelected(FileItem item, String folderId);
    }

}
