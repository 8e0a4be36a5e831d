/*
 * Lets the user browse directories and pick one, and returns its absolute path in the result
 * Intent under the "path" extra. onCreate reads optional extras that customize the action bar and
 * puts a DirectorySelectionAdapter into the RecyclerView. It registers a data observer, so every
 * adapter change refreshes the header, buttons and empty view through updateSelectedDir. Clicks on
 * the close, save and move-to-parent views go through one shared listener. Each user action is
 * also passed to the Application when it implements OnFileManagerActionListener, tagged with the
 * docType extra.
 */
package com.quatenix.filemanager;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DirectorySelectedActivity extends AppCompatActivity {

    private DirectorySelectionAdapter dirAdapter;
    private DirectorySelectionAdapter.DirectorySelectionListener selectionListener;
    private RecyclerView.AdapterDataObserver dirListener;
    private TextView selectedDirNameView;
    private RecyclerView dirListView;
    private View emptyView;
    private View moveToParentButton;
    private View saveButton;
    private int closeButtonId;
    private int titleViewId;
    private int actionbarLayoutRes;
    private int titleTextRes;
    private int selectButtonTextRes;
    private int docType;

    /**
     * Intent extra keys; KEY_PATH is read as the starting directory and is also written as the
     * result extra.
     */
    public static final String KEY_CLOSE_BUTTON_ID = "close_button_id";
    public static final String KEY_ACTIONBAR_LAYOUT = "actionbar_layout";
    public static final String KEY_TITLE_TEXT_RES = "title_text";
    public static final String KEY_TITLE_TEXT_VIEW_ID = "title_view_id";
    public static final String KEY_SELECT_BUTTON_TEXT_RES = "select_text";
    public static final String KEY_PATH = "path";
    public static final String DOCUMENT_TYPE = "docType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sn_fm_activity_select_directory);

        // Sets the result to cancelled first, so leaving by back or by the close button returns no
        // path; only a successful save replaces it.
        setResult(RESULT_CANCELED, null);

        Intent intent = getIntent();

        // Without an Intent there are no extras to read, so the screen closes at once with the
        // cancelled result.
        if (intent == null) {
            finish();
            return;
        }

        // get intent extras
        actionbarLayoutRes = intent.getIntExtra(KEY_ACTIONBAR_LAYOUT, R.layout.actionbar3);
        // Each extra falls back to a layout, view id or string of this library when absent. The
        // close view id must name a view inside the chosen action bar layout, because its click
        // listener is set without a null check.
        closeButtonId = intent.getIntExtra(KEY_CLOSE_BUTTON_ID, R.id.actionbar_popup_left);
        titleTextRes = intent.getIntExtra(KEY_TITLE_TEXT_RES, R.string.sn_fm_select_directory);
        titleViewId = intent.getIntExtra(KEY_TITLE_TEXT_VIEW_ID, R.id.actionbar_popup_title);
        selectButtonTextRes = intent.getIntExtra(KEY_SELECT_BUTTON_TEXT_RES, R.string.filemanager_save);
        // docType defaults to 0 and is only passed on to the application callbacks.
        docType = intent.getIntExtra(DOCUMENT_TYPE, 0);


        // setup actionbar
        ActionBar actionbar = getSupportActionBar();
        // getSupportActionBar is used directly, so the activity theme must supply an action bar.
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        // The custom view replaces the built-in title, so the title text is set on a view inside
        // it instead.
        actionbar.setCustomView(actionbarLayoutRes);
        actionbar.setDisplayShowTitleEnabled(false);

        View view = findViewById(closeButtonId);
        view.setOnClickListener(mClickListener);

        // titleViewId object from actionbar if its a TextView,
        view = findViewById(titleViewId);
        // The title view is optional in a custom layout; its text is set only when the id resolves
        // to a TextView.
        if (view instanceof TextView) {
            ((TextView) view).setText(titleTextRes);
        }

        // The save button is always looked up by the fixed id actionbar_popup_right, whatever the
        // extras say, and the click listener matches on that same id.
        saveButton = findViewById(R.id.actionbar_popup_right);
        if (saveButton instanceof TextView) {
            ((TextView) saveButton).setText(selectButtonTextRes);
        }
        saveButton.setOnClickListener(mClickListener);

        // Must run after setCustomView, since it works on the custom view's parent.
        setActionbarPadding0();

        moveToParentButton = findViewById(R.id.move_to_parent);
        moveToParentButton.setOnClickListener(mClickListener);

        selectedDirNameView = (TextView) findViewById(R.id.sd_save_path);

        dirListView = (RecyclerView) findViewById(R.id.dir_list);

        emptyView = findViewById(R.id.empty);

        // Fires on every notifyDataSetChanged from the adapter, which covers navigation, check
        // toggles and the initial path set below.
        dirListener = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateSelectedDir();
            }
        };

        // These callbacks only report to the application; the adapter has already changed its own
        // state before calling them.
        selectionListener = new DirectorySelectionAdapter.DirectorySelectionListener() {
            @Override
            public void onDirectoryClicked() {
                Application _app = getApplication();
                if(_app instanceof  OnFileManagerActionListener) {
                    ((OnFileManagerActionListener)_app).selectFolder(docType);
                }
            }

            @Override
            public void onDirectoryCheckClicked() {
                Application _app = getApplication();
                if(_app instanceof  OnFileManagerActionListener) {
                    ((OnFileManagerActionListener)_app).checkFolder(docType);
                }
            }
        };

        dirAdapter = new DirectorySelectionAdapter(this, selectionListener);

        dirListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        dirListView.setAdapter(dirAdapter);

        dirListView.addItemDecoration(new DividerItemDecoration(this));

        // Registered before setDisplayingPath so that its notifyDataSetChanged triggers the first
        // updateSelectedDir; registering later would leave the header and buttons unset.
        dirAdapter.registerAdapterDataObserver(dirListener);

        // A missing path, a non-directory, or a path outside external storage makes the adapter
        // fall back to its "my device" root list.
        String defaultPath = intent.getStringExtra(KEY_PATH);
        File displayingDir = null;
        if (defaultPath != null) {
            displayingDir = new File(defaultPath);
        }
        dirAdapter.setDisplayingPath(displayingDir);


    }

    /**
     * Recomputes the controls from adapter state. The move-to-parent button shows only while the
     * displayed directory lies under external storage. The save button shows only while the
     * selection (the checked child, else the displayed directory) does. The list is swapped for
     * the empty view when there are no subdirectories. Example: on the root entry "/" with nothing
     * checked, both buttons are hidden and the three default rows are listed.
     */
    private void updateSelectedDir() {
        PathItem displayingPath = dirAdapter.getDisplayingPath();
        if (dirAdapter.isWritablePath(displayingPath)) {
            // this path is writable.
            moveToParentButton.setVisibility(View.VISIBLE);
        } else {
            moveToParentButton.setVisibility(View.GONE);
        }
        selectedDirNameView.setText(displayingPath.getDisplayName());

        PathItem selectedPath = dirAdapter.getSelectedPath();
        if (dirAdapter.isWritablePath(selectedPath)) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }

        boolean isEmpty = (dirAdapter.getItemCount() == 0);
        dirListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the close, save and move-to-parent views and told apart by view id; closeButtonId
     * is compared at click time.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing keeps the cancelled result set in onCreate.
            if (v.getId() == closeButtonId) {
                Application _app = getApplication();
                if(_app instanceof  OnFileManagerActionListener) {
                    ((OnFileManagerActionListener)_app).previous(docType);
                }
                finish();
            } else if (v.getId() == R.id.actionbar_popup_right) {
                PathItem selectedPath = dirAdapter.getSelectedPath();
                // A selection outside external storage does nothing here, so the screen stays
                // open.
                if (dirAdapter.isWritablePath(selectedPath)) {

                    String resultPath = selectedPath.getPath().getAbsolutePath();

                    Intent data = new Intent();
                    data.putExtra(KEY_PATH, resultPath);
                    // The result is set before finish so the caller receives it.
                    setResult(RESULT_OK, data);

                    Application _app = getApplication();
                        if(_app instanceof  OnFileManagerActionListener) {
                            ((OnFileManagerActionListener)_app).saveAsPhone(docType);
                        }

                    finish();
                }
            } else if (v.getId() == R.id.move_to_parent) {
                // Moving up notifies the adapter's observers at once, so the header is already
                // refreshed when the application is told.
                dirAdapter.moveToParent();
                Application _app = getApplication();
                if(_app instanceof  OnFileManagerActionListener) {
                    ((OnFileManagerActionListener)_app).parentFolder(docType);
                }
            }

        }
    };

    // Removes the horizontal insets and padding around the custom actionbar view.
    private void setActionbarPadding0() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View v = actionBar.getCustomView();
            if (v != null) {
                View parent = (View) v.getParent();
                try {
                    // setContentInsetsAbsolute is looked up by reflection on the custom view's
                    // parent. When that class has no such method, the exception is ignored and
                    // only the padding is cleared.
                    Method mt = parent.getClass().getMethod("setContentInsetsAbsolute", int.class, int.class);
                    mt.invoke(parent, 0, 0);
                } catch (NoSuchMethodException e) {
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                }

                // Top and bottom padding are kept; only left and right are zeroed.
                int paddingTop = parent.getPaddingTop();
                int paddingBottom = parent.getPaddingBottom();
                parent.setPadding(0, paddingTop, 0, paddingBottom);
            }
        }
    }


    /**
     * Returns true without inflating anything, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
