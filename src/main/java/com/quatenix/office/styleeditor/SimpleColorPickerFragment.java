/*
 * Shows a grid of preset colors, a row of recently used colors and up to two tabs, each bound to a
 * style type, and passes the picked color to the parent style editor fragment through
 * updateSelfStyleValue. onCreateView reads the arguments and wires the listeners, onViewCreated
 * sets up the tabs, onStart loads the history from shared preferences and onStop writes it back.
 * currTabStyleValue, the last picked color and its changed flag are shared by all the click
 * handlers and decide what the parent receives.
 */
package com.quatenix.office.styleeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RadioButton;

import com.quatenix.office.ColorPickerAdapter;
import com.quatenix.office.ColorPickerAdapter.ColorItem;
import com.quatenix.office.ColorView;
import com.quatenix.office.Logger;
import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.style.Styles;
import com.quatenix.office.utils.Util;

import java.util.LinkedList;

/**
 * Must be a child of StyleEditorMainFragment, because the handlers cast getParentFragment() to it
 * and to BaseFragment.
 */
public class SimpleColorPickerFragment extends BaseFragment
{
	/**
	 * Argument keys read in onCreateView; the _1 keys describe the first tab and the _2 keys the
	 * second, whose style type decides whether a second tab is shown.
	 */
	public static final String KEY_CURRENT_VALUE_1	= "currentValue1";
	public static final String KEY_CURRENT_VALUE_2	= "currentValue2";
	public static final String KEY_STYPE_TYPE_1		= "styleType1";
	public static final String KEY_STYPE_TYPE_2		= "styleType2";
	public static final String KEY_CURRENT_VALUE_VALID_1	= "currentValue1Valid1";
	public static final String KEY_CURRENT_VALUE_VALID_2	= "currentValue1Valid2";
	public static final String KEY_COLOR_EMPTY_1	= "colorEmpty1";
	public static final String KEY_TITLE_1			= "title1";
	public static final String KEY_TITLE_2			= "title2";
	/**
	 * Holds a style type, not a tab index; it is compared with styleType1 and styleType2 to pick
	 * the active tab.
	 */
	public static final String KEY_SELECTED_TAB_STYLE_VALUE = "selectedTabStyleValue";
	
	/**
	 * Initial color of each tab; getCurrentColor uses it only when the matching valueValid flag is
	 * set.
	 */
	private int				value1;
	private int				value2;
	private int				styleType1;
	private int				styleType2;
	private boolean			valueValid1;
	private boolean			valueValid2;
	/**
	 * Passed to ColorPickerAdapter.refreshColors for the active tab; the second tab's flag is not
	 * read from the arguments and is always true.
	 */
	private boolean			colorEmpty1;
	private boolean			colorEmpty2;
	private int 			title1;
	private int 			title2;
	/**
	 * Style type of the active tab, sent as the style type with every color update and clear.
	 */
	private int				currTabStyleValue;
	
	/**
	 * Last color passed to updateColor; once the flag is set it wins over value1 and value2 in
	 * getCurrentColor for both tabs, and nothing after onCreateView sets it back to false.
	 */
	private int				currSelectedColor;
	private boolean			currSelectedColorChanged;
	
	/**
	 * Newest first, trimmed to six by addColorHistory, and saved as PREF_HISTORY_SIZE plus one
	 * PREF_HISTORY_COLOR key per index.
	 */
	private LinkedList<Integer> colorHistory;
	private static final String PREF_HISTORY_SIZE 	= "historySize";
	private static final String PREF_HISTORY_COLOR 	= "historyColor";




	/**
	 * Every argument has a default, so missing keys give -1 style types and titles, invalid
	 * initial values and colorEmpty1 true; the history list is recreated here and filled later by
	 * onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		colorHistory = new LinkedList<Integer>();
		
		Bundle bundle = getArguments();
		styleType1 = bundle.getInt(KEY_STYPE_TYPE_1, -1);
		title1 = bundle.getInt(KEY_TITLE_1, -1);
		value1 = bundle.getInt(KEY_CURRENT_VALUE_1, -1);
		valueValid1 = bundle.getBoolean(KEY_CURRENT_VALUE_VALID_1, false);
		colorEmpty1 = bundle.getBoolean(KEY_COLOR_EMPTY_1, true);
		styleType2 = bundle.getInt(KEY_STYPE_TYPE_2, -1);
		title2 = bundle.getInt(KEY_TITLE_2, -1);
		value2 = bundle.getInt(KEY_CURRENT_VALUE_2, -1);
		valueValid2 = bundle.getBoolean(KEY_CURRENT_VALUE_VALID_2, false);
		colorEmpty2 = true;
		currTabStyleValue = bundle.getInt(KEY_SELECTED_TAB_STYLE_VALUE, 0);
		currSelectedColorChanged = false;
		
		View v = inflater.inflate(R.layout.style_editor_color_simple, container, false);
		GridView colorGrid = (GridView)v.findViewById(R.id.color_grid);

		final ColorPickerAdapter adapter = new ColorPickerAdapter(container.getContext());
		// Any currTabStyleValue other than styleType1, including the default 0, selects
		// colorEmpty2.
		adapter.refreshColors( (currTabStyleValue == styleType1)? colorEmpty1: colorEmpty2 );
		colorGrid.setAdapter( adapter );
		colorGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter stores a ColorItem as each cell's tag; its kind selects clearing,
				// opening the full picker, or applying the color directly.
				ColorItem colorValue = (ColorItem)view.getTag();
				if (colorValue.isClear()) {
					clearColor();
				}
				else if (colorValue.isComplex()) {
					// The full picker is added through the parent's child fragment manager over
					// style_editor_sub_screen, targeting this fragment with request code 1; the
					// current color and its validity seed it, and styleType1 goes under fontColor
					// whatever tab is active.
					StyleEditorMainFragment frag = (StyleEditorMainFragment) getParentFragment();
					
					Bundle newBundle = new Bundle();
					newBundle.putInt("initialColor", getCurrentColor());
					newBundle.putBoolean("initialColorSetted", isCurrentColorValid());
					newBundle.putInt("fontColor", styleType1);
					
					ComplexColorPickerFragment complexFrag = new ComplexColorPickerFragment();
					complexFrag.setArguments(newBundle);
					complexFrag.setTargetFragment(SimpleColorPickerFragment.this, 1);
					
					frag.getChildFragmentManager().beginTransaction()
							.add(R.id.style_editor_sub_screen, complexFrag)
							.commit();
				}
				else {
					// Grid picks apply at once and are not added to the history.
					updateColor(colorValue.getColor(), false);
				}
                // Click codes depend only on styleType1, not on the active tab; any other style
                // type sends nothing.
                if(!colorValue.isComplex()) {
                    StyleEditorMainFragment frag = (StyleEditorMainFragment) getParentFragment();
                    NativeQuatenixOffice _nativeQuatenixOffice = frag._nativeQuatenixOffice;
                    if(styleType1 == Styles.ChangeSelectedStyleType_FontColor) {
                        NHNService.sendNClicks(
                                _nativeQuatenixOffice.getDocumentType(),
                                65,
                                200,
                                365);
                    } else if(styleType1 == Styles.ChangeSelectedStyleType_BackgroundColor) {
                        NHNService.sendNClicks(
                                _nativeQuatenixOffice.getDocumentType(),
                                101,
                                236,
                                403);
                    }
                } else {
                    StyleEditorMainFragment frag = (StyleEditorMainFragment) getParentFragment();
                    NativeQuatenixOffice _nativeQuatenixOffice = frag._nativeQuatenixOffice;
                    if(styleType1 == Styles.ChangeSelectedStyleType_FontColor) {
                        NHNService.sendNClicks(
                                _nativeQuatenixOffice.getDocumentType(),
                                66,
                                201,
                                366);
                    } else if(styleType1 == Styles.ChangeSelectedStyleType_BackgroundColor) {
                        NHNService.sendNClicks(
                                _nativeQuatenixOffice.getDocumentType(),
                                102,
                                237,
                                404);
                    }
                }
			}
		});
		
		// Sends its code and then hands the back action to the parent's onBackPressed.
		v.findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StyleEditorMainFragment frag = (StyleEditorMainFragment) getParentFragment();
                NativeQuatenixOffice _nativeQuatenixOffice = frag._nativeQuatenixOffice;
                if(styleType1 == Styles.ChangeSelectedStyleType_FontColor) {
                    NHNService.sendNClicks(
                            _nativeQuatenixOffice.getDocumentType(),
                            61,
                            196,
                            361);
                } else if(styleType1 == Styles.ChangeSelectedStyleType_BackgroundColor) {
                    NHNService.sendNClicks(
                            _nativeQuatenixOffice.getDocumentType(),
                            97,
                            232,
                            399);
                }
				frag.onBackPressed();
			}
		});
		
		v.findViewById(R.id.style_editor_color_tab_0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                StyleEditorMainFragment frag = (StyleEditorMainFragment) getParentFragment();
                NativeQuatenixOffice _nativeQuatenixOffice = frag._nativeQuatenixOffice;
                if(styleType1 == Styles.ChangeSelectedStyleType_FontColor) {
                    NHNService.sendNClicks(
                            _nativeQuatenixOffice.getDocumentType(),
                            62,
                            197,
                            362);
                } else if(styleType1 == Styles.ChangeSelectedStyleType_BackgroundColor) {
                    NHNService.sendNClicks(
                            _nativeQuatenixOffice.getDocumentType(),
                            98,
                            233,
                            400);
                }
				// Switching tabs changes only the target style type and the palette; a color
				// already picked stays in currSelectedColor.
				currTabStyleValue = styleType1;
				adapter.refreshColors( colorEmpty1 );
			}
		});
		
		v.findViewById(R.id.style_editor_color_tab_1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                StyleEditorMainFragment frag = (StyleEditorMainFragment) getParentFragment();
                NativeQuatenixOffice _nativeQuatenixOffice = frag._nativeQuatenixOffice;
                if(styleType1 == Styles.ChangeSelectedStyleType_FontColor) {
                    NHNService.sendNClicks(
                            _nativeQuatenixOffice.getDocumentType(),
                            63,
                            198,
                            363);
                } else if(styleType1 == Styles.ChangeSelectedStyleType_BackgroundColor) {
                    NHNService.sendNClicks(
                            _nativeQuatenixOffice.getDocumentType(),
                            99,
                            234,
                            401);
                }
				currTabStyleValue = styleType2;
				adapter.refreshColors( colorEmpty2 );
			}
		});
		
		// Shared by every history ColorView; a slot whose tag is still null, because
		// updateColorHistoryView has not filled it, ignores clicks.
		OnClickListener historyColorClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer colorValue = (Integer)v.getTag();
				if (colorValue != null) {

                    StyleEditorMainFragment frag = (StyleEditorMainFragment) getParentFragment();
                    NativeQuatenixOffice _nativeQuatenixOffice = frag._nativeQuatenixOffice;
                    if(styleType1 == Styles.ChangeSelectedStyleType_FontColor) {
                        NHNService.sendNClicks(
                                _nativeQuatenixOffice.getDocumentType(),
                                64,
                                199,
                                364);
                    } else if(styleType1 == Styles.ChangeSelectedStyleType_BackgroundColor) {
                        NHNService.sendNClicks(
                                _nativeQuatenixOffice.getDocumentType(),
                                100,
                                235,
                                402);
                    }
					updateColor(colorValue.intValue(), false);
				}
			}
		};
		
		// Only ColorView children get the listener; the tags it reads are set later by
		// updateColorHistoryView.
		ViewGroup historyContainer = (ViewGroup)v.findViewById(R.id.style_editor_color_history_container);
		int count = historyContainer.getChildCount() ;
		for (int i=0; i<count; i++) {
			View c = historyContainer.getChildAt(i);
			if (c instanceof ColorView) {
				c.setOnClickListener( historyColorClickListener );
			}
		}
		
		Util.disableMultiTouchViews((ViewGroup)v);

		return v;
	}
	
	
	/**
	 * Reads the size, then historyColor0 to historyColor(size-1) from the colorHistory preferences
	 * file, using 0xffffff for a missing entry; with no saved size the list stays empty.
	 */
	private void loadHistory() {
		colorHistory.clear();
		SharedPreferences pref = getActivity().getSharedPreferences("colorHistory", Context.MODE_PRIVATE);
		int size = pref.getInt(PREF_HISTORY_SIZE, 0);
		for (int i=0; i<size; i++) {
			int value = pref.getInt(PREF_HISTORY_COLOR+i, 0xffffff);
			colorHistory.add( Integer.valueOf(value) );
		}
	}
	
	
	/**
	 * Writes the entries in list order so index 0 stays the newest; keys left over from a longer
	 * earlier save are not read, because loadHistory stops at the size. commit writes
	 * synchronously.
	 */
	private void saveHistory() {
		SharedPreferences pref = getActivity().getSharedPreferences("colorHistory", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(PREF_HISTORY_SIZE, colorHistory.size());
		int i=0;
		for (Integer color: colorHistory) {
			editor.putInt(PREF_HISTORY_COLOR+i, color);
			i++;
		}
		editor.commit();
	}
	
	
	
	/**
	 * Order of precedence: a color picked here, then the active tab's initial value if it is
	 * valid, else 0. For example, with styleType2 active, valueValid2 false and nothing picked,
	 * the result is 0.
	 */
	private int getCurrentColor() {
		return (currSelectedColorChanged) ? currSelectedColor
				: ((currTabStyleValue == styleType1 && valueValid1) ? value1
				: ((currTabStyleValue == styleType2 && valueValid2) ? value2 : 0));
	}
	
	
	/**
	 * Matches getCurrentColor case for case, so a caller can tell whether its 0 fallback is a real
	 * value.
	 */
	private boolean isCurrentColorValid() {
		return (currSelectedColorChanged) || 	// 첨에 입력값을 받았다가 색상을 하나 선택하면 선택된 색이 있는 상황으로 바닥을 취급..
			((currTabStyleValue == styleType1) ? valueValid1
				: ((currTabStyleValue == styleType2) ? valueValid2 : false));
	}

	

	/**
	 * The parent fragment (the style editor) gets the colour. The last argument is 1 here and 0 in
	 * clearColor.
	 */
	private void updateColor(int color, boolean addHistory) {
		// The pick is recorded before the parent is told, so getCurrentColor and
		// isCurrentColorValid already return it.
		Logger.d("selected color : 0x%x", color);
		currSelectedColor = color;
		currSelectedColorChanged = true;
		if (addHistory) {
			addColorHistory(color);
		}
		((BaseFragment)getParentFragment()).updateSelfStyleValue(currTabStyleValue, color, 1);
	}
	
	
	/**
	 * Keeps colors distinct, newest first. A color already present moves to the front (remove gets
	 * an Integer, so it removes by value, not by index); a new one is pushed, and the oldest are
	 * dropped past six. E.g. [A,B,C,D,E,F] plus G gives [G,A,B,C,D,E]; plus C gives [C,A,B,D,E,F].
	 */
	void addColorHistory(int color) {
		Integer valueToAdd = Integer.valueOf(color);
		if (colorHistory.contains(valueToAdd)) {
			colorHistory.remove(valueToAdd);
			colorHistory.addFirst(valueToAdd);
		}
		else {
			colorHistory.addFirst(color);
			while (colorHistory.size() > 6) {
				colorHistory.removeLast();
			}
		}
		updateColorHistoryView();
	}
	
	
	/**
	 * When the list is empty it hides the history row and separator and shows the dummy view,
	 * otherwise the reverse; with no view yet created only the list has changed.
	 */
	private void updateColorHistoryView() {
		View root = getView();
		if (root != null) {
			View container = root.findViewById(R.id.style_editor_color_history_container);
			View seperator = root.findViewById(R.id.history_seperator);
			View dummy = root.findViewById(R.id.stype_editor_color_dummy);
			if (container != null) {
				if (colorHistory.isEmpty() ) {
					container.setVisibility(View.GONE);
					seperator.setVisibility(View.GONE);
					dummy.setVisibility(View.VISIBLE);
				}
				else {
					container.setVisibility(View.VISIBLE);
					seperator.setVisibility(View.VISIBLE);
					dummy.setVisibility(View.GONE);
				}
				
				ViewGroup container2 = (ViewGroup)container;
				int maxSize = container2.getChildCount();
				int pickerIdx = 0;
				// Fills the ColorView children in order, one entry each, skipping other children;
				// pickerIdx carries over so each entry starts after the last filled slot. Entries
				// beyond the available ColorViews are not shown, and slots past the history length
				// keep their previous color and tag.
				for (Integer c: colorHistory) {
					while (pickerIdx < maxSize) {
						View v = container2.getChildAt(pickerIdx);
						pickerIdx++;
						if (v instanceof ColorView) {
							ColorView colorView = (ColorView)v;
							colorView.setColor(c.intValue());
							colorView.setTag(c);
							Logger.d("color view : %d", pickerIdx);
							break;
						}
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Sends 0 for both value and last argument on the active tab; unlike updateColor it leaves
	 * currSelectedColor and the changed flag untouched.
	 */
	private void clearColor() {
		((BaseFragment)getParentFragment()).updateSelfStyleValue(currTabStyleValue, 0, 0);
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prepareTabs();
	}

	
	/**
	 * Runs from onViewCreated because it needs getView(). A negative styleType2, including the -1
	 * default, means one tab: tab 0 is checked, loses its background and takes the title blue text
	 * color, and tab 1 is hidden. Otherwise the tab whose style type equals currTabStyleValue is
	 * checked.
	 */
	private void prepareTabs() {
		boolean singleTab = (styleType2 < 0);
		if (singleTab) {
			prepareTab(R.id.style_editor_color_tab_0, styleType1, title1, true, true);
			prepareTab(R.id.style_editor_color_tab_1, styleType2, title2, false, false);
			RadioButton tab = (RadioButton)getView().findViewById(R.id.style_editor_color_tab_0);
			tab.setBackground(null);
			int color = tab.getContext().getResources().getColor(R.color.style_edit_title_blue);
			tab.setTextColor( color );
		}
		else {
			prepareTab(R.id.style_editor_color_tab_0, styleType1, title1, styleType1 == currTabStyleValue, true);
			prepareTab(R.id.style_editor_color_tab_1, styleType2, title2, styleType2 == currTabStyleValue, true);
		}
	}
	
	
	/**
	 * The tab's style type is stored as its tag; the title is set only on visible tabs, so a
	 * hidden tab's title value is never used.
	 */
	private void prepareTab(int tabButtonId, int tabValue, int tabTitle, boolean checked, boolean visible) {
		RadioButton tab = (RadioButton)getView().findViewById(tabButtonId);
		tab.setTag(tabValue);
		tab.setChecked(checked);
		if (visible) {
			tab.setText(tabTitle);
		}
		tab.setVisibility( (visible) ? View.VISIBLE : View.GONE );
	}
	


	@Override
	public void onStart() {
		super.onStart();
		
		// Loaded here rather than in onCreateView, so the views exist when the history is drawn.
		loadHistory();
		updateColorHistoryView();
	}


	/**
	 * Any value pushed into this fragment counts as a color picked for the active tab; styleType
	 * and value2 are ignored.
	 */
	@Override
	public void updateSelfStyleValue(int styleType, int value1, int value2) {
		updateColor(value1, false);
	}


	@Override
	public void onStop() {
		// Pairs with the load in onStart, so the history is saved each time the fragment stops.
		saveHistory();
		super.onStop();
	}

	/**
	 * 색상 화면이 닫힐 때 style 상태를 다시 요청한다.
	 */
	@Override
	public void onDestroyView() {
		getStyleManager().requestTextStyle();
        getStyleManager().requestParaStyle();
        getStyleManager().requestShapeStyle();
        getStyleManager().requestStyleData();
		super.onDestroyView();
	}
}
