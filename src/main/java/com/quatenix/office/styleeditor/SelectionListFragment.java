/*
 * Builds a style choice list from arguments, as either drawable images or strings, and marks the
 * selected row with a check icon. A row click redraws the marks, logs an event for font size, font
 * family or border style, and sends the chosen value to the parent fragment. When both arrays are
 * given, the list shows the images and an up/down spinner steps through the strings, which are
 * sent under a separate text style type. The close button logs and calls the parent's
 * onBackPressed. Destroying the view asks the StyleManager to refresh text, paragraph and shape
 * styles and then the style data.
 */
package com.quatenix.office.styleeditor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.office.Logger;
import com.quatenix.office.R;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.style.Styles;
import com.quatenix.office.utils.Util;

public class SelectionListFragment extends BaseFragment {

	public static final String KEY_STYPE_TYPE = "styleType";
	public static final String KEY_IMAGE_ITEMS = "imageItems";
	public static final String KEY_TEXT_ITEMS = "textItems";
	public static final String KEY_SELECTED_INDEX = "selectedIndex";
	public static final String KEY_TITLE = "title";
	public static final String KEY_SELECTED_TEXT_INDEX = "selectedTextIndex";
	public static final String KEY_STYLE_TYPE_TEXT = "styleTypeText";

	/**
	 * Drawable resource ids; each is both the row image and the value sent on a click.
	 */
	private int[] imageItems;
	private String[] textItems;
	/**
	 * -1, the default when the argument is missing, means no row is selected.
	 */
	private int selectedIndex;
	private int styleType;
	private int selectedTextIndex;
	/**
	 * Style type used for values coming from the spinner, as distinct from styleType for list
	 * clicks.
	 */
	private int textStyleType;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		imageItems = args.getIntArray(KEY_IMAGE_ITEMS);
		textItems = args.getStringArray(KEY_TEXT_ITEMS);
		selectedIndex = args.getInt(KEY_SELECTED_INDEX, -1);
		styleType = args.getInt(KEY_STYPE_TYPE,-1);
		selectedTextIndex = args.getInt(KEY_SELECTED_TEXT_INDEX,-1);
		textStyleType = args.getInt(KEY_STYLE_TYPE_TEXT,-1);

		View root = inflater.inflate(R.layout.style_editor_selection_list, container, false);

		//-----------------------------
		// List Items
		//-----------------------------

		BaseAdapter listAdapter = null;

		ListView list = (ListView)root.findViewById(R.id.style_editor_list);

		// Images take priority when both arrays are present; with neither, the adapter stays null
		// and the list is empty.
		if( imageItems != null )
		{
			listAdapter = new ImageItemAdapter(imageItems);
			Logger.d("image list");
		}
		else if( textItems != null )
		{
			listAdapter = new TextItemAdapter(textItems);
			Logger.d("text list");
		}

		list.setAdapter(listAdapter);
		// listAdapter is assigned in two branches, so this final copy is what the anonymous
		// listener can capture.
		final BaseAdapter _listAdapter = listAdapter;

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click updates selectedIndex for image lists, and both selectedIndex and
				// selectedTextIndex for text-only lists.
				if( imageItems != null )
					selectedIndex = position;
				else if( textItems != null )
				{
					selectedTextIndex = position ;
					selectedIndex = position;
				}

				// Redraws rows so the check mark moves to the clicked position.
				_listAdapter.notifyDataSetChanged();

				// target and parent2 are the same parent fragment; it must be a
				// StyleEditorMainFragment for the second cast to succeed.
				BaseFragment target = (BaseFragment)getParentFragment();

				StyleEditorMainFragment parent2= (StyleEditorMainFragment) getParentFragment();

				if ( styleType == Styles.ChangeSelectedStyleType_FontSize){

					NHNService.sendNClicks(parent2._nativeQuatenixOffice.getDocumentType(), 60, 195, 360);

				} else if (styleType == Styles.ChangeSelectedStyleType_FontFamily){

					NHNService.sendNClicks(parent2._nativeQuatenixOffice.getDocumentType(), 70, 205, 370);

				} else if (styleType == Styles.ChangeSelectedStyleType_BorderStyle) {

					NHNService.sendNClicks(parent2._nativeQuatenixOffice.getDocumentType(), 108, 243, 410);

				}


				// For image lists the resource id goes in the index parameter with value 1; for
				// example, clicking row 2 sends imageItems[2]. Text lists send the string itself.
				if( imageItems != null )
					target.updateSelfStyleValue(styleType, imageItems[position], 1);
				else
					target.updateSelfStyleValue(styleType, textItems[position]);
			}
		});


		View closeButton = root.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StyleEditorMainFragment parent2= (StyleEditorMainFragment) getParentFragment();

				if ( styleType == Styles.ChangeSelectedStyleType_FontSize){

					NHNService.sendNClicks(parent2._nativeQuatenixOffice.getDocumentType(), 59, 194, 359);

				} else if (styleType == Styles.ChangeSelectedStyleType_FontFamily){

					NHNService.sendNClicks(parent2._nativeQuatenixOffice.getDocumentType(), 69, 204, 369);

				} else if (styleType == Styles.ChangeSelectedStyleType_BorderStyle) {

					NHNService.sendNClicks(parent2._nativeQuatenixOffice.getDocumentType(), 105, 240, 407);

				}


				parent2.onBackPressed();
			}
		});

		// Text size Spinner View Implements
		View textItemWrapper = root.findViewById(R.id.style_editor_text_item_wrapper);

		// The spinner appears only in mixed lists, where text values sit beside image rows.
		if ( imageItems != null &&  textItems != null ) {

			textItemWrapper.setVisibility(View.VISIBLE);

			UpDownSpinnerView spinnerView = (UpDownSpinnerView) textItemWrapper.findViewById(R.id.style_editor_size);
			spinnerView.setValues(textItems);
			spinnerView.setSelectedIndex(selectedTextIndex, false);
			spinnerView.setEnableTextClick(false);
			spinnerView.setStyleContext(styleType);

			spinnerView.setUpDownSpinnerViewListener(new UpDownSpinnerView.UpDownSpinnerViewListener() {
				@Override
				public void valueChanged(int viewId, String value, int index) {
					BaseFragment frag = (BaseFragment) getParentFragment();
					frag.updateSelfStyleValue(textStyleType, value);
				}

				@Override
				public void requestShowFullList(int viewId, String[] strings, int selectedIndex) {
				}
			});
		} else {

			// The separator is hidden along with the spinner so no divider is left.
			textItemWrapper.setVisibility(View.GONE);
			root.findViewById(R.id.sep_hidable).setVisibility(View.GONE);

		}

		//Title
		int title = args.getInt(KEY_TITLE, 0);
		// The title is a string resource id; 0 keeps the layout's default text.
		if( title != 0 )
		{
			TextView titleView = (TextView)root.findViewById(R.id.style_editor_selection_list_title);
			titleView.setText(title);
		}

		Util.disableMultiTouchViews((ViewGroup)root);
		return root;
	}

	@Override
	public void onStart() {

		super.onStart();
		// Runs after the view exists, scrolling the list so the preselected row is visible.
		if( selectedIndex >= 0 )
		{
			ListView list = (ListView)getView().findViewById(R.id.style_editor_list);
			list.setSelection(selectedIndex);
		}
	}

	@Override
	public void onDestroyView() {
		// Each call assumes the activity implements StyleManager; otherwise getStyleManager
		// returns null.
		getStyleManager().requestTextStyle();
		getStyleManager().requestParaStyle();
		getStyleManager().requestShapeStyle();

		getStyleManager().requestStyleData();
		super.onDestroyView();
	}


	/**
	 * Inner, non-static adapters read the fragment's selectedIndex directly, so
	 * notifyDataSetChanged shows a click's new selection.
	 */
	private class ImageItemAdapter extends BaseAdapter {

		private int[] imageItems;

		ImageItemAdapter(int[] items) {
			imageItems = items;
		}

		@Override
		public int getCount() {
			return imageItems.length;
		}

		@Override
		public Object getItem(int i) {
			// Rows are resolved by position against the array, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {

			View view = convertView;

			if( view == null )
			{
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.style_editor_list_item_image, viewGroup, false) ;
			}

			ImageView item = (ImageView)view.findViewById(R.id.image_item);
			ImageView selectionMark = (ImageView)view.findViewById(R.id.selected_mark);
			item.setImageResource(imageItems[i]);

			//Selection Mark Image
			int imageId = 0;
			if( selectedIndex == i )
				imageId = R.drawable.icon_v_check_on;
			selectionMark.setImageResource(imageId);

			return view;
		}
	}

	private class TextItemAdapter extends BaseAdapter {

		private String[] textItems;

		public TextItemAdapter(String[] items) {
			textItems = items;
		}

		@Override
		public int getCount() {
			return textItems.length;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View view = convertView;

			if( view == null )
			{
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.style_editor_list_item_text, viewGroup, false);
			}

			TextView item = (TextView)view.findViewById(R.id.text_item);
			ImageView selectionMark = (ImageView)view.findViewById(R.id.selected_mark);

			//Font face for current item
			Typeface typeface = getTypeface(textItems[i]);
			item.setTypeface(typeface);

			//Item text
			item.setText(textItems[i]);

			//Selection Mark Image
			int imageItemId = 0;
			// selectedIndex comes from the arguments or a click; selectedTextIndex is set by clicks in a
			// text-only list.
			if( (selectedIndex == i) || (imageItems==null && selectedTextIndex == i)) {
				// With arguments selectedIndex 3 and selectedTextIndex 5 in a text-only list, rows
				// 3 and 5 are both checked until a click sets both to the clicked row.
				imageItemId = R.drawable.icon_v_check_on;
			}

			selectionMark.setImageResource(imageItemId);

			return view;
		}

		private Typeface getTypeface(String value)
		{
			if( value==null ) return Typeface.DEFAULT;

			// Matching is exact and case-sensitive: "Courier" gets monospace, while "courier" or
			// "Arial" falls back to sans serif.
			if( value.equals("Serif") || value.equals("Times")  )
				return Typeface.SERIF;
			else if( value.equals("Monospace") || value.equals("Courier") )
				return Typeface.MONOSPACE;
			else
				return Typeface.SANS_SERIF;

		}

	}

}
