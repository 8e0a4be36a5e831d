/*
 * A panel for picking a spreadsheet cell function, backed by a SQLite database that init copies
 * out of the app assets into the files directory. Once the view is attached to its window,
 * onAttachedToWindow looks up the child views and wires their listeners. Choosing a category or
 * typing in the search field rebuilds the function list through buildFuncInfoList, which queries
 * the inner SQLiteOpenHelper with the current mSearchCate and the typed prefix. Tapping a function
 * shows its syntax and description, and Apply appends the function name to an external EditText
 * set through setInputFunctionEdit. The panel switches between a category mode and a search mode
 * only by toggling the visibility of its children.
 */
package com.quatenix.office;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** @deprecated */
public class CellFunctionSelectView extends LinearLayout{
    
    /**
     * Search field: its text is the prefix filter for the function list and, after a pick, the
     * function name that Apply inserts.
     */
    private EditText mFuncSearch = null; 
    private ListView mFuncList = null;
    private ListView mFuncCateList = null;
    /**
     * Shows the picked function's syntax and description, or the not-found message when a query
     * returns no rows.
     */
    private EditText mFuncSummary = null;
    private Button mBtnGoFuncCateList = null;
    private Button mBtnClose = null;
    private Button mBtnApply = null;
    private LinearLayout mSeparator = null;
    
    /**
     * External formula field that Apply appends to; it is owned by the caller, not by this layout.
     */
    private EditText mInputFuncEdit = null;
    
    /**
     * Absolute path of the copied database under the app's files directory; it is set in init and
     * read on every query.
     */
    private String mFuncDatabasePath = null;
    /**
     * Height declared for the function list, saved on attach so the list can be halved on a pick
     * and restored later.
     */
    private int mOriginalFunctionListHeight = 0; 
    
    /**
     * Category key passed to the query; "all" (the default) or an empty string means no category
     * filter.
     */
    private String mSearchCate = "all";
    
    /**
     * The three constructors differ only in what they pass to LinearLayout, and each ends in init,
     * so the database file is prepared before the view is attached.
     */
    public CellFunctionSelectView(Context context) {
        super(context);
        init();
    }

    public CellFunctionSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    @SuppressLint("NewApi")
    public CellFunctionSelectView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();

    }
    
    /**
     * Runs before any child view is found, so it only prepares the database file; all view lookup
     * waits for onAttachedToWindow.
     */
    void init() {
        AssetManager assetManager = getContext().getResources().getAssets();
        mFuncDatabasePath = getContext().getFilesDir() + "/cellfunc.db";
        
        // Copy the bundled function database out of the assets on first use
        File dbFile = new File(mFuncDatabasePath);
        // An existing copy is kept as it is, so a later change to the asset only reaches installs
        // that have no copy yet.
        if(!dbFile.exists()) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                bis = new BufferedInputStream(assetManager.open("cellfunc.db"));
                bos = new BufferedOutputStream(new FileOutputStream(dbFile));
                
                // Copies in 4 KB chunks; read returns -1 only at end of stream, and the last chunk
                // may be shorter than the buffer, hence writing len bytes.
                byte[] buf = new byte[4096];
                int len = 0;
                while ((len = bis.read(buf, 0, buf.length)) != -1) {
                  bos.write(buf, 0, len);
                }

                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Deleting the partial file makes the exists check fail next time, so the copy is
                // retried instead of leaving a truncated database in place.
                dbFile.delete();
            } finally {
                // Both streams are closed whether or not the copy succeeded; a null stream means
                // its open call never completed.
                try {
                    if(bos != null) {
                        bos.close();
                    }
                    if(bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Queries with the current category and search text and always installs a fresh adapter, even
     * an empty one, so stale rows never stay visible.
     */
    void buildFuncInfoList() {
        FuncSQLiteHelper dbHelper = new FuncSQLiteHelper(getContext(), mFuncDatabasePath);
        // The summary is cleared on every rebuild, so text from an earlier pick never stays
        // attached to a new result list.
        mFuncSummary.setText("");
        ArrayList<FunctionInfo> functionList = dbHelper.getAllFuncInfo(mSearchCate, mFuncSearch.getText().toString());
        // The returned list holds plain strings, so the helper can be closed before the adapter
        // uses them.
        dbHelper.close();
        if(!functionList.isEmpty()) {
            FuncInfoListAdapter functionInfoArrayAdapter = new FuncInfoListAdapter(getContext(), functionList);
            mFuncList.setAdapter(functionInfoArrayAdapter);
        } else {
            FuncInfoListAdapter functionInfoArrayAdapter = new FuncInfoListAdapter(getContext(), functionList);
            mFuncList.setAdapter(functionInfoArrayAdapter);
            // This only sets the text; whether the summary is visible is left to the caller's
            // visibility logic.
            mFuncSummary.setText(getContext().getString(R.string.cellfunc_not_found, "Function is not found."));
        }

        // The listener is reattached on each rebuild; it reads the item from the list itself, so
        // it always matches the adapter now installed.
        mFuncList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                FunctionInfo functionInfo =(FunctionInfo)mFuncList.getItemAtPosition(position);
                // setText fires afterTextChanged at once, which rebuilds the list filtered to this
                // name and hides the summary, so the summary text and visibility must be set after
                // this line.
                mFuncSearch.setText(functionInfo.getName());
                String funcSummary = functionInfo.getDesc();
                mFuncSummary.setText(functionInfo.getSyntax() + "\n" + funcSummary);
                ViewGroup.LayoutParams lps = mFuncList.getLayoutParams();
                // Halving makes room for the summary, e.g. a 600 px list shrinks to 300 px; the
                // value is derived from the saved height, so repeated picks do not keep shrinking
                // it.
                lps.height = mOriginalFunctionListHeight / 2;
                mFuncList.setLayoutParams(lps);
                mFuncSummary.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Builds a fixed list of nine categories; selecting one switches the panel into search mode
     * limited to that category.
     */
    void buildCateFuncList() {
        ArrayList<FunctionCate> functionCateList = new ArrayList<FunctionCate>();
        // The first argument is the key compared with the cate column; "all" is skipped by
        // getAllFuncInfo, so it lists every function.
        functionCateList.add(new FunctionCate("all", getContext().getString(R.string.cellfunc_cate_all, "All"), "cellfunc_cate_all"));
        functionCateList.add(new FunctionCate("math", getContext().getString(R.string.cellfunc_cate_math, "Mathmatics"), "cellfunc_cate_math"));
        functionCateList.add(new FunctionCate("date", getContext().getString(R.string.cellfunc_cate_date, "Date/Time"), "cellfunc_cate_date"));
        functionCateList.add(new FunctionCate("logic", getContext().getString(R.string.cellfunc_cate_logic, "Logic"), "cellfunc_cate_logic"));
        functionCateList.add(new FunctionCate("info", getContext().getString(R.string.cellfunc_cate_info, "Information"), "cellfunc_cate_info"));
        functionCateList.add(new FunctionCate("stats", getContext().getString(R.string.cellfunc_cate_stats, "Statistics"), "cellfunc_cate_stats"));
        functionCateList.add(new FunctionCate("eng", getContext().getString(R.string.cellfunc_cate_eng, "Engineering"), "cellfunc_cate_eng"));
        functionCateList.add(new FunctionCate("ref", getContext().getString(R.string.cellfunc_cate_ref, "Reference"), "cellfunc_cate_ref"));
        functionCateList.add(new FunctionCate("string", getContext().getString(R.string.cellfunc_cate_string, "Text"), "cellfunc_cate_string"));
        
        FuncCateListAdapter functionCateArrayAdapter;
        functionCateArrayAdapter = new FuncCateListAdapter(getContext(), functionCateList);
        mFuncCateList.setAdapter(functionCateArrayAdapter);
        
        mFuncCateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                FunctionCate functionCate =(FunctionCate)mFuncCateList.getItemAtPosition(position);
                // The category must be stored before buildFuncInfoList, which reads mSearchCate.
                mSearchCate = functionCate.getCate();
                buildFuncInfoList();
                // Switches to search mode: the category list and close button are hidden, and the
                // result list, apply button, category button and separator are shown.
                mFuncCateList.setVisibility(View.GONE);
                mBtnClose.setVisibility(View.GONE);
                mFuncSummary.setVisibility(View.GONE);
                mFuncList.setVisibility(View.VISIBLE);
                mBtnApply.setVisibility(View.VISIBLE);
                mBtnGoFuncCateList.setVisibility(View.VISIBLE);
                mSeparator.setVisibility(View.VISIBLE);
            }
        });

    }
    
    /**
     * Child views from the layout are looked up here, so buildFuncInfoList and the listeners must
     * not run before the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFuncSearch = (EditText)findViewById (R.id.func_input_text);
        // The watcher uses views that are assigned further down in this method, so it relies on no
        // text change happening before the method returns.
        mFuncSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-queries with the new prefix within the current category, then
                // forces search mode.
                buildFuncInfoList();
                // .. close view (except this view)
                if(mFuncCateList.getVisibility() == View.VISIBLE)
                    mFuncCateList.setVisibility(View.GONE);
                if(mBtnClose.getVisibility() == View.VISIBLE)
                    mBtnClose.setVisibility(View.GONE);
                
                // .. show view
                if(mFuncList.getVisibility() == View.GONE)
                    mFuncList.setVisibility(View.VISIBLE);
                if(mBtnApply.getVisibility() == View.GONE)
                    mBtnApply.setVisibility(View.VISIBLE);
                if(mBtnGoFuncCateList.getVisibility() == View.GONE)
                    mBtnGoFuncCateList.setVisibility(View.VISIBLE);
                if(mSeparator.getVisibility() == View.GONE)
                    mSeparator.setVisibility(View.VISIBLE);
                if(mFuncSummary.getVisibility() == View.VISIBLE)
                    mFuncSummary.setVisibility(View.GONE);
            }
        });
        
        // The category list is filled right away, so it is ready before the search list has any
        // content.
        mFuncCateList = (ListView)findViewById (R.id.func_cate_list);
        buildCateFuncList();
            
        mFuncList = (ListView)findViewById (R.id.func_search_list);
        // Read before any halving takes place, so later restores return to the height declared in
        // the layout.
        mOriginalFunctionListHeight = mFuncList.getLayoutParams().height;
        
        mFuncSummary = (EditText)findViewById (R.id.func_summary);
        
        mBtnGoFuncCateList = (Button)findViewById (R.id.btn_go_func_cate);
        mBtnGoFuncCateList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {         
                // init search text
                mFuncSearch.setText("");
                // The setText above has already fired afterTextChanged, which rebuilt the list
                // with the previous category and showed the search views; the reset and visibility
                // changes below run after it and override that.
                mSearchCate = "all";
                
                // .. show category view
                mFuncCateList.setVisibility(View.VISIBLE);
                mBtnClose.setVisibility(View.VISIBLE);
                
                // .. close search view
                mBtnGoFuncCateList.setVisibility(View.GONE);
                mFuncSummary.setVisibility(View.GONE);
                mFuncList.setVisibility(View.GONE);
                ViewGroup.LayoutParams lps = mFuncList.getLayoutParams();
                // Restores the full list height that a pick may have halved, so the next search
                // starts at the original size.
                lps.height = mOriginalFunctionListHeight;
                mFuncList.setLayoutParams(lps);
                mBtnApply.setVisibility(View.GONE);
                mSeparator.setVisibility(View.GONE);
            }
        });
        
        mSeparator = (LinearLayout)findViewById(R.id.sep_btn_separator);
        mBtnClose = (Button)findViewById (R.id.btn_func_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {         
            }
        });
            
        mBtnApply = (Button)findViewById (R.id.btn_func_apply);
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    
                String replaceText;
                // The "=" is added only when the target is empty, so a formula gets exactly one
                // leading sign: an empty field with "SUM" becomes "=SUM(", while "=A1+" becomes
                // "=A1+SUM(".
                if(mInputFuncEdit.getText().toString().isEmpty()) {
                    replaceText = "=" + mFuncSearch.getText();
                } else {
                    replaceText = mFuncSearch.getText().toString();
                }
                // Appends rather than replaces, keeping what the user typed; the argument list is
                // left open for further input.
                mInputFuncEdit.append(replaceText + "(");
            }
        });        
    }
    
    /**
     * The target field must be set before the Apply button is used, which dereferences it.
     */
    public void setInputFunctionEdit(EditText editText) {
        mInputFuncEdit = editText;
    }
    
    /**
     * Opens the database file that init copied; since the schema and rows come from that asset,
     * onCreate and onUpgrade have no work to do.
     */
    public class FuncSQLiteHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "cellfunc.db";
        
        public FuncSQLiteHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        /**
         * Takes the full path stored in mFuncDatabasePath as its database name, so the copied file
         * is opened rather than one in the default databases directory.
         */
        public FuncSQLiteHelper(Context context, String dbName) {
            super(context, dbName, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
        
        /**
         * Builds a parameterised SELECT from the optional category and name prefix, and maps each
         * row to a FunctionInfo; an empty result gives an empty list.
         */
        public ArrayList<FunctionInfo> getAllFuncInfo(String cate, String keyword) {
            ArrayList<FunctionInfo> resultList = new ArrayList<FunctionInfo>();
            ArrayList<String> selectArgs = new ArrayList<String>();
            
            String selectQuery = "SELECT * FROM CELLFUNC_INFO";
            // A WHERE clause is added only if at least one filter applies; with cate "all" and an
            // empty keyword, the query returns the whole table.
            if(!cate.equals("") && !cate.equals("all") || !keyword.isEmpty()) {
                selectQuery += "  WHERE ";
            }
            boolean use_cate = false;
            if(!cate.equals("") && !cate.equals("all")) {
                use_cate = true;
                selectQuery += "  cate = ?";
                selectArgs.add(cate);
            }  
            if(!keyword.isEmpty()) {
                // AND is needed only when both filters are present, e.g. cate "math" and keyword
                // "SU" give "cate = ? AND name LIKE ?" with args ["math", "SU%"].
                if(use_cate) selectQuery += " AND ";
                selectQuery += "  name LIKE ?";
                // The trailing % makes this a prefix match, and the keyword is bound as an
                // argument rather than joined into the SQL text.
                selectArgs.add(keyword + "%");
            }  
            selectQuery += " ORDER BY name ASC";
            Logger.d("===> "+selectQuery);
            
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, selectArgs.toArray(new String[0]));
            
            // moveToFirst returns false when there are no rows, which skips the loop.
            if(cursor.moveToFirst()) {
                do {
                    // Because the query uses SELECT *, these indexes depend on the table's column
                    // order: 1 is the category, 5 the resource id, 2 the name, 3 the syntax and 4
                    // the description.
                    FunctionInfo func = new FunctionInfo(
                        cursor.getString(1), 
                        cursor.getString(5), 
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4)
                        );
                    resultList.add(func);
                    
                } while (cursor.moveToNext());
            }
            // The cursor is closed here, while the database itself is closed by the caller through
            // close().
            cursor.close();
            return resultList;
        }
    }
    
    /**
     * One category row: the key used in queries, the localized label, and a resource name string.
     */
    class FunctionCate {
        private String cate;
        private String name;
        private String res_id;
        FunctionCate(String cate, String name, String res_id) {
            this.cate = cate;
            this.name = name;
            this.res_id = res_id;
        }
        
        public String getName() {
            return this.name;
        }
        
        public String getCate() {
            return this.cate;
        }
        
        public String getRes_id() {
            return this.res_id;
        }
    }
    
    /**
     * One function row, with fields in the order expected by the constructor rather than the
     * column order.
     */
    class FunctionInfo {
        private String cate;
        private String res_id;
        private String name;
        private String syntax;
        private String desc;
        FunctionInfo(String cate, String res_id, String name, String syntax, String desc) {
            this.cate = cate;
            this.res_id = res_id;
            this.name = name;
            this.syntax = syntax;
            this.desc = desc;
        }
        
        public String getCate() {
            return this.cate;
        }
        
        public String getRes_id() {
            return this.res_id;
        }
        
        public String getName() {
            return this.name;
        }
        
        public String getSyntax() {
            return this.syntax;
        }
        
        public String getDesc() {
            return this.desc;
        }
    }
    
    /**
     * Renders each FunctionInfo into a func_info row, filling five text views.
     */
    class FuncInfoListAdapter extends ArrayAdapter<FunctionInfo> {
        private final Context context;
        private final ArrayList<FunctionInfo> itemsArrayList;
        
        public FuncInfoListAdapter(Context context, ArrayList<FunctionInfo> itemsArrayList) {
            super(context, R.layout.func_info, itemsArrayList);
        
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }
        
        /**
         * Inflates a new row on every call and ignores convertView, so each TextView is always
         * freshly filled from the item at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
        
            // 1. Create inflater 
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.func_info, parent, false);
        
            // 3. Get the text views from the rowView
            TextView nameView = (TextView) rowView.findViewById(R.id.name);
            TextView cateView = (TextView) rowView.findViewById(R.id.cate);
            TextView res_idView = (TextView) rowView.findViewById(R.id.res_id);
            TextView syntax = (TextView) rowView.findViewById(R.id.syntax);
            TextView descKor = (TextView) rowView.findViewById(R.id.desc);
        
            // 4. Set the text for textView 
            nameView.setText(itemsArrayList.get(position).getName());
            cateView.setText(itemsArrayList.get(position).getCate());
            res_idView.setText(itemsArrayList.get(position).getRes_id());
            syntax.setText(itemsArrayList.get(position).getSyntax());
            descKor.setText(itemsArrayList.get(position).getDesc());
        
            // 5. return rowView
            return rowView;
        }
    }
    
    /**
     * Renders each FunctionCate into a func_cate row, filling its label, key and resource name
     * views.
     */
    class FuncCateListAdapter extends ArrayAdapter<FunctionCate>{
        private final Context context;
        private final ArrayList<FunctionCate> itemsArrayList;
        
        public FuncCateListAdapter(Context context, ArrayList<FunctionCate> itemsArrayList) {
            super(context, R.layout.func_cate, itemsArrayList);
        
            this.context = context;
            this.itemsArrayList = itemsArrayList;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        
            // 1. Create inflater 
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.func_cate, parent, false);
        
            // 3. Get the text views from the rowView
            TextView nameView = (TextView) rowView.findViewById(R.id.name);
            TextView cateView = (TextView) rowView.findViewById(R.id.cate);
            TextView res_idView = (TextView) rowView.findViewById(R.id.res_id);
        
            // 4. Set the text for textView 
            nameView.setText(itemsArrayList.get(position).getName());
            cateView.setText(itemsArrayList.get(position).getCate());
            res_idView.setText(itemsArrayList.get(position).getRes_id());
        
            // 5. return rowView
            return rowView;
        }
    }
}
