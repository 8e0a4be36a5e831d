/*
 * Builds the shape gallery. onCreate inflates the shape layout to fill the given toolbar
 * container, then fills its grid with one 48dp tile per shape drawable. The class also exposes the
 * Download folder on external storage as the default save location, resolved once when the class
 * loads. Grid taps are accepted but not acted on.
 */
package com.quatenix.office;

import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShapeView {
	public static final String DEFAULT_SAVE_PATH;
	
	static {
		// Computed once at class load, so an external storage root of /sdcard gives
		// /sdcard/Download.
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		File downloadDir = new File(path, "Download");
		DEFAULT_SAVE_PATH = downloadDir.getAbsolutePath();		
	}
	
	private MainActivity activity;

	/**
	 * get defaultSavePath path/Download
	 * 
	 * @return the Download directory on external storage
	 */
	public static String getDefaultSavePath() {
		return DEFAULT_SAVE_PATH;
	}
	
	public void onCreate(final MainActivity parent,
		RelativeLayout mainToolbar, CustomSurfaceView view) {
		
        activity =parent;
        LayoutInflater li=parent.getLayoutInflater();
        LinearLayout shapeView=(LinearLayout)li.inflate(R.layout.shape,null);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.MATCH_PARENT);
        mainToolbar.addView(shapeView,llp);
		// The grid is found through the activity, so the addView call above must already have
		// attached the inflated layout to the activity's hierarchy.
		GridView shapeGridView = (GridView) activity
		.findViewById(R.id.shape_grid);
		shapeGridView.setAdapter(new ColorPickerAdapter(parent));
		// The click listener is empty, so tapping a tile has no effect here.
		shapeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
			}
		});
	}
	

	
	/**
	 * Adapter over the shape icons, despite its name. Position is the only key, since getItem
	 * returns null and getItemId returns 0.
	 */
	class ColorPickerAdapter extends BaseAdapter {
		private Context context;
		private int cellSize;
		private List<Integer> shapeList;
		
		public ColorPickerAdapter(Context context) {
			this.context = context;
			// 48dp converted to pixels, so 96 px at density 2.0.
			this.cellSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources()
							.getDisplayMetrics());
			int [] shapeArr={R.drawable.shape_rect,R.drawable.shape_ellipse,
					R.drawable.shape_roundrec,R.drawable.shape_lightningbolt,R.drawable.shape_line1,
					R.drawable.shape_line2,R.drawable.shape_line3,R.drawable.shape_line4,R.drawable.shape_arrow1,
					R.drawable.shape_arrow2,R.drawable.shape_arrow3,R.drawable.shape_arrow4,
					R.drawable.shape_flowchart1,R.drawable.shape_flowchart2,R.drawable.shape_flowchart3,
					R.drawable.shape_flowchart4,R.drawable.shape_math1,R.drawable.shape_math2,
					R.drawable.shape_math3,R.drawable.shape_math4,R.drawable.shape_star1,
					R.drawable.shape_star2,R.drawable.shape_star3,R.drawable.shape_star4};
			shapeList = new ArrayList<Integer>();
			for( int i=0;i<shapeArr.length;i++) {
				shapeList.add(shapeArr[i]);
			}
			
		}

		@Override
		public int getCount() {
			return shapeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cellView;
			// New tiles are square ImageViews of cellSize, and recycled ones are reused as they
			// are.
			if (convertView == null) {
				ImageView imageView = new ImageView(context);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						cellSize, cellSize);
				imageView.setLayoutParams(lp);
				cellView = imageView;
			} else {
				cellView = (ImageView) convertView;
			}
			// The shape icon is set as the background rather than the image, and the view id is
			// set to the position.
			cellView.setBackgroundResource(shapeList.get(position));
			int currID=position;
			cellView.setId(currID);
			return cellView;
		}

	}	

}
