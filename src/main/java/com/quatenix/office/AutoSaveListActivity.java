/*
 * Shows the auto-saved documents found in the app cache directory and lets the user reopen or
 * delete them. onCreate reads the caller's extras, sets up the action bar and the list, and starts
 * a LoadTask that scans the cache on a background thread; onPostExecute swaps in the new item list
 * and refreshes the adapter. Picking an item either returns a VIEW intent with the document URI
 * and temp directory name through setResult, or first asks Util for file info and finishes from
 * onActivityResult. Each delete, of one item or of all, goes through a confirm popup and then
 * starts a new LoadTask.
 */
package com.quatenix.office;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.filemanager.utils.FmUtil;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AutoSaveListActivity extends AppCompatActivity {
    /**
     * Result extra that carries the chosen item's cache subdirectory name back to the caller.
     */
    public static final String EXTRA_TEMP_DIR_NAME = "tempDirName";
    /**
     * 86,400,000 ms. Because the field is long, 10 * MILLS_IN_A_DAY is also computed in long
     * arithmetic.
     */
    private static final long MILLS_IN_A_DAY = 24 * 60 * 60 * 1000;
    private static final int REQUEST_NDRIVE_FILE_INFO = 205;

    private LayoutInflater inflater;
    private DateFormat formatter;
    /**
     * Captured once in onCreate. The days-left badges count from this moment, not from when a row
     * is drawn.
     */
    private Date now;
    private AutoSaveItemAdapter adapter;
    /**
     * Replaced as a whole by each LoadTask. The adapter and click handlers look up by position in
     * whichever list is current.
     */
    private List<AutoSaveItem> autoSaveItems;
    /**
     * Cache subdirectory of the document the caller has open. Deleting its auto-save keeps that
     * directory's temp number file.
     */
    private String currtempDirName = null;
    private int docType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_save_list);
        autoSaveItems = new ArrayList<AutoSaveItem>();

        // Read under the key 'tempDirRootName', which differs from EXTRA_TEMP_DIR_NAME used for
        // the result.
        currtempDirName = getIntent().getStringExtra("tempDirRootName");

        // Defaults to 0 when absent. It is only passed to the click-tracking calls.
        docType = getIntent().getIntExtra("docType", 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_popup);
        actionBar.setDisplayShowCustomEnabled(true);
        View closeButtonView = actionBar.getCustomView().findViewById(R.id.actionbar_popup_left);
        Util.setTextViewText(closeButtonView, R.string.auto_save_close);
        closeButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NHNService.sendNClicks(docType, 519, 560, 538);
                finish();
            }
        });
        Util.setTextViewText(actionBar.getCustomView(), R.id.actionbar_popup_title, R.string.auto_save_title);
        Util.setActionbarPadding0(this);

        now = new Date();
        inflater = LayoutInflater.from(this);
        formatter = FmUtil.getDefaultDateTimeFormatter();
        adapter = new AutoSaveItemAdapter();
        ListView list = (ListView) findViewById(R.id.auto_save_list);
        list.setAdapter(adapter);
        // The empty view shows whenever getCount is 0, including before the first LoadTask
        // finishes.
        list.setEmptyView(findViewById(R.id.auto_save_list_empty));
        // Until onPostExecute runs, autoSaveItems is the empty list created above.
        new LoadTask().execute();


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NHNService.sendNClicks(docType, 522, 563, 541);
                // The guard skips the trailing 'delete all' row, whose position equals the item
                // count.
                if (position < autoSaveItems.size()) {
                    AutoSaveItem item = autoSaveItems.get(position);

                    HistoryManager historyManager = new HistoryManager(AutoSaveListActivity.this);
                    History history = historyManager.getHistory(item.filePath);

                    // This branch defers the result. REQUEST_NDRIVE_FILE_INFO brings control back
                    // through onActivityResult, which builds the local path and finishes.
                    if (history.isNdrive()) {
                        Util.requestNdriveFileInfo(AutoSaveListActivity.this, history, REQUEST_NDRIVE_FILE_INFO);
                    } else {
                        Intent data = new Intent();
                        data.setAction(Intent.ACTION_VIEW);
                        data.setData(Uri.parse(item.filePath));
                        data.putExtra(EXTRA_TEMP_DIR_NAME, item.tempDirName);
                        data.putExtra("loadAutoSave", true);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }

            }
        });

        Util.disableMultiTouchViews(this);
    }


    /**
     * Runs on the LoadTask background thread. Each cache child that has an auto-save file becomes
     * an item, unless that file was last modified more than ten days ago; in that case the file is
     * queued for deletion instead. Names and URIs come from the history entry matched by the
     * directory name.
     */
    private List<AutoSaveItem> loadAutoSaveItems() {

        List<AutoSaveItem> autoSaveItemList = new ArrayList<AutoSaveItem>();
        HistoryManager historyManager = new HistoryManager(this);

        // Ten days before now. A file modified 11 days ago falls below the cutoff and is deleted,
        // while one modified 9 days ago is listed.
        long thresholdTime = System.currentTimeMillis() - 10 * MILLS_IN_A_DAY;
        File root = getCacheDir();
        List<File> delFiles = new ArrayList<File>();
        String NEW_FILE_TITLE = getResources().getString(R.string.new_doc_title);

        // Children for which Util.getAutoSaveFile returns null are skipped and left in place.
        for (File f : root.listFiles()) {
            Logger.d("autosave : %s", f.getAbsolutePath());
            File pbFile = Util.getAutoSaveFile(f);
            if (pbFile == null) {
                Logger.d("autosave no pb file");
                continue;
            }

            if (pbFile.lastModified() < thresholdTime) {
                // Only the auto-save file is queued; its directory stays.
                delFiles.add(pbFile);
            } else {

                History hist = historyManager.getHistoryByTempPath(f.getName());

                AutoSaveItem item = new AutoSaveItem();
                item.filePath = hist.getLocalUri();
                item.tempDirName = f.getName();
                item.dateTime = new Date(pbFile.lastModified());
                item.pbPath = pbFile;

                if (hist.isTempFile(this) && !hist.isStream(this)) {
                    // 새 문서는 제목, 제목.1, 제목.2 형식으로 이름을 붙인다
                    int fileNo = Util.getTempfileNumber(item.pbPath.getParentFile(), null);
                    // A number of 0 or 1 gives the plain title, 2 gives 'title.1', and 3 gives
                    // 'title.2'.
                    if (fileNo <= 1) {
                        item.fileName = NEW_FILE_TITLE;
                    } else {
                        item.fileName = NEW_FILE_TITLE + "." + (fileNo - 1);
                    }

                } else {
                    item.fileName = hist.getFileName();
                }

                autoSaveItemList.add(item);
            }
        }

        // Expired files are removed after the scan. A failed delete is ignored, so that file is
        // found and queued again on the next load.
        for (File delFile : delFiles){
            try {
                delFile.delete();
            } catch (Exception e) {
            }
        }

        return autoSaveItemList;
    }

    /**
     * Deletes only the auto-save file, and only while it is still a regular file. When that file's
     * directory is not the one the caller has open, the directory's temp number file is removed
     * too. With reload false, the caller must start its own LoadTask.
     */
    private void deleleAutoSaveItem(AutoSaveItem item, boolean reload) {
        if (item.pbPath != null && item.pbPath.isFile() && item.pbPath.exists()) {
            item.pbPath.delete();
            File tempDir = item.pbPath.getParentFile();
            if (!tempDir.getName().equals(currtempDirName)) {
                Util.deleteTempFileNumberFile(tempDir);
            }
        }

        if (reload) {
            new LoadTask().execute();
        }
    }

    /**
     * Deletes each listed item without reloading in between, then reloads once.
     */
    private void deleteAllAutoSaveItems() {
        for (AutoSaveItem item : autoSaveItems) {
            deleleAutoSaveItem(item, false);
        }
        new LoadTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_NDRIVE_FILE_INFO:
                if (resultCode == RESULT_OK) {
                    // Copies the returned extras into a VIEW intent whose data becomes a file URI
                    // for the computed local path.
                    Intent intent = new Intent(data);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent = Util.updateLocalPath(this, intent);
                    String localPath = Util.createLocalPath(this, intent);
                    intent.setData(Uri.fromFile(new File(localPath)));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Reports the non-OK case with result code 10000, distinct from RESULT_OK and
                    // RESULT_CANCELED.
                    setResult(10000);
                    finish();
                }
                break;
            default:
                finish();
        }
    }

    /**
     * Scans in doInBackground and publishes in onPostExecute on the main thread, so autoSaveItems
     * is replaced only there.
     */
    private class LoadTask extends AsyncTask<Integer, Integer, List<AutoSaveItem>> {
        @Override
        protected List<AutoSaveItem> doInBackground(Integer... params) {
            return loadAutoSaveItems();
        }

        @Override
        protected void onPostExecute(List<AutoSaveItem> autoSaveItems) {
            AutoSaveListActivity.this.autoSaveItems = autoSaveItems;
            // The description text shows only when there is at least one item.
            if (!autoSaveItems.isEmpty()) {
                AutoSaveListActivity.this.findViewById(R.id.auto_save_description).setVisibility(View.VISIBLE);
            } else {
                AutoSaveListActivity.this.findViewById(R.id.auto_save_description).setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row data. filePath is the history's local URI and may be null or empty; tempDirName is the
     * cache subdirectory; pbPath is the auto-save file itself.
     */
    private static class AutoSaveItem {
        public String filePath;
        public String tempDirName;
        public Date dateTime;
        public File pbPath;
        public String fileName;
    }

    /**
     * Renders one row per item plus a final 'delete all' row, and handles clicks from both row
     * kinds in one listener.
     */
    private class AutoSaveItemAdapter extends BaseAdapter implements View.OnClickListener {

        private static final int VIEW_TYPE_ITEM = 0;
        private static final int VIEW_TYPE_DELETE_ALL = 1;

        @Override
        public int getCount() {
            // Returns no rows when the list is empty, so the empty view can show; otherwise
            // returns the items plus the 'delete all' row, for example 3 items give 4 rows.
            return autoSaveItems.isEmpty() ? 0 : autoSaveItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return (position < autoSaveItems.size()) ? autoSaveItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep recycled views apart, so getItemView never receives a 'delete
            // all' layout as convertView.
            return (position < autoSaveItems.size()) ? VIEW_TYPE_ITEM : VIEW_TYPE_DELETE_ALL;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            // getItem returns null for the last row, which selects the 'delete all' view.
            AutoSaveItem item = (AutoSaveItem) getItem(i);

            if (item != null) {
                return getItemView(item, i, convertView, parent);
            } else {
                return getDeleteAllView(convertView, parent);
            }

        }

        private View getItemView(AutoSaveItem item, int i, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.recent_file_item, parent, false);
            }
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView fileName = (TextView) view.findViewById(R.id.file_name);
            TextView datetime = (TextView) view.findViewById(R.id.datetime);
            TextView dateRemain = (TextView) view.findViewById(R.id.date_remain);
            dateRemain.setVisibility(View.VISIBLE);
            // Days left out of ten, counting whole days since the save with truncating division.
            // For example, a save made 3.5 days before now gives 10 - 3 = 7.
            int dateRemainCount = 10 - (int) ((now.getTime() - item.dateTime.getTime()) / MILLS_IN_A_DAY);

            // A count of 1 or less shows no text, so both the last day and any overdue item get a
            // blank badge.
            if (dateRemainCount > 1) {
                dateRemain.setText(String.format(getResources().getString(R.string.auto_save_days_left), dateRemainCount));
            } else {
                dateRemain.setText("");
            }

            fileName.setText(item.fileName);
            if (item.filePath != null && !item.filePath.isEmpty()) {
                icon.setImageResource(Util.getIconFromFilePath(item.filePath));
            } else {
                // pb 파일 이름(.word, .slide, .cell)으로 아이콘 판단
                String sPath = ".etc";

                if (item.pbPath.getName().contains(".word")) {
                    sPath = "a.docx";
                } else if (item.pbPath.getName().contains(".slide")) {
                    sPath = "a.pptx";
                } else if (item.pbPath.getName().contains(".cell")) {
                    sPath = "a.xlsx";
                }

                icon.setImageResource(Util.getIconFromFilePath(sPath));
            }
            String dateText = formatter.format(item.dateTime);
            datetime.setText(dateText);
            View deleteButton = view.findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(this);
            // The row position stored in the tag lets onClick find the item. Recycled rows get
            // their tag reset here.
            deleteButton.setTag(i);
            return view;
        }

        private View getDeleteAllView(View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.auto_save_delete_all_item, parent, false);
            }
            view.findViewById(R.id.auto_save_delete_all_item_button).setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // The 'delete all' button is recognized by its id. Every other click is treated as a
            // row's delete button carrying its position tag.
            if (v.getId() == R.id.auto_save_delete_all_item_button) {
                NHNService.sendNClicks(docType, 524, 565, 543);
                final ConfirmPopupWindow2 window = new ConfirmPopupWindow2(AutoSaveListActivity.this);
                window.setTitle(R.string.delete_autosave_all_confirm);
                window.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAllAutoSaveItems();
                        window.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        window.dismiss();
                    }
                });
                window.show();
            } else {
                NHNService.sendNClicks(docType, 523, 564, 542);
                final Integer i = (Integer) v.getTag();
                if (i != null) {
                    final ConfirmPopupWindow2 window = new ConfirmPopupWindow2(AutoSaveListActivity.this);
                    window.setTitle(R.string.delete_autosave_confirm);
                    window.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position is resolved when the user confirms, against whichever
                            // list is current at that moment.
                            AutoSaveItem item = autoSaveItems.get(i);
                            deleleAutoSaveItem(item, true);
                            window.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            window.dismiss();
                        }
                    });
                    window.show();
                }
            }
        }
    }
}
