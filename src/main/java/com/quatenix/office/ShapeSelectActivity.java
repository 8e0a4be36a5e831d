/*
 * Lets the user pick a shape drawable from a grid grouped under category headers, and returns its
 * resource id as the "resId" result extra. ShapeAdapter builds the categories by probing numbered
 * drawable names. A row above the grid shows recently chosen shapes. Those are saved in the
 * "shapeHistory" preferences as a size plus indexed items. Both the grid and the history row lead
 * into setShapeSelection. It sets the result, updates and saves the history, and finishes.
 */
package com.quatenix.office;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.Util;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShapeSelectActivity extends AppCompatActivity {
    /**
     * The size key holds the item count; item keys are this prefix plus an index, e.g.
     * shapeHistoryItem0.
     */
    private static final String PREF_HISTORY_SIZE = "shapeHistorySize";
    private static final String PREF_HISTORY_ITEM = "shapeHistoryItem";

    private ShapeAdapter adapter;
    /**
     * Drawable resource ids, newest first, at most 6 after a selection is saved.
     */
    private List<Integer> shapeHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shape);

        View leftView = findViewById(R.id.actionbar_popup_left);
        Util.setTextViewText(leftView, R.string.btn_cancel);
        Util.setTextViewText(this, R.id.actionbar_popup_title, R.string.insert_shape);

        // Final so the anonymous listeners can capture it.
        final int docType = getIntent().getIntExtra("docType", 0);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.actionbar_popup_left) {
                    NHNService.sendNClicks(docType, 109, 244, 418);
                    finish();
                }
            }
        });

        adapter = new ShapeAdapter();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) findViewById(R.id.shape_grid);
        grid.setAdapter(adapter);
        // Headers scroll away with the grid instead of pinning to the top.
        grid.setAreHeadersSticky(false);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                NHNService.sendNClicks(docType, 111, 246, 420);
                // Each grid item is a drawable resource id, and that id becomes the result.
                int id = (Integer)adapter.getItem(position);
                setShapeSelection(id);
            }
        });

        initShapeHistory();
    }

    private void initShapeHistory() {

        LinearLayout history = (LinearLayout) findViewById(R.id.shape_history_container);

        shapeHistory = new ArrayList<Integer>();

        SharedPreferences pref = getSharedPreferences("shapeHistory", MODE_PRIVATE);
        int count = pref.getInt(PREF_HISTORY_SIZE, 0);
        // No saved history, or a size of 0, hides the history row entirely.
        if (count <= 0) {
            history.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < count; i++) {
            int id = pref.getInt(PREF_HISTORY_ITEM + i, 0);
            // Missing keys read back as 0 and are skipped.
            if (id != 0) {
                shapeHistory.add(id);
            }
        }

        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) findViewById(R.id.shape_grid);
        LayoutInflater inflater = LayoutInflater.from(this);

        final int docType = getIntent().getIntExtra("docType", 0);

        for (int id : shapeHistory) {
            View view = inflater.inflate(R.layout.shape_grid_cell, history, false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
            // Makes each history cell square, using the height from the inflated layout.
            params.width = params.height;
            // The tag carries the resource id to the click listener below.
            view.setTag(id);

            ImageView image = (ImageView) view.findViewById(R.id.image);
            image.setImageResource(id);
            history.addView(view, params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NHNService.sendNClicks(docType, 110, 245, 419);
                    int id = (Integer) view.getTag();
                    setShapeSelection(id);
                }
            });
        }
    }

    private void setShapeSelection(int id) {
        Logger.d("selected shape id : %d", id);
        Intent intent = new Intent();
        intent.putExtra("resId", id);
        // The result is set before finish, so the caller receives the id in the "resId" extra.
        setResult(RESULT_OK, intent);
        // An id already in the history is not moved. With history [A, B], picking B leaves [A, B],
        // while picking C gives [C, A, B].
        if (!shapeHistory.contains(id)) {
            shapeHistory.add(0, id);
        }

        int maxHistorySize = 6;
        // With six entries, a new pick makes seven, and subList(0, 6) drops the oldest, the last
        // one.
        if (shapeHistory.size() > maxHistorySize) {
            shapeHistory = shapeHistory.subList(0, maxHistorySize);
        }

        SharedPreferences pref = getSharedPreferences("shapeHistory", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Only the first size item keys are read back, so leftover keys at higher indexes from
        // earlier saves are ignored.
        editor.putInt(PREF_HISTORY_SIZE, shapeHistory.size());
        int count = shapeHistory.size();
        for (int i = 0; i < count; i++) {
            int v = shapeHistory.get(i);
            editor.putInt(PREF_HISTORY_ITEM + i, v);
        }
        // commit writes synchronously before the activity finishes.
        editor.commit();

        finish();
    }

    private class ShapeAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        private int totalCount = 0;
        private List<Integer> all = new ArrayList<Integer>();
        /**
         * One id list per header, in prefix order. all concatenates them in the same order, so a
         * flat grid position maps to a header through getCountForHeader.
         */
        private List<Integer>[] idMatrix = new List[7];

        ShapeAdapter() {
            // Seven prefixes, one per entry of idMatrix.
            String[] prefixes = {"line", "quad", "basic", "ar", "arrow", "flow", "star" };

            for (int i = 0; i < 7; i++) {
                idMatrix[i] = loadResId(prefixes[i]);
                all.addAll(idMatrix[i]);
            }
        }

        private List<Integer> loadResId(String prefix) {
            String packageName = getPackageName();
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            Locale locale = config.locale;
            boolean isKorean = false;
            if (locale != null) {
                String lang = locale.getLanguage();
                isKorean = "ko".equals(lang);
            }
            List<Integer> result = new ArrayList<Integer>();
            // Probes names f_icon_<prefix>01 up to 99, e.g. f_icon_line01, f_icon_line02, and
            // stops at the first missing drawable. Numbering must therefore be contiguous, and a
            // prefix with no 01 yields an empty header.
            for (int i = 1; i < 100; i++) {
                String name = String.format("f_icon_%s%02d", prefix, i);
                // For "quad" at i = 10, non-Korean locales use f_icon_quad10_t instead of
                // f_icon_quad10.
                if (name.equals("f_icon_quad10") && !isKorean) {
                    name = name + "_t";
                }
                int id = resources.getIdentifier(name, "drawable", packageName);
                // getIdentifier returns 0 when no drawable has that name.
                if (id == 0) {
                    break;
                }
                result.add(id);
            }
            return result;
        }

        @Override
        public int getCount() {
            return all.size();
        }

        @Override
        public Object getItem(int i) {
            return all.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The resource id doubles as the item id.
            return all.get(i);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view;
            // Reuses a recycled cell when the grid offers one; only the image is reset.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.shape_grid_cell, parent, false);
            } else {
                view = convertView;
            }

            ImageView image = (ImageView) view.findViewById(R.id.image);
            int id = all.get(i);
            image.setImageResource(id);

            return view;
        }

        @Override
        public int getCountForHeader(int i) {
            return idMatrix[i].size();
        }

        @Override
        public int getNumHeaders() {
            return idMatrix.length;
        }

        public long getHeaderId(int i) {
            return i;
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            // Header 0 is always inflated fresh and never colored, so a recycled view that carries
            // another header's background never appears there. Headers 1 to 6 get the fixed
            // background color.
            if (view == null || i == 0) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.shape_grid_seperator, viewGroup, false);
            }
            if (i != 0) {
                view.setBackgroundColor(0xffebebea);
            }
            return view;
        }
    }
}
