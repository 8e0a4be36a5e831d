/*
 * A dialog fragment that lists build and version details in a RecyclerView, opened by seven quick
 * taps on any view passed to setUpViewClick. onCreateDialog inflates the themed layout, caps its
 * height, fills the list through ItemAdapter and wires the close button. onConfigurationChanged
 * applies the height cap again, so rotation recalculates it from the new screen size. When
 * ConfigUtil reports a debug build, the list also shows render and data-model details read from
 * static methods of NativeQuatenixOffice.
 */
package com.quatenix.office.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;

import java.util.ArrayList;
import java.util.List;

public class ProgramInfoDetailsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppThemeDialog);
        dialog.setContentView(R.layout.program_info_details);

        // This must come after setContentView, because fixHeight finds the root view inside the
        // dialog and edits its layout params.
        fixHeight(dialog);

        View root = dialog.findViewById(R.id.program_info_details_root);

        setInfo(root);

        View closeBtn = root.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgramInfoDetailsDialogFragment.this.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Rows appear in the order they are added. Each addItem call notifies the adapter, and the
     * row's position plus one becomes its stable id.
     */
    private void setInfo(View root) {
        TextView titleView = (TextView) root.findViewById(R.id.program_info_details_appname);
        String appName = getResources().getString(R.string.app_name);
        titleView.setText(appName);

        RecyclerView itemList = (RecyclerView) root.findViewById(R.id.item_list);
        itemList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        ItemAdapter itemAdapter = new ItemAdapter();
        itemList.setAdapter(itemAdapter);

        itemAdapter.addItem("Version Code", "100");
        itemAdapter.addItem("Version Name", "1.0.0");
        // This overload reads the value from a string resource through the view's context.
        itemAdapter.addItem("Version Ext", root.getContext(), R.string.sn_office_version_ext);
        itemAdapter.addItem("Product Type", root.getContext(), R.string.sn_office_product_type);
        itemAdapter.addItem("Build Type", root.getContext(), R.string.sn_office_build_type);
        itemAdapter.addItem("Build Date", "2017-08-02 10:48");

        if (ConfigUtil.isDebug()) {
            itemAdapter.addItem("Render Version", NativeQuatenixOffice.getRenderVersion());
            itemAdapter.addItem("Render Date", NativeQuatenixOffice.getRenderBuildDate());
            itemAdapter.addItem("Model Version", NativeQuatenixOffice.getDataModelVersion());
        }
    }

    /**
     * Caps the root height at 90% of the screen's shorter side, but never above 400 dp. On a
     * 1080x1920 screen at density 3, 0.9 x 1080 = 972 px and 400 dp = 1200 px, so 972 px is used.
     * A null dialog is skipped, which matters because getDialog returns null before the dialog
     * exists.
     */
    private void fixHeight(Dialog dialog) {
        if (dialog != null) {
            DisplayMetrics displayMetrics = dialog.getContext().getResources().getDisplayMetrics();

            int maxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, displayMetrics);
            int height = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.9);

            height = Math.min(height, maxValue);

            View root = dialog.findViewById(R.id.program_info_details_root);

            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            layoutParams.height = height;
            root.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog d = getDialog();
        fixHeight(d);
    }

    /**
     * Each call installs a fresh ClickListener, so every view keeps its own tap count.
     */
    public static void setUpViewClick(View view) {
        view.setOnClickListener(new ClickListener());
    }

    public static void show(FragmentActivity activity) {
        ProgramInfoDetailsDialogFragment f = new ProgramInfoDetailsDialogFragment();
        f.show(activity.getSupportFragmentManager(), "ProgramInfoDetails");
    }

    // Opens the details dialog after seven clicks, each within 500 ms of the previous one.
    private static class ClickListener implements View.OnClickListener {

        /**
         * count is the length of the current run of quick taps. lastTime starts at 0, so the first
         * tap always begins a new run.
         */
        private int count = 0;
        private long lastTime = 0;

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();

            // A gap over 500 ms restarts the run at 1 rather than 0, because this tap counts as
            // the first.
            if ((clickTime - lastTime) > 500) {
                count = 1;
            } else {
                count++;
            }

            if (count >= 7) {
                // The dialog opens only when the view's context resolves to a FragmentActivity.
                // The count is reset either way, so seven more quick taps are needed to open it
                // again.
                Activity activity = Util.getActivity(v.getContext());
                if (activity instanceof FragmentActivity) {
                    ProgramInfoDetailsDialogFragment.show((FragmentActivity) activity);
                }
                count = 0;
            }
            lastTime = clickTime;
        }
    }

    static class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        private List<Item> items;

        public ItemAdapter() {
            items = new ArrayList<>();

            // Stable ids come from Item.viewId, which addItem sets to the list position plus one.
            // The ids stay unique as long as rows are only appended.
            super.setHasStableIds(true);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_info_details_item, parent, false);

            ItemHolder itemHolder = new ItemHolder(view);

            return itemHolder;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            Item item = items.get(position);

            holder.titleView.setText(item.title);
            holder.valueView.setText(item.value);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).viewId;
        }

        /**
         * Appends the row and redraws the whole list. The first row gets id 1, the second id 2.
         */
        public void addItem(String title, String value) {
            int size = items.size();
            Item item = new Item(size + 1, title, value);
            items.add(item);
            this.notifyDataSetChanged();
        }

        public void addItem(String title, Context context, int resid) {
            String value = context.getResources().getString(resid);

            this.addItem(title, value);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView valueView;

        public ItemHolder(View itemView) {
            super(itemView);
            // The row layout must provide android.R.id.title and android.R.id.text1 views for the
            // title and the value.
            titleView = (TextView) itemView.findViewById(android.R.id.title);
            valueView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    static class Item {

        int viewId;

        String title;

        String value;

        Item(int viewId, String title, String value) {
            this.viewId = viewId;
            this.title = title;
            this.value = value;
        }

    }

}
