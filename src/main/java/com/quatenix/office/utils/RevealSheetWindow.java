/*
 * A popup where the user picks one sheet name from a list and confirms with an apply button.
 * Callers set the names with setListData, register a DialogInterface.OnClickListener, then call
 * show, which centres the popup over the surface's root view. Selection is stored as an isSelected
 * flag on each SheetData, and setSelectedIndex keeps at most one flag set. The adapter draws the
 * check icon from that flag, and apply passes the selected index to the listener as its "which"
 * argument, with a null dialog.
 */
package com.quatenix.office.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenix.office.CustomSurfaceView;
import com.quatenix.office.R;
import com.quatenix.office.nhn.NHNService;

import java.util.ArrayList;

public class RevealSheetWindow extends PopupWindow {

    private Context context;
    private View popupView;
    private ListView listView;
    /**
     * The content is shown in this inner PopupWindow rather than in the subclass instance itself.
     * show and every dismiss act on this field.
     */
    private PopupWindow sheetRevealWindow;
    private CustomSurfaceView surface;

    private ArrayList<SheetData> arrayList;

    public RevealSheetWindow(final Activity activity, CustomSurfaceView surface) {
        super(activity);

        context = activity;
        this.surface = surface;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.reveal_sheet_layout, null);

        // Passing true for focusable lets the popup take focus, so its content view can receive
        // the back key handled below.
        sheetRevealWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        sheetRevealWindow.setFocusable(true);
        sheetRevealWindow.setTouchable(true);
        sheetRevealWindow.setOutsideTouchable(true);

        // The content view must be focusable in touch mode, or the key listener never receives the
        // back key.
        sheetRevealWindow.getContentView().setFocusableInTouchMode(true);
        sheetRevealWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Dismiss the popup window when the back key is pressed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    sheetRevealWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        listView = (ListView) popupView.findViewById(R.id.list_sheet);

        View cancelBtn = popupView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NHNService.sendNClicks(558);
                sheetRevealWindow.dismiss();
            }
        });

        View applyBtn = popupView.findViewById(R.id.btn_apply);
        // Apply calls the listener only when a row is selected and a listener is set. The popup is
        // dismissed in both cases, as it is on cancel, and cancel never calls the listener.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedIndex = getSelectedIndex();
                if(selectedIndex >= 0 && listener != null) {
                    listener.onClick(null, selectedIndex);
                }
                NHNService.sendNClicks(557);
                sheetRevealWindow.dismiss();
            }
        });
    }

    private DialogInterface.OnClickListener listener;

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each call replaces the list and the adapter, so any earlier selection is lost. The first row
     * starts selected; with an empty array nothing is selected and apply skips the listener. This
     * must run before show, because getSelectedIndex reads arrayList when apply is tapped.
     */
    public void setListData(final String[] itemArray) {

        arrayList = new ArrayList<>();

        for (int i = 0; i < itemArray.length; i++) {
            arrayList.add(new SheetData(itemArray[i]));
        }

        setSelectedIndex(0); // set first element

        final SheetListAdapter sheetListAdapter = new SheetListAdapter(context, arrayList);
        listView.setAdapter(sheetListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Moves the single selection to the tapped row, then redraws so the check icons
                // update.
                setSelectedIndex(position);
                sheetListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears every other flag, so at most one row stays selected. An index outside the list clears
     * them all.
     */
    private void setSelectedIndex(int index) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (i == index)
                arrayList.get(i).setSelected(true);
            else
                arrayList.get(i).setSelected(false);
        }
    }

    /**
     * Returns the first selected row, or -1 when no row is selected.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isSelected())
                return i;
        }

        return -1;
    }

    public void show() {
        // Measuring with UNSPECIFIED lets the wrap-content popup size itself to its content before
        // it is placed.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        sheetRevealWindow.showAtLocation(surface.getRootView(), Gravity.CENTER, 0, 0);
    }

    class SheetData {
        private String name;
        private boolean isSelected;

        SheetData(String name) {
            this.name = name;
            this.isSelected = false;
        }

        public String getName() {
            return this.name;
        }

        public boolean isSelected() {
            return this.isSelected;
        }

        public void setSelected(boolean selected) {
            this.isSelected = selected;
        }
    }

    class SheetListAdapter extends ArrayAdapter<SheetData> {
        private Context context;
        private ArrayList<SheetData> items;

        public SheetListAdapter(Context context, ArrayList<SheetData> items) {
            super(context, R.layout.select_sheet_list, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.select_sheet_list, parent, false);
            TextView text = (TextView) rowView.findViewById(R.id.sheet_name);
            ImageView icon = (ImageView) rowView.findViewById(R.id.sheet_select);
            SheetData item = items.get(position);

            text.setText(item.getName());

            if (item.isSelected())
                icon.setImageResource(R.drawable.icon_c_on);
            else
                icon.setImageResource(R.drawable.icon_check_icon);

            return rowView;
        }
    }
}
