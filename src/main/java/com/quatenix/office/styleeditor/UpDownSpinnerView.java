/*
 * Steps through a string array with up and down buttons, shows the current entry in a text view
 * and reports changes to a listener. The child views are looked up in onAttachedToWindow, so the
 * layout must contain text, spinner_up and spinner_down. Clicks first send codes through
 * sendNClicks for the FontSize and BorderStyle style types, then move one step or ask the listener
 * for the full list. selectedIndex is -1 while the shown text matches none of the values.
 */
package com.quatenix.office.styleeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenix.office.MainActivity;
import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.style.Styles;
import com.quatenix.office.utils.Util;

public class UpDownSpinnerView extends LinearLayout implements View.OnClickListener{
	/**
	 * Callbacks carry the spinner's own id from getId(), so one listener can serve several
	 * spinners.
	 */
	public interface UpDownSpinnerViewListener {
		/**
		 * @param id TextView id
		 * @param value Changed value
		 * @param index change index
		 */
		void valueChanged (int id, String value, int index);
		/**
		 * down list scroll 
		 * @param id TextView id
		 * @param values all values
		 * @param selectedIndex selected Index : -1 is Nan
		 */
		void requestShowFullList (int id, String[] values, int selectedIndex); 
	}
	private UpDownSpinnerViewListener listener;
	private TextView text;
	/**
	 * Set through setStyleContext; it only decides which click codes are sent.
	 */
	private int styleType = 0;
	
	private String[] values;
	/**
	 * Index into values, or -1 for free text; starts at 0.
	 */
	private int selectedIndex;
    
    /**
     * False by default, so tapping the text does nothing until setEnableTextClick(true) is called.
     */
    private boolean enableTextClick;

	public UpDownSpinnerView(Context context) {
		super(context);
	}
	
	public UpDownSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public UpDownSpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
    public void setStyleContext(int type) {
        styleType = type;
    }
    
    /**
     * Children are looked up and their click listeners set each time the view is attached.
     */
    @Override
	protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	text = (TextView)findViewById(R.id.text);
    	text.setOnClickListener(this);
    	findViewById(R.id.spinner_up).setOnClickListener(this);
    	findViewById(R.id.spinner_down).setOnClickListener(this);
    }
    
    public void setUpDownSpinnerViewListener (UpDownSpinnerViewListener listener) {
    	this.listener = listener;
    }
    
	@Override
	public void onClick(View v) {
        // The context must resolve to a MainActivity; the cast and native handle are taken even
        // for clicks that send no code.
        MainActivity  activity = (MainActivity) Util.getActivity(getContext());
		NativeQuatenixOffice _nativeQuatenixOffice = activity.getNativeQuatenixOffice();
		
		switch (v.getId()) {

			case R.id.text:
				// The full-list request passes the current selectedIndex, which may be -1.
				if (enableTextClick && listener != null){
                    if(styleType == Styles.ChangeSelectedStyleType_FontSize) {
                        NHNService.sendNClicks(
                                _nativeQuatenixOffice.getDocumentType(),
                                53,
                                188,
                                353);
                    }
					listener.requestShowFullList(getId(), values, selectedIndex);
				}
				break;
			case R.id.spinner_up:
                if(styleType == Styles.ChangeSelectedStyleType_FontSize) {
                    NHNService.sendNClicks(
                            _nativeQuatenixOffice.getDocumentType(),
                            54,
                            189,
                            354);
                } else if(styleType == Styles.ChangeSelectedStyleType_BorderStyle) {
                    NHNService.sendNClicks(
                        _nativeQuatenixOffice.getDocumentType(),
                            106,
                            241,
                            408);
                }
				changeSelectedOneStep(true);
				break;
			case R.id.spinner_down:
                if(styleType == Styles.ChangeSelectedStyleType_FontSize) {
                    NHNService.sendNClicks(
                            _nativeQuatenixOffice.getDocumentType(),
                            55,
                            190,
                            355);
                } else if(styleType == Styles.ChangeSelectedStyleType_BorderStyle) {
                    NHNService.sendNClicks(
                        _nativeQuatenixOffice.getDocumentType(),
                            107,
                            242,
                            409);
                }
				changeSelectedOneStep(false);
				break;

		}
	}
	
	public void setValues (String[] values) {
		this.values = values;
	}
	
	/**
	 * When the index is off the list, estimateNextIndex first picks the nearest value below the
	 * shown number for up, or above it for down, so one step lands on the next value in that
	 * direction. E.g. values 10 to 16 showing 12.5: up estimates index 2, then selects 3 ("13").
	 * Steps past either end are dropped by setSelectedIndex.
	 */
	private void changeSelectedOneStep (boolean up) {
		if (values != null) {
			if (selectedIndex < 0 || selectedIndex >= values.length) {
				selectedIndex = estimateNextIndex(up);
			}
			int adv = (up) ? 1: -1;
			setSelectedIndex(selectedIndex + adv, true);
		}
	}
	
	/**
	 * Reads the shown text directly and compares it as a float with each value; it returns -1 when
	 * nothing qualifies or any parse fails, so up then lands on index 0 and down on -2, which is
	 * ignored.
	 */
	private int estimateNextIndex (boolean up) {
		try {
			float v = Float.parseFloat( ((TextView)findViewById(R.id.text)).getText().toString() );
			if (up) {
				for (int index = values.length-1; index >= 0; index--) {
					float curr = Float.parseFloat(values[index]);
					if (curr < v) {
						return index;
					}
				}
			}
			else {
				for (int index = 0; index < values.length; index++) {
					float curr = Float.parseFloat(values[index]);
					if (curr > v) {
						return index;
					}
				}
			}
		}
		catch (NumberFormatException e) {
			// ignored
		}
		
		return -1;
	}
	
	/**
	 * Out-of-range indexes, including -1, and a null values array are ignored, leaving both index
	 * and text unchanged; the listener hears only when callListener is set.
	 */
	public void setSelectedIndex (int idx, boolean callListener) {
		if (idx >= 0 && values != null && idx < values.length) {
			selectedIndex = idx;
			((TextView)findViewById(R.id.text)).setText( values[selectedIndex] );
			if (callListener && listener != null) {
				listener.valueChanged(getId(), values[selectedIndex], selectedIndex);
			}
		}
	}
	
	
	/**
	 * An exact string match selects that index; otherwise the index becomes -1 and the raw value
	 * is shown, e.g. "12.5" between list entries. A null value clears the index but keeps the old
	 * text.
	 */
	public void setSelectedValue (String value, boolean callListener) {
		if (values != null && value != null) {
			for (int i=0; i<values.length; i++) {
				if (values[i].equals(value) ) {
					setSelectedIndex(i, callListener);
					return;
				}
			}
		}
		selectedIndex = -1;
		if (value != null) {
			TextView textView = (TextView)findViewById(R.id.text);
			textView.setText( value );
		}
	}
    
    public void setEnableTextClick(boolean enable) {
        enableTextClick = enable;
    }
}
