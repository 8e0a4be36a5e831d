/*
 * A pop-up view for choosing a spreadsheet cell function. It shows recently used functions, a
 * fixed list of categories, or a name-prefix search, all read from a per-language SQLite file.
 * Each list build opens a FuncSQLiteHelper on mFuncDatabasePath, queries it, closes it, and puts a
 * new adapter into mFuncList; mListState records which list is showing so the click handlers know
 * which NHNService code to send. Child views are looked up in onAttachedToWindow, so the list
 * builders need the view to be attached first. Tapping a function stores it in RECENT_FUNC, keeps
 * its name in mSelectedFunction, and removes this view from its parent, which leads to the
 * onDetach callback.
 */
package com.quatenix.office;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.CustomSpinner;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class CellFunctionSelector extends LinearLayout
implements View.OnClickListener, CustomSpinner.SpinnerClickListener
{
	/**
	 * The two values mListState takes; the row and button click handlers compare against them to
	 * choose which sendNClicks code to send.
	 */
	private static int RECENT_LIST = 0;
	private static int CATEGORY_FUNC_LIST = 1;

	//Interface for notifying attach/detach status of this view.
    public interface AttachDetachListener {
        public void onAttach(CellFunctionSelector v);
        public void onDetach(CellFunctionSelector v);
    }
	
	private ListView mFuncRecentList = null;
	/**
	 * These stay null until onAttachedToWindow looks them up; buildFuncInfoList checks mFuncList
	 * for null, but buildRecentFuncList and buildCateFuncList do not, so those must run after
	 * attach.
	 */
	private ListView mFuncCateList = null;
	private ListView mFuncList = null;
	private EditText mFuncSearch = null;
	/**
	 * Set once by init; every helper opens this file by absolute path rather than the helper's
	 * default cellfunc.db.
	 */
	private String mFuncDatabasePath;
	/**
	 * An empty string or "all" means getAllFuncInfo adds no category filter.
	 */
	private String mSearchCate = "all";
	/**
	 * Empty means no name filter; any other value becomes a name prefix match.
	 */
	private String mFuncSearchWord = "";
	/**
	 * Reset to empty on every attach and set only when a function row is tapped, so empty means
	 * nothing was chosen.
	 */
	private String mSelectedFunction = "";
	private int mListState = RECENT_LIST;
	/**
	 * Kept so that a later attach can remove the old watcher before adding a new one; without
	 * this, watchers would stack up and each keystroke would rebuild the list several times.
	 */
	private TextWatcher mFuncSearchWatcher = null;
	
    private AttachDetachListener attachDetachListener;
    
	
	/**
	 * Every constructor only works out the database path; child views are looked up later, in
	 * onAttachedToWindow.
	 */
	public CellFunctionSelector(Context context) {
		super(context);
		init();
	}

	public CellFunctionSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@SuppressLint("NewApi")
	public CellFunctionSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init();
	}
    /**
     * Set an AttachDetachListener.
     */
    public void setAttachDetachListener(AttachDetachListener listener) {
        attachDetachListener = listener;
    }
    
    public String getSelectedFunction()
    {
    	return mSelectedFunction;
    }
    
    
    /**
     * Inflates a new func_cate row for every position and ignores convertView, then fills in the
     * label, the category key and the res_id text.
     */
    class FuncCateListAdapter extends ArrayAdapter<FunctionCate> {
    	  private final Context context;
    	  private final ArrayList<FunctionCate> itemsArrayList;
    	  
    	  public FuncCateListAdapter(Context context, ArrayList<FunctionCate> itemsArrayList) {

    		        super(context, R.layout.func_cate, itemsArrayList);

    		        this.context = context ;
    		        this.itemsArrayList = itemsArrayList;
    	  		  }

    	  @Override
    	  public View getView(int position, View convertView, ViewGroup parent) {
    		    LayoutInflater inflater = (LayoutInflater) context
    		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		    View rowView = inflater.inflate(R.layout.func_cate, parent, false) ;
    		    TextView nameView = (TextView) rowView.findViewById(R.id.name);
    		    TextView cateView = (TextView) rowView.findViewById(R.id.cate);
    		    TextView res_idView = (TextView) rowView.findViewById(R.id.res_id) ;
    		    nameView.setText(itemsArrayList.get(position).getName()) ;
    		    cateView.setText(itemsArrayList.get(position).getCate());
    		    res_idView.setText(itemsArrayList.get(position).getRes_id()) ;
    		    
    		    return rowView ;
    	    	  }
    }
  
   /**
    * Rows of functions with a detail panel that starts hidden; rowPostion holds the one expanded
    * position (-1 for none), so at most one row's function_info panel is visible at a time.
    */
   class FuncInfoListAdapter extends ArrayAdapter<FunctionInfo> {
        private final Context context;
        private final ArrayList<FunctionInfo> itemsArrayList;
        /**
         * These fields are overwritten on each getView call, so they only refer to the most
         * recently bound row's views.
         */
        private TextView nameView = null;
        private TextView cateView = null;
        private TextView res_idView = null;  
        private TextView syntax = null;
        private TextView descKor = null;
        int rowPostion = -1;
        
        
      public FuncInfoListAdapter(Context context, ArrayList<FunctionInfo> itemsArrayList) {
    	  
    		        super(context, R.layout.func_info, itemsArrayList);
    		        
    		        this.context = context ;
    		        this.itemsArrayList = itemsArrayList;
    	  }
        
        private void toggleView(View v) {
            if (v.getVisibility() == View.VISIBLE)
                v.setVisibility(View.GONE);
            else
                v.setVisibility(View.VISIBLE);
        }
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
    		    LayoutInflater inflater = (LayoutInflater) context
    		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		    // A new row is inflated every time, so the expanded state comes from rowPostion
    		    // and never from an old view.
    		    View rowView = inflater.inflate(R.layout.func_info, parent, false) ;
    		    
    		    
                nameView = (TextView) rowView.findViewById(R.id.name);
                
                cateView = (TextView) rowView.findViewById(R.id.cate);
                res_idView = (TextView) rowView.findViewById(R.id.res_id) ;
                syntax = (TextView) rowView.findViewById(R.id.syntax);
                descKor = (TextView) rowView.findViewById(R.id.desc);
                
                nameView.setText(itemsArrayList.get(position).getName()) ;
    		    cateView.setText(itemsArrayList.get(position).getCate());
    		    res_idView.setText(itemsArrayList.get(position).getRes_id()) ;
    		    syntax.setText(itemsArrayList.get(position).getSyntax());
    		    descKor.setText(itemsArrayList.get(position).getDesc());
    		    
    		    
                ImageView btnFuncDesc = (ImageView) rowView.findViewById(R.id.btn_func_desc);
                // Making the image not focusable lets the ListView still send item clicks for the
                // row, even though the row holds a clickable child.
                btnFuncDesc.setFocusable(false);
                btnFuncDesc.setOnClickListener(new imageViewClickListener(rowView, position));
    		    
                // Visibility is set in both branches because every row is rebuilt; with rowPostion
                // 2, only row 2 shows its details.
                if ( rowPostion == position ) {
                    rowView.findViewById(R.id.function_info).setVisibility(View.VISIBLE);
                }
                else
                    rowView.findViewById(R.id.function_info).setVisibility(View.GONE);
                
    		    return rowView ;
    	    	  }

      
      /**
       * Records the row position at bind time, so a click toggles that row and not whichever row
       * was bound last.
       */
      private class imageViewClickListener implements View.OnClickListener {
          View rowView = null;
          int rowPos = -1;

          public imageViewClickListener(View row, int rowPosition) {
              rowView = row;  
              rowPos = rowPosition;
          }

          public void onClick(View v) {
        	  
        	  if ( mListState == RECENT_LIST )
        		  NHNService.sendNClicks(413);
        	  else if ( mListState == CATEGORY_FUNC_LIST )
        		  NHNService.sendNClicks(417);
        	  
        	  // Tapping the button on the expanded row collapses it; on any other row it moves the
        	  // expansion there, e.g. rowPostion 3 and a tap on row 5 gives 5.
        	  if ( rowPos ==  rowPostion )
        		  rowPostion = -1;
        	  else
        		  rowPostion = rowPos;
        	  
              // Redraws every row so that the row expanded before is collapsed in the same pass.
              notifyDataSetChanged();
          }
      };
      
  }
   
   /**
    * onCreate and onUpgrade do nothing, so CELLFUNC_INFO must already exist in the opened file;
    * only RECENT_FUNC is created here, and building a helper opens the database for writing right
    * away.
    */
   public class FuncSQLiteHelper extends SQLiteOpenHelper
   {
     private static final int DATABASE_VERSION = 1;
     private static final String DATABASE_NAME = "cellfunc.db";

     public FuncSQLiteHelper(Context context) 
     {
       super(context, DATABASE_NAME, null, DATABASE_VERSION);
       initFunctionDatabase();
     }     
     
     public FuncSQLiteHelper(Context context, String db)
     {
       super(context, db, null, DATABASE_VERSION);
       initFunctionDatabase();         
     }     
     
     public void onCreate(SQLiteDatabase db)
     {   
     }
     
     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
     {
     }
     
      void initFunctionDatabase()
     {
        String query = "CREATE TABLE IF NOT EXISTS RECENT_FUNC (ID integer primary key autoincrement, NAME text)";
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query);         
     }
     
     /**
      * Returns the last matching row's data, or null when no row has that name. CELLFUNC_INFO
      * columns 1 to 5 are passed in the order the FunctionInfo constructor expects.
      */
     private FunctionInfo getFuncInfoByName(String name)
     {
       String query = "SELECT * FROM CELLFUNC_INFO";
       query += "  WHERE name = '" + name + "'";
 
       Cursor cursor = getWritableDatabase().rawQuery(query, null);
       
       FunctionInfo func = null;
       
       if (cursor.moveToFirst())
       {
           do 
           {         
             func = new FunctionInfo(cursor.getString(1), cursor.getString(5), cursor.getString(2),
                                                            cursor.getString(3), cursor.getString(4));
           } while (cursor.moveToNext());
       }    
       cursor.close();
       return func;         
     }
     
     /**
      * Reads up to recentCount distinct names from RECENT_FUNC, ordered by id descending, then
      * trims the table and turns each name into a FunctionInfo.
      */
     public ArrayList<FunctionInfo> getRecentFuncInfo(int recentCount)
     {
       ArrayList<String> recentFuncList = new ArrayList<String>();
       
       String q1 = "select distinct NAME from RECENT_FUNC order by id desc limit 0, " + recentCount;
       
       SQLiteDatabase db = getWritableDatabase();
       
       String funcName = "";
       Cursor cursor = db.rawQuery(q1, null);
       if ( cursor.moveToFirst())
       {
         do {
           funcName = cursor.getString(0);
           recentFuncList.add(funcName);
         }while ( cursor.moveToNext() );
       }
       
       cursor.close();
       
       //delete RECENT_FUNC rows older than the last listed function
       if ( recentFuncList.size() > 0 )
       {
           int recentFuncID = getLastUseFuncId(funcName);
           if ( recentFuncID > 0 )
               deleteOldFuncInfo(recentFuncID);
       }
       
       ArrayList<FunctionInfo> funcList = new ArrayList<FunctionInfo>();
       
       int cnt = recentFuncList.size();
       // Keeps the order of the query; a name with no match in CELLFUNC_INFO adds a null entry.
       for ( int i = 0; i < cnt; i++ )
       {
         funcName = recentFuncList.get(i);
         funcList.add(getFuncInfoByName(funcName));
       }    
       
       return funcList;
     }
     
     /*
      * Get the latest id of the given function name in RECENT_FUNC
      */
     private int getLastUseFuncId(String funcName)
     {
         String q1 = "select id from RECENT_FUNC where name = '" + funcName + "' order by id desc limit 0, 1 ";
         
         SQLiteDatabase db = getWritableDatabase();
         
         int recentFuncID = -1;
         Cursor cursor = db.rawQuery(q1, null);
         if ( cursor.moveToFirst())
         {
           do {
              recentFuncID = cursor.getInt(0);
           }while ( cursor.moveToNext() );
         }
         
         cursor.close();
         return recentFuncID;
     }
     
     /*
      * Delete oldFuncInfo in RECENT_FUNC 
      */
     
     private void deleteOldFuncInfo(int fromFuncID)
     {
       String query = "delete from RECENT_FUNC where ID < " + fromFuncID;
       
       SQLiteDatabase db = getWritableDatabase();
       db.execSQL(query);
     }
     
     /*
      * Get last used function name.
      */
     public String getLastFuncName()
     {
         String funcName = "";
         String query1 = "select NAME from RECENT_FUNC order by id desc limit 0, 1";
         
         Cursor cursor = getWritableDatabase().rawQuery(query1, null);
         
         if ( cursor.moveToFirst())
         {
           do {
                 funcName = cursor.getString(0);
           }while ( cursor.moveToNext() );
         }
         
         cursor.close();
         return funcName;
     }
     
     /*
      * Insert function name which is used latest.
      */
     public void addRecentFuncInfo(final String name)
     {
         // Skips the insert only when the name equals the most recent entry, so tapping the same
         // function twice in a row stores one row. The value is trimmed and bound as a parameter
         // when it is stored.
         if ( !name.equals(getLastFuncName()) ) //2 same row will not be added.
         {
           SQLiteDatabase db = getWritableDatabase();
        
           String query = "insert into RECENT_FUNC (NAME) values (?)";             
           db.execSQL(query, new Object[] { name.trim() });

        }
     }
     
     
     /**
      * Adds a WHERE clause only when a filter applies. For example, cate "math" with keyword "SU"
      * gives "WHERE cate = ? AND name LIKE ? ORDER BY name ASC" with the arguments math and SU%;
      * "all" with an empty keyword returns the whole table.
      */
     public ArrayList<FunctionInfo> getAllFuncInfo(String cate, String keyword)
     {
       ArrayList<FunctionInfo> funcList = new ArrayList<FunctionInfo>();
       ArrayList<String> args = new ArrayList<String>();
       String query = "SELECT * FROM CELLFUNC_INFO";
       boolean use_cate = false;
       
       if (!cate.equals("") && !cate.equals("all") 
                 || !keyword.isEmpty() )
         query += "  WHERE ";
       
       if (!cate.equals("") && !cate.equals("all") )
       {
         use_cate = true;
         query += "  cate = ?";
         args.add(cate);
       }
       if (!keyword.isEmpty())
       {
         if ( use_cate )
           query += " AND ";
       
           query += "  name LIKE ?";
           // The trailing % makes this a prefix match; SQLite's LIKE ignores case for ASCII
           // letters by default.
           args.add(keyword + "%");
       }
         
       query += " ORDER BY name ASC";  
       
       Logger.d("===> " + query ) ;
       
       Cursor cursor = getWritableDatabase().rawQuery(query, args.toArray(new String[0]));
       
       
       FunctionInfo func = null;
       
       if (cursor.moveToFirst())
       {
           do 
           {
             func = new FunctionInfo(cursor.getString(1), cursor.getString(5), cursor.getString(2),
                 cursor.getString(3), cursor.getString(4));
             funcList.add(func);
           } while (cursor.moveToNext());
       }
       cursor.close();
       return funcList;         
     }
   }
   
   
   void initDatabase()
   {
	   // The file name depends on the language text at the time of the call; if
	   // Util.getLanguageText returned "en", the path would end in cellfunc_en.db inside the app's
	   // database folder.
	   File outPath = getContext().getDatabasePath("cellfunc_" + Util.getLanguageText(getContext()) + ".db");
	   mFuncDatabasePath = outPath.getAbsolutePath();
   }
   

   void buildRecentFuncList()
   {
	   // The helper is closed before the adapter is built, because the list entries are already
	   // copied into plain objects.
	   FuncSQLiteHelper dbHelper = new FuncSQLiteHelper(getContext(), mFuncDatabasePath );
	   
       // Shows at most 20 functions, and getRecentFuncInfo trims older RECENT_FUNC rows as a side
       // effect.
       ArrayList<FunctionInfo> recentFuncInfo = dbHelper.getRecentFuncInfo(20);
       dbHelper.close();
	   
    	FuncInfoListAdapter funcInfoListAdapter = new FuncInfoListAdapter(getContext(), recentFuncInfo);
    	mFuncList.setAdapter(funcInfoListAdapter);
    	funcInfoListAdapter.notifyDataSetChanged();
        mListState = RECENT_LIST;
    	
        mFuncList.setOnItemClickListener(new funcOnItemClickListener(this));
   }
   
   /**
    * Builds a fixed list of nine categories. Each key matches a value in the cate column used by
    * getAllFuncInfo, and "all" clears the filter. The second argument to getString is passed as a
    * format argument.
    */
   void buildCateFuncList()
   {
       ArrayList<FunctionCate> cate = new ArrayList<FunctionCate>();
       cate.add(new FunctionCate("all", getContext().getString(R.string.cellfunc_cate_all, "All"), "cellfunc_cate_all"));
       cate.add(new FunctionCate("math", getContext().getString(R.string.cellfunc_cate_math, "Mathmatics"), "cellfunc_cate_math"));
       cate.add(new FunctionCate("date", getContext().getString(R.string.cellfunc_cate_date, "Date/Time"), "cellfunc_cate_date"));
       cate.add(new FunctionCate("logic", getContext().getString(R.string.cellfunc_cate_logic, "Logic"), "cellfunc_cate_logic"));
       cate.add(new FunctionCate("info", getContext().getString(R.string.cellfunc_cate_info, "Information"), "cellfunc_cate_info"));
       cate.add(new FunctionCate("stats", getContext().getString(R.string.cellfunc_cate_stats, "Statistics"), "cellfunc_cate_stats"));
       cate.add(new FunctionCate("eng", getContext().getString(R.string.cellfunc_cate_eng, "Engineering"), "cellfunc_cate_eng"));
       cate.add(new FunctionCate("ref", getContext().getString(R.string.cellfunc_cate_ref, "Reference"), "cellfunc_cate_ref"));
       cate.add(new FunctionCate("string", getContext().getString(R.string.cellfunc_cate_string, "Text"), "cellfunc_cate_string"));
       
    	FuncCateListAdapter funcCateListAdapter = new FuncCateListAdapter(getContext(), cate);
    	mFuncCateList.setAdapter(funcCateListAdapter);
    	funcCateListAdapter.notifyDataSetChanged();
        
        mFuncCateList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long arg3)
            {
            	NHNService.sendNClicks(415);
            	
            	FunctionCate cates = (FunctionCate) mFuncCateList.getItemAtPosition(position);
            	
            	// Only the category changes; any prefix typed earlier stays in mFuncSearchWord and
            	// still narrows the list.
            	mSearchCate = cates.getCate();
            	
            	buildFuncInfoList();
            	mFuncCateList.setVisibility(View.GONE);
            	mFuncList.setVisibility(View.VISIBLE);

            }
        	
        });
        
   }
   
   
   void buildFuncInfoList()
   {
       // The null check makes this do nothing before attach, for example if the text watcher or a
       // category click fires early.
       if ( mFuncList != null )
       {
		   FuncSQLiteHelper dbHelper = new FuncSQLiteHelper(getContext(), mFuncDatabasePath );
		   
	       ArrayList<FunctionInfo> funcInfo = dbHelper.getAllFuncInfo(mSearchCate, mFuncSearchWord);
	       dbHelper.close();
	    	
	    	FuncInfoListAdapter funcInfoListAdapter = new FuncInfoListAdapter(getContext(), funcInfo);
	    	mFuncList.setAdapter(funcInfoListAdapter);
	    	funcInfoListAdapter.notifyDataSetChanged();
            
	        // Set even when this is reached from the text search, so row clicks then send the
	        // category-list codes.
	        mListState = CATEGORY_FUNC_LIST;
	    	
	        mFuncList.setOnItemClickListener(new funcOnItemClickListener(this));
       }
   }
   
   /**
    * The constructor takes cate, res_id, name, syntax, desc, which is not the table's column
    * order, so callers pass cursor columns 1, 5, 2, 3, 4.
    */
   class FunctionInfo {
        private String cate;
        private String res_id;
        private String name;
        private String syntax;
        private String desc;

        FunctionInfo(String cate, String res_id, String name, String syntax, String desc)
        { 
            this.cate = cate;
            this.res_id = res_id;
            this.name = name;
            this.syntax = syntax;
            this.desc = desc;
        }
        
        public String getCate()
        {
        	return cate;
        }
        
        public String getRes_id()
        {
        	return res_id;
        }
        
        public String getName() {
            return name;
        }
        
        public String getSyntax()
        {
        	return syntax;
        }
        
        public String getDesc()
        {
        	return desc;
        }
    }
   
   /**
    * Holds a category key, its display label and its res_id; the constructor takes them as (cate,
    * name, res_id).
    */
   class FunctionCate {
       private String cate;
       private String res_id;
       private String name;

       FunctionCate(String cate, String name, String res_id)
       { 
           this.cate = cate;
           this.name = name;
           this.res_id = res_id;
       }
       
       public String getName() {
           return name;
       }
       
       public String getCate()
       {
           return cate;
       }
       
       public String getRes_id()
       {
           return res_id;
       }
   }
   
   /**
    * Holds the selector view itself; a tap stores the function as recent, records its name, and
    * removes the selector from its parent view group.
    */
   private class funcOnItemClickListener implements AdapterView.OnItemClickListener {

       View funcSelector=null;
       
       public funcOnItemClickListener(View row)
       {
       	funcSelector = row;
       }
       
       @Override
       public void onItemClick(AdapterView<?> adapterView, final View view, final int position,
                       long arg3) {
   		  
    	  if ( mListState == RECENT_LIST )
    		  NHNService.sendNClicks(412);
    	  else if ( mListState == CATEGORY_FUNC_LIST )
    		  NHNService.sendNClicks(416);
    	  
           // mFuncList is the list this listener is set on, so the position refers to its current
           // adapter.
           FunctionInfo func = (FunctionInfo) mFuncList.getItemAtPosition(position);
  		   String funcName = func.getName();
   
           //insert into database => for recently used option
		   FuncSQLiteHelper dbHelper = new FuncSQLiteHelper(getContext(), mFuncDatabasePath );
		   dbHelper.addRecentFuncInfo(funcName);
		   dbHelper.close();
           
		   // Set before the view is removed, so an onDetach callback triggered by the removal
		   // already sees the chosen name.
		   mSelectedFunction = funcName; //record selected function name
           ((ViewGroup)funcSelector.getParent()).removeView(funcSelector);
           
       }
   }

   /**
    * Only the database path is set here; the language is read at construction, so this instance
    * keeps that file afterwards.
    */
   private void init()
   {
	   initDatabase();
   }
   
	@Override
	public void onSpnnerClicked(CustomSpinner spinner,
			String clickedButtonCaption) 
	{

	}
    @Override
    public void onClick(View v) 
    {   
       
    }
    
	@Override
	protected void onAttachedToWindow() 
	{
	    super.onAttachedToWindow();
	    
	    // Cleared so that a selection made during an earlier attachment is not reported again.
	    mSelectedFunction = "";
	    
	    mFuncCateList = (ListView) this.findViewById(R.id.func_cate_list);
		mFuncList = (ListView) this.findViewById(R.id.func_search_list);
		mFuncSearch = (EditText) this.findViewById(R.id.func_input_text);

	    // Must follow the findViewById calls because it uses mFuncList without a null check.
	    buildRecentFuncList();//recently used functions are shown by default.

	    mFuncList.setEmptyView(findViewById(R.id.recent_func_empty));//default when there is no recent data.
		
	    // Removes the watcher from the previous attach, if any, before adding a new one.
	    if (mFuncSearchWatcher != null)
	        mFuncSearch.removeTextChangedListener(mFuncSearchWatcher);
	    mFuncSearch.addTextChangedListener(mFuncSearchWatcher =
	    	    new TextWatcher(){
	    	        public void afterTextChanged(Editable s) {
	    				// Typing resets the category to "all", so the search covers every
	    				// category, and each edit runs a new query.
	    				mSearchCate = "all";
	    				mFuncSearchWord = s.toString();
	    				buildFuncInfoList();
		    			mFuncCateList.setVisibility(View.GONE);
		    			mFuncList.setVisibility(View.VISIBLE);

	    	        }
	    	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	    	        public void onTextChanged(CharSequence s, int start, int before, int count){}
	    	});
	    
	    
        // Checked after the recent list is built: with no recent functions, the category button is
        // clicked, otherwise the recent button, so whatever handler that button carries runs as if
        // it had been tapped.
        ListAdapter listAdapter = this.mFuncList.getAdapter();
        boolean isEmpty = listAdapter.isEmpty();
        CompoundButton btnCategory = (CompoundButton) findViewById(isEmpty ? R.id.btn_func_cate : R.id.btn_func_latest);
		btnCategory.performClick();
		
        // Called last, so the listener sees the views already found and the list already filled.
        if (attachDetachListener != null) {
            attachDetachListener.onAttach(this);
        }
	}
	
	protected void onDetachedFromWindow() 
	{
	    // The listener is told after the superclass detach, which also runs when a row tap removes
	    // this view.
	    super.onDetachedFromWindow();

        if (attachDetachListener != null) {
            attachDetachListener.onDetach(this);
        }
	}

}
