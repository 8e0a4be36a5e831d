/*
 * Runs an overlay panel that edits the text, paragraph and shape style of the current selection,
 * or of a spreadsheet cell when the cell flag is set. onCreateView reads the arguments and points
 * every clickable leaf view at onClick. onViewCreated opens the first tab and enters style edit
 * mode, and onStart asks the style manager for the current styles. updateState stores incoming
 * TextStyle, ParaStyle, ShapeStyle or CellStyleEvent values and refreshes the controls from them.
 * Taps either send updateStyle to the style manager or open a list or colour picker child in the
 * sub screen, whose choices are handled by updateSelfStyleValue and which onBackPressed removes;
 * onDestroyView leaves edit mode and restores the surrounding layout.
 */
package com.quatenix.office.styleeditor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatenix.office.ColorView;
import com.quatenix.office.IColorView;
import com.quatenix.office.Logger;
import com.quatenix.office.MainActivity;
import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;
import com.quatenix.office.appevent.CellStyleEvent;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.style.ParaStyle;
import com.quatenix.office.style.ShapeStyle;
import com.quatenix.office.style.Styles;
import com.quatenix.office.style.TextStyle;
import com.quatenix.office.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for its own buttons and as the listener of the font size spinner. The
 * three cached style fields are written by updateState, read by every refresh method, and read by
 * the click handlers to preselect values in the pickers.
 */
public class StyleEditorMainFragment extends BaseFragment implements View.OnClickListener, UpDownSpinnerView.UpDownSpinnerViewListener {
    /**
     * Border widths offered in the border-style list, as text. A chosen entry is multiplied by 100
     * before it is sent, so "0.75" goes out as 75. The border-style click formats the current
     * width back into the same text form, so a matching entry is preselected.
     */
    private static final String[]   BORDER_SIZES                    = { "0.5", "0.75", "1", "1.5", "2", "3", "5", "9" };
    /**
     * Dash-style codes exchanged with the style manager, paired by index with LINE_TYPE_IMAGES.
     * Both arrays must keep the same length and order, because lookups in either direction return
     * the entry at the matching index.
     */
    private static final int[]   LINE_TYPES                      = { 0, 1, 7, 2, 4, 3, 5, 6 };
    /**
     * Drawable shown for each dash style. The drawable id itself is handed to the list picker as
     * the image value, and updateSelfStyleValue maps a returned id back to its dash code through
     * the shared index.
     */
    private static final int[]   LINE_TYPE_IMAGES               = { R.drawable.form_linelist_01, R.drawable.form_linelist_02, R.drawable.form_linelist_03, R.drawable.form_linelist_04, R.drawable.form_linelist_05, R.drawable.form_linelist_06, R.drawable.form_linelist_07, R.drawable.form_linelist_08 };

    /**
     * Argument keys read in onCreateView. A missing font list becomes an empty array, and every
     * missing flag defaults to false.
     */
    public static final String KEY_FONT_NAMES             = "fontNames";
    public static final String KEY_SHOW_SHAPE_FIRST       = "showShapeFirst";
    public static final String KEY_SHOW_VERTICAL_ALIGN    = "showVerticalAlign";
    public static final String KEY_IS_CELL                = "IS_CELL";

    /**
     * Filled in onCreateView and searched by updateTextStyleUI to move the spinner to the
     * selection's size; it is null until the view is created.
     */
    private String[]  fontSizeValues                      = null;
    /**
     * Font names offered by the family picker. The empty-array fallback in onCreateView keeps the
     * case-insensitive lookup loop in onClick from failing.
     */
    private String[]  fontNames                           = null;
    /**
     * Latest text style of the selection. In cell mode it is rebuilt from a CellStyleEvent, and it
     * stays null until the first update arrives, which makes the colour handlers fall back to 0.
     */
    private TextStyle textStyle;
    private ParaStyle paraStyle;
    private ShapeStyle shapeStyle;
    /**
     * When true the panel edits a cell. updateState then ignores plain text and paragraph styles,
     * justify is disabled, and list controls give way to the auto-new-line switch; updateState
     * clears it briefly while refreshing from a ShapeStyle.
     */
    private boolean isCell                                = false;
    /**
     * Decides both which tab opens first and whether onStart requests a shape style; when false
     * the shape tab is hidden entirely.
     */
    private boolean showShapeTab;
    private boolean showVerticalAlign;
    /**
     * Taken from the hosting activity in onCreateView. It supplies the document type for every
     * click report and tells updateShapeStyleUI whether an image is selected.
     */
    NativeQuatenixOffice _nativeQuatenixOffice = null;

    /**
     * Fixed label always shown on the font family button; the real font name of the selection
     * lives in that button's tag.
     */
    private String defaultDisplayFontName                 = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before anything else so that updateTextStyleUI, which can run on any later style
        // update, has the label ready.
        defaultDisplayFontName = container.getContext().getString(R.string.font);
        showShapeTab = getArguments().getBoolean(KEY_SHOW_SHAPE_FIRST, false);
        showVerticalAlign = getArguments().getBoolean(KEY_SHOW_VERTICAL_ALIGN, false);
        isCell = getArguments().getBoolean(KEY_IS_CELL, false);

        View root = inflater.inflate(R.layout.style_editor_main, container, false);
        // The host must be a MainActivity, since hiding the editor and getting the native object
        // both go through it.
        MainActivity activity = (MainActivity)Util.getActivity(getActivity());
        _nativeQuatenixOffice = activity.getNativeQuatenixOffice();

        fontSizeValues = new String[] { "8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "32", "36", "40", "44",
                                       "48", "54", "60", "66", "72", "80", "88", "96" };

        UpDownSpinnerView fontSize = (UpDownSpinnerView)root.findViewById(R.id.style_edit_button_font_size);
        fontSize.setValues(fontSizeValues);
        fontSize.setUpDownSpinnerViewListener(this);
        // Starts on index 0 until updateTextStyleUI moves it to the size reported for the
        // selection.
        fontSize.setSelectedIndex(0, false);
        fontSize.setEnableTextClick(true);
        fontSize.setStyleContext(Styles.ChangeSelectedStyleType_FontSize);

        // The arguments may omit the font list; the empty array keeps later loops over fontNames
        // valid.
        fontNames = getArguments().getStringArray(KEY_FONT_NAMES);
        if (fontNames == null) {
            fontNames = new String[0];
        }
        // Must run before the do-nothing listeners below, so that those replace nothing on leaf
        // buttons. registerClickListener only touches leaf image and text views, while the
        // do-nothing listeners sit on the container panels.
        registerClickListener(root.findViewById(R.id.style_editor_main_screen));

        ((TextView)root.findViewById(R.id.btn_font_background))
        .setText(" " + getResources().getString(R.string.font_color_mark) + " ");

        String title = ((TextView)root.findViewById(R.id.btn_font_background)).getText().toString();

        ((TextView)root.findViewById(R.id.btn_font_background)).setTag(" " + title + " ");

        // click to hide
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity)Util.getActivity(getActivity());
                activity.hideStyleEditor();
            }
        });

        // disable cliking editor area
        View.OnClickListener donothing = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        root.findViewById(R.id.style_editor_main_screen).setOnClickListener(donothing);
        root.findViewById(R.id.style_editor_sub_screen).setOnClickListener(donothing);
        ((ColorView)root.findViewById(R.id.style_editor_button_border_color)).setBorderWidth(6);
        // Applied to the whole tree so that no two controls can be pressed at once.
        Util.disableMultiTouchViews((ViewGroup)root);
        return root;
    }

    /**
     * Walks the view tree depth first and makes this fragment the click listener of every image or
     * text view whose id is not 0. Radio buttons and check boxes count as text views and are
     * included. UpDownSpinnerView subtrees are skipped whole, because the spinner reports through
     * valueChanged and requestShowFullList instead.
     */
    private void registerClickListener(View root) {
        if (root instanceof UpDownSpinnerView) {
            // spinner views handle their own clicks
        } else if (root instanceof ViewGroup) {
            // call recursively for all child views
            int size = ((ViewGroup)root).getChildCount();
            // Child count is read once, so views added during the walk are not visited.
            for (int i = 0; i < size; ++i) {
                View child = ((ViewGroup)root).getChildAt(i);
                registerClickListener(child);
            }
        } else if (root instanceof ImageView || root instanceof TextView) {
            int id = root.getId();
            if (id != 0) {
                root.setOnClickListener(this);
            }
        }
    }

    /**
     * Shows only the screen whose id is passed and hides the other two. An id outside the list
     * hides all three, and nothing happens if the view is already gone.
     */
    private void changeTab(int tabViewId) {
        View root = getView();
        if (root != null) {
            int[] tabs = { R.id.style_editor_font_screen, R.id.style_editor_para_screen, R.id.style_editor_shape_screen, };

            for (int id: tabs) {
                if (tabViewId == id) {
                    root.findViewById(id).setVisibility(View.VISIBLE);
                } else {
                    root.findViewById(id).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tab selection is done with performClick, so the same onClick path runs as for a user tap.
     * That path switches the screen and also sends the tap report.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (showShapeTab) {
            RadioButton btn = (RadioButton)getView().findViewById(R.id.style_editor_button_tab_shape);
            btn.performClick();
        } else {
            ((RadioButton)getView().findViewById(R.id.style_editor_button_tab_para))
            .setBackgroundResource(R.drawable.form_tab_right_icon);
            getView().findViewById(R.id.style_editor_button_tab_shape).setVisibility(View.GONE);

            RadioButton btn = (RadioButton)getView().findViewById(R.id.style_editor_button_tab_font);
            btn.performClick();
        }

        // Vertical alignment is hidden together with its separator unless asked for.
        // updateParaStyleUI shows both again for cells.
        if (!showVerticalAlign) {
            View valign = getView().findViewById(R.id.para_align_vertical_group);
            if (valign != null) {
                valign.setVisibility(View.GONE);
            }
            View sep = getView().findViewById(R.id.sep_hidable);
            if (sep != null) {
                sep.setVisibility(View.GONE);
            }
        }

        // Hides the activity's bottom bar while the panel is open. onDestroyView shows it again
        // and ends the edit mode begun on the next line, so the two must stay paired.
        getActivity().findViewById(R.id.bottom_wrapper).setVisibility(View.GONE);
        getStyleManager().beginEditStyleMode();
    }

    @Override
    public void onStart() {
        super.onStart();
        getStyleManager().requestTextStyle();
        getStyleManager().requestParaStyle();
        if(showShapeTab) {
            getStyleManager().requestShapeStyle();
        }
        getStyleManager().requestStyleData();
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            if (enter) {
                nextAnim = R.anim.info_fade_in;
            } else {
                nextAnim = R.anim.info_fade_out;
            }
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

        // The margin change waits for the animation end, by which time the panel has been laid out
        // and has a measured height.
        if (enter) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        resizeEditorAreaIfNeeded(false);
                    } else {
                        resizeEditorAreaIfNeeded(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return anim;
    }

    /**
     * Only acts on phone-sized screens, where the panel overlaps the document view. It sets that
     * view's bottom margin to the panel's measured height, or to 0 when fullSize is true, and
     * keeps the other three margins. For example, with a panel measured at 420 pixels the margin
     * becomes 420, so the document view ends just above the panel.
     */
    public void resizeEditorAreaIfNeeded(boolean fullSize) {
        boolean phoneSize = Util.isPhoneSize(getActivity());
        if (phoneSize) {
            View editor = getActivity().findViewById(R.id.custom_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)editor.getLayoutParams();

            int left = params.leftMargin;
            int right = params.rightMargin;
            int top = params.topMargin;

            // Measured height is 0 if the panel has not been measured yet, in which case the
            // margin change has no visible effect.
            int styleEditorHeight = getView().findViewById(R.id.style_editor_main_screen).getMeasuredHeight();
            params.setMargins(left, top, right, fullSize ? 0 : styleEditorHeight);
            editor.setLayoutParams(params);
        }
    }

    @Override
    public void onDestroyView() {
        getStyleManager().endEditStyleMode();

        getActivity().findViewById(R.id.bottom_wrapper).setVisibility(View.VISIBLE);

        resizeEditorAreaIfNeeded(true);

        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int color, selColor;
        switch (view.getId()) {
        case R.id.btn_bold:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 49, 184, 349);
            // The button has already toggled when onClick runs, so checked sends 1 and unchecked
            // sends 0.
            updateStyle(Styles.ChangeSelectedStyleType_Bold, view, 1, 0);
            break;
        case R.id.btn_italic:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 50, 185, 350);
            updateStyle(Styles.ChangeSelectedStyleType_Italic, view, 1, 0);
            break;
        case R.id.btn_underline:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 51, 186, 351);
            // Underline and strike send one of two underline style constants instead of 1 or 0.
            updateStyle(Styles.ChangeSelectedStyleType_Underline, view, Styles.Underline_Style_single, Styles.Underline_Style_none);
            break;
        case R.id.btn_strike:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 52, 187, 352);
            updateStyle(Styles.ChangeSelectedStyleType_Strike, view, Styles.Underline_Style_single, Styles.Underline_Style_none);
            break;
        case R.id.btn_font_color:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 56, 191, 356);
            // Font colour and text highlight open the same two-tab picker, with identical values
            // in both tabs; only the tab selected first differs.
            color = 0;
            boolean colorValid = false;
            int selColor2 = 0;
            boolean selColorValid = false;

            if (textStyle != null) {
                colorValid = textStyle.hasColor();
                color = textStyle.getColor();
                // A missing text colour is presented as a valid colour 0. Only the highlight tab
                // carries a real valid flag.
                if (!colorValid) {
                    color = 0;
                    colorValid = true;
                }
                selColorValid = textStyle.hasBackgroundColor();
                selColor2 = textStyle.getBackgroundColor();
            }

            // The final argument chooses which tab is active, here the foreground colour tab.
            showColorSelectionScreen(Styles.ChangeSelectedStyleType_FontColor, R.string.style_editor_font_fg_color, color,
                                     colorValid, false, Styles.ChangeSelectedStyleType_TextHighlightColor, R.string.style_editor_font_bg_color, selColor2, selColorValid, true,
                                     Styles.ChangeSelectedStyleType_FontColor);
            break;
        case R.id.btn_left:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 72, 207, 372);
            // Alignment and the other absolute settings send the chosen value with 1 as the second
            // value.
            updateStyle(Styles.ChangeSelectedStyleType_HorizontalAlign, Styles.Align_Type_LEFT, 1);
            break;
        case R.id.btn_center:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 73, 208, 373);
            updateStyle(Styles.ChangeSelectedStyleType_HorizontalAlign, Styles.Align_Type_CENTER, 1);
            break;
        case R.id.btn_right:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 74, 209, 374);
            updateStyle(Styles.ChangeSelectedStyleType_HorizontalAlign, Styles.Align_Type_RIGHT, 1);
            break;
        case R.id.btn_both:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 75, 210, 375);
            updateStyle(Styles.ChangeSelectedStyleType_HorizontalAlign, Styles.Align_Type_JUSTIFY, 1);
            break;
        case R.id.btn_decrease_depth:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 79, 214, 381);
            // Depth changes are relative: -1 and +1 move the list level by one from wherever it
            // is.
            updateStyle(Styles.ChangeSelectedStyleType_ListDepth, -1, 1);
            break;
        case R.id.btn_increase_depth:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 80, 215, 382);
            updateStyle(Styles.ChangeSelectedStyleType_ListDepth, +1, 1);
            break;
        case R.id.btn_font_background:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 57, 192, 357);
            color = 0;
            boolean colorValid2 = false;

            selColor = 0;
            boolean selColorValid2 = false;

            if (textStyle != null) {
                colorValid2 = textStyle.hasColor();
                color = textStyle.getColor();
                if (!colorValid2) {
                    color = 0;
                    colorValid2 = true;
                }
                selColorValid2 = textStyle.hasBackgroundColor();
                selColor = textStyle.getBackgroundColor();
            }

            showColorSelectionScreen(Styles.ChangeSelectedStyleType_FontColor, R.string.style_editor_font_fg_color, color,
                                     colorValid2, false, Styles.ChangeSelectedStyleType_TextHighlightColor, R.string.style_editor_font_bg_color, selColor, selColorValid2, true,
                                     Styles.ChangeSelectedStyleType_TextHighlightColor);
            break;
        case R.id.style_editor_button_font_familly:
        case R.id.style_editor_button_font_familly_img: {
            // Looked up through the parent so that a tap on either the name text or the arrow
            // image reaches the same text view that holds the font name in its tag.
            final ViewGroup parent = (ViewGroup)view.getParent();
            final TextView fontNameView = (TextView)parent.findViewById(R.id.style_editor_button_font_familly);
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 58, 193, 358);
            // The tag holds the lower-cased name stored by updateTextStyleUI, or nothing before
            // any text style has arrived.
            String selFontName = (String)fontNameView.getTag();
            if (selFontName == null) {
                selFontName = "";
            }

            // Recovers the exact spelling from the font list, because the picker matches its
            // preselection with exact equality. A name that matches no entry stays lower-cased and
            // gets no preselection, since font names are never appended to the list.
            for (String fName: fontNames) {
                if (selFontName.compareToIgnoreCase(fName) == 0) {
                    selFontName = fName;
                    break;
                }
            }
            showSelectionListScreen(Styles.ChangeSelectedStyleType_FontFamily, -1, null, Styles.ChangeSelectedStyleType_FontFamily,
                                    selFontName, fontNames, R.string.font_style);
            break;
        }
        case R.id.style_editor_button_tab_font:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 48, 183, 348);
            changeTab(R.id.style_editor_font_screen);
            break;
        case R.id.style_editor_button_tab_para:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 71, 206, 371);
            changeTab(R.id.style_editor_para_screen);
            break;
        case R.id.style_editor_button_tab_shape:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 89, 224, 391);
            changeTab(R.id.style_editor_shape_screen);
            break;
        case R.id.btn_vertical_align_top:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 76, 211, 376);
            updateStyle(Styles.ChangeSelectedStyleType_VerticalAlign, Styles.VertAlign_Type_top, 1);
            break;
        case R.id.btn_vertical_align_middle:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 77, 212, 377);
            updateStyle(Styles.ChangeSelectedStyleType_VerticalAlign, Styles.VertAlign_Type_center, 1);
            break;
        case R.id.btn_vertical_align_bottom:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 78, 213, 378);
            updateStyle(Styles.ChangeSelectedStyleType_VerticalAlign, Styles.VertAlign_Type_bottom, 1);
            break;
        // Each list button sends a numbering-format code. These codes must stay identical to those
        // in updateListStyleCheck, which maps the same codes back to these buttons.
        case R.id.btn_list_style_0:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 81, 216, 383);
            updateStyle(Styles.ChangeSelectedStyleType_ListType, Styles.NumberFormat_Type_none, 1);
            break;
        case R.id.btn_list_style_1:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 82, 217, 384);
            updateStyle(Styles.ChangeSelectedStyleType_ListType, 23, 1);
            break;
        case R.id.btn_list_style_2:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 83, 218, 385);
            updateStyle(Styles.ChangeSelectedStyleType_ListType, 13, 1);
            break;
        case R.id.btn_list_style_3:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 84, 219, 386);
            updateStyle(Styles.ChangeSelectedStyleType_ListType, 49, 1);
            break;
        case R.id.btn_list_style_4:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 85, 220, 387);
            updateStyle(Styles.ChangeSelectedStyleType_ListType, 74, 1);
            break;
        case R.id.btn_list_style_5:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 86, 221, 388);
            updateStyle(Styles.ChangeSelectedStyleType_ListType, 73, 1);
            break;
        case R.id.btn_list_style_6:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 87, 222, 389);
            updateStyle(Styles.ChangeSelectedStyleType_ListType, 82, 1);
            break;
        case R.id.btn_list_style_7:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 88, 223, 390);
            updateStyle(Styles.ChangeSelectedStyleType_ListType, 71, 1);
            break;
        // The check box has already toggled, so its new state is both reported and sent as 1 or 0.
        case R.id.btn_auto_new_line:
            CompoundButton btn = (CompoundButton)view;
            int value = btn.isChecked() ? 1 : 0;
            if(value == 1)
                NHNService.sendNClicks(379);
            else
                NHNService.sendNClicks(380);
            updateStyle(Styles.ChangeSelectedStyleType_CellAutoNewLine, value, 1);
            break;
        // Shape fill color
        case R.id.style_editor_button_bg_color:
        case R.id.style_editor_button_bg_color_none:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 90, 225, 392);
            color = 0;
            colorValid = false;

            selColor = 0;
            selColorValid = false;

            boolean showFillColor = true;

            // Check shape type
            if (shapeStyle != null) {
                // Images get only the border colour. In that case the single-tab overload is used
                // and the fill colour is never offered.
                showFillColor = !shapeStyle.isImageType();

                if (shapeStyle.hasFillColor()) {
                    color = shapeStyle.getFillColor();
                    colorValid = true;
                }

                if (shapeStyle.hasLineColor()) {
                    selColor = shapeStyle.getLineColor();
                    selColorValid = true;
                }
            }

            if (showFillColor) {
                showColorSelectionScreen(Styles.ChangeSelectedStyleType_BackgroundColor, R.string.shape_fill_color, color,
                                         colorValid, true, Styles.ChangeSelectedStyleType_BorderColor, R.string.style_editor_shape_boder_color,
                                         selColor, selColorValid, true, Styles.ChangeSelectedStyleType_BackgroundColor);
            } else {
                showColorSelectionScreen(Styles.ChangeSelectedStyleType_BorderColor, R.string.style_editor_shape_boder_color,
                                         selColor, selColorValid);
            }

            break;
        // Same data as the fill colour case; only the initially selected tab, border colour,
        // differs.
        case R.id.style_editor_button_border_color:
        case R.id.style_editor_button_border_color_none:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 91, 226, 393);
            color = 0;
            colorValid = false;

            boolean showFillColor2 = true;

            selColor = 0;
            selColorValid = false;

            // Check shape type
            if (shapeStyle != null) {
                showFillColor2 = !shapeStyle.isImageType();

                if (shapeStyle.hasFillColor()) {
                    color = shapeStyle.getFillColor();
                    colorValid = true;
                }

                if (shapeStyle.hasLineColor()) {
                    selColor = shapeStyle.getLineColor();
                    selColorValid = true;
                }
            }

            if (showFillColor2) {
                showColorSelectionScreen(Styles.ChangeSelectedStyleType_BackgroundColor, R.string.shape_fill_color, color,
                                         colorValid, true, Styles.ChangeSelectedStyleType_BorderColor, R.string.style_editor_shape_boder_color,
                                         selColor, selColorValid, true, Styles.ChangeSelectedStyleType_BorderColor);
            } else {
                showColorSelectionScreen(Styles.ChangeSelectedStyleType_BorderColor, R.string.style_editor_shape_boder_color,
                                         selColor, selColorValid);
            }
            break;
        case R.id.style_editor_button_border_style:
        case R.id.style_editor_button_border_style_none: {
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 92, 227, 394);
            // Widths are held in hundredths and turned back into the form used in BORDER_SIZES.
            // 200 gives "2", 150 fails the first test and passes the second, giving "1.5", and 75
            // fails both, giving "0.75". No width leaves "0", which matches no entry and is then
            // appended to the list and sorted in.
            String width = "0";
            if (shapeStyle != null && shapeStyle.hasLineWidth()) {
                int w = shapeStyle.getLineWidth();
                if ((w % 100) == 0) {
                    width = "" + (w / 100);
                } else {
                    if ((w % 50) == 0) {
                        width = String.format(Locale.US, "%2.1f", w / 100.0f);
                    } else {
                        width = String.format(Locale.US, "%2.2f", w / 100.0f);
                    }
                }
            }
            int resourceId = -1;
            // Maps the current dash code to its drawable. An unknown code or missing style leaves
            // -1, so no image is preselected.
            if (shapeStyle != null && shapeStyle.hasLineDasheStyle()) {
                int type = shapeStyle.getLineDasheStyle();
                for (int i = 0; i < LINE_TYPES.length; ++i) {
                    if (LINE_TYPES[i] == type) {
                        resourceId = LINE_TYPE_IMAGES[i];
                        break;
                    }
                }
            }
            showSelectionListScreen(Styles.ChangeSelectedStyleType_BorderStyle, resourceId, LINE_TYPE_IMAGES,
                                    Styles.ChangeSelectedStyleType_BorderWidth, width, BORDER_SIZES, R.string.style_editor_shape_boder_type);
            break;
        }
        // The four z-order buttons send fixed constants, so repeated taps repeat the same request.
        case R.id.style_editor_button_zorder_head:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 93, 228, 395);
            updateStyle(Styles.ChangeSelectedStyleType_ZOrder, Styles.ZORDER_MOST_FRONT, 1);
            break;
        case R.id.style_editor_button_zorder_front:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 94, 229, 396);
            updateStyle(Styles.ChangeSelectedStyleType_ZOrder, Styles.ZORDER_TO_FRONT, 1);
            break;
        case R.id.style_editor_button_zorder_back:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 95, 230, 397);
            updateStyle(Styles.ChangeSelectedStyleType_ZOrder, Styles.ZORDER_TO_BACK, 1);
            break;
        case R.id.style_editor_button_zorder_tail:
            NHNService.sendNClicks(_nativeQuatenixOffice.getDocumentType(), 96, 231, 398);
            updateStyle(Styles.ChangeSelectedStyleType_ZOrder, Styles.ZORDER_MOST_BACK, 1);
            break;
        default:
            break;
        }
    }

    /**
     * Every style change goes through here. A list type change also updates the radio checks at
     * once, because the list buttons are split over two radio groups that cannot clear each other.
     */
    private void updateStyle(int styleContext, int value1, int value2) {
        getStyleManager().updateStyle(styleContext, value1, value2);
        if (styleContext == Styles.ChangeSelectedStyleType_ListType) {
            updateListStyleCheck(value1);
        }
    }
    /**
     * Turns a toggle button's new checked state into one of two values and always sends 1 as the
     * second value.
     */
    private void updateStyle(int styleContext, View checkableButton, int checkValue, int uncheckValue) {
        CompoundButton btn = (CompoundButton)checkableButton;
        updateStyle(styleContext, btn.isChecked() ? checkValue : uncheckValue, 1);
    }

    /**
     * This replaces the main screen with a list picker in the sub screen. The transaction is
     * executed at once so the child exists before returning. The child reports back to this, its
     * parent fragment, and -1 for either index means no preselection.
     */
    private void showSelectionListScreen(int styleTypeImage, int imageValue, int[] imageValues, int styleTypeText,
                                         String textValue, String[] textValues, int title) {
        SelectionListFragment frag = new SelectionListFragment();

        // Both indices stay -1 when the value is absent from its list, which the picker receives
        // as no preselection.
        int selectedIndex = -1;
        int selectedTextIndex = -1;

        if (imageValues != null) {
            for (int i = 0; i < imageValues.length; ++i) {
                if (imageValues[i] == imageValue) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        if (textValues != null) {
            for (int i = 0; i < textValues.length; ++i) {
                if (textValues[i].equals(textValue)) {
                    selectedTextIndex = i;
                    break;
                }
            }

            // if textValue is not in textValues, and the value is not font name which may not be in enumerated fonts in the system,
            // then add it to textValues list. But do not care for font name.
            if (selectedTextIndex < 0 && textValue != null && !textValue.equals("") &&
                    styleTypeText != Styles.ChangeSelectedStyleType_FontFamily) {
                List<String> items = new ArrayList<String>(Arrays.asList(textValues));
                items.add(textValue);
                selectedTextIndex = items.size() - 1;
                textValues = items.toArray(new String[0]);
                // The appended value starts at the last index and sortNumeric moves it into
                // numeric order. With BORDER_SIZES plus "1.25" it lands at index 3, between "1"
                // and "1.5".
                selectedTextIndex = sortNumeric(textValue, selectedTextIndex, textValues);
            }
        }

        Bundle args = new Bundle();
        args.putStringArray("textItems", textValues);
        args.putIntArray("imageItems", imageValues);
        args.putInt("selectedIndex", selectedIndex);
        args.putInt("selectedTextIndex", selectedTextIndex);
        args.putInt("styleType", styleTypeImage);
        args.putInt("styleTypeText", styleTypeText);
        args.putInt("title", title);

        frag.setArguments(args);

        // The sub screen replaces the main screen until onBackPressed swaps them back.
        getView().findViewById(R.id.style_editor_main_screen).setVisibility(View.GONE);
        getView().findViewById(R.id.style_editor_sub_screen).setVisibility(View.VISIBLE);

        getChildFragmentManager().beginTransaction().add(R.id.style_editor_sub_screen, frag).commit();
        // Runs the transaction now, so the child is already attached when onBackPressed looks it
        // up by container id.
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Sorts textValues in place by numeric value and returns where the item that was at
     * currentIndex ended up, or -1 if currentIndex pointed at no item. The selection flag travels
     * with each item, so the index stays correct whatever order the sort produces.
     */
    private int sortNumeric(String textValue, int currentIndex, String[] textValues) {
        List<StringSortItem> sortItems = new ArrayList<StringSortItem>();
        for (int i = 0; i < textValues.length; ++i) {
            sortItems.add(new StringSortItem(textValues[i], i == currentIndex));
        }

        Collections.sort(sortItems);
        int newIndex = -1;
        for (int i = 0; i < sortItems.size(); ++i) {
            if (sortItems.get(i).selected) {
                newIndex = i;
                break;
            }
        }

        // Writes the sorted text back into the caller's array; only the array's order changes, not
        // its length.
        for (int i = 0; i < textValues.length; ++i) {
            textValues[i] = sortItems.get(i).data;
        }

        return newIndex;
    }

    /**
     * Sort key pairing a list entry with its parsed number and with a flag marking the currently
     * selected entry.
     */
    static class StringSortItem implements Comparable<StringSortItem> {
        String data;
        float num;
        boolean selected;

        StringSortItem(String s, boolean sel) {
            try {
                // Text that is not a number sorts as 0, before every positive value.
                num = Float.parseFloat(s);
            } catch (NumberFormatException e) {
                num = 0.0f;
            }
            data = s;
            selected = sel;
        }

        @Override
        public int compareTo(StringSortItem another) {
            // Orders by number first and breaks ties by text, so "1" and "1.0" keep a fixed order.
            return (num < another.num) ? -1 : ((num > another.num) ? 1 : data.compareTo(another.data));
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses the text alone and ignores the number and the selection flag.
            return o instanceof StringSortItem && data.equals(((StringSortItem)o).data);
        }
    }

    /**
     * Single-tab form: the second tab gets -1 for style, title and value with a false valid flag,
     * and the given style is also the selected tab.
     */
    private void showColorSelectionScreen(int styleType, int title, int currentValue, boolean currentValueValid) {
        showColorSelectionScreen(styleType, title, currentValue, currentValueValid, true, -1, -1, -1, false, true,
                                 styleType);
    }

    /**
     * Packs both tabs' style types, titles, current colours and valid flags into the child's
     * arguments and shows the picker in the sub screen. colorEmpty2 is accepted but never put into
     * the arguments.
     */
    private void showColorSelectionScreen(int styleType1, int title1, int currentValue1, boolean currentValue1Valid,
                                          boolean colorEmpty1, int styleType2, int title2, int currentValue2, boolean currentValue2Valid, boolean colorEmpty2,
                                          int selectedTabStyleType) {
        // These keys must match what SimpleColorPickerFragment reads. It reports back to this, its
        // parent fragment.
        Bundle args = new Bundle();
        args.putInt("styleType1", styleType1);
        args.putInt("title1", title1);
        args.putInt("currentValue1", currentValue1);
        args.putBoolean("currentValue1Valid1", currentValue1Valid);
        args.putBoolean("colorEmpty1", colorEmpty1);
        Logger.d("colorEmpty1 --> %b", colorEmpty1);
        args.putInt("styleType2", styleType2);
        args.putInt("title2", title2);
        args.putInt("currentValue2", currentValue2);
        args.putBoolean("currentValue1Valid2", currentValue2Valid);
        args.putInt("selectedTabStyleValue", selectedTabStyleType);

        SimpleColorPickerFragment frag = new SimpleColorPickerFragment();
        frag.setArguments(args);

        getView().findViewById(R.id.style_editor_main_screen).setVisibility(View.GONE);
        getView().findViewById(R.id.style_editor_sub_screen).setVisibility(View.VISIBLE);

        // Executed at once, as for the list picker, so onBackPressed can find the child by its
        // container id.
        getChildFragmentManager().beginTransaction().add(R.id.style_editor_sub_screen, frag).commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Returns true only when a picker child was removed, leaving the host to treat false as a back
     * press the editor did not handle.
     */
    public boolean onBackPressed() {
        boolean handled = false;

        Fragment subFrag = getChildFragmentManager().findFragmentById(R.id.style_editor_sub_screen);
        if (subFrag != null) {
            getChildFragmentManager().beginTransaction().remove(subFrag).commit();
            getChildFragmentManager().executePendingTransactions();
            handled = true;
        }

        // Checked again after the removal, and also when nothing was removed, so the main screen
        // is always restored once no child remains.
        if (getChildFragmentManager().findFragmentById(R.id.style_editor_sub_screen) == null) {
            View root = getView();

            if (root != null) {
                View main = root.findViewById(R.id.style_editor_main_screen);
                if (main != null) {
                    main.setVisibility(View.VISIBLE);
                }
                View sub = root.findViewById(R.id.style_editor_sub_screen);
                if (sub != null) {
                    sub.setVisibility(View.GONE);
                }
            }
        }
        return handled;
    }

    @Override
    public void valueChanged(int viewId, String value, int index) {
        if (viewId == R.id.style_edit_button_font_size) {
            updateStyle(Styles.ChangeSelectedStyleType_FontSize, Integer.valueOf(value), 1);
        }
    }

    @Override
    public void requestShowFullList(int viewId, String[] values, int index) {
        if (viewId == R.id.style_edit_button_font_size) {
            String value = "";
            if (index >= 0 && index < values.length) {
                value = values[index];
            }
            showSelectionListScreen(Styles.ChangeSelectedStyleType_FontSize, -1, null, Styles.ChangeSelectedStyleType_FontSize,
                                    value, values, R.string.font_size);
        }
    }

    @Override
    public void updateSelfStyleValue(int styleContext, int value1, int value2) {
        switch (styleContext) {
        case Styles.ChangeSelectedStyleType_FontColor: {
            // The alpha byte is forced to opaque for display, while the colour sent to the style
            // manager stays as received.
            updateTextColor(getView(), R.id.btn_font_color, value2 != 0, 0xff000000 | value1);
            updateStyle(styleContext, value1, value2);
            break;
        }
        case Styles.ChangeSelectedStyleType_BackgroundColor: {
            setColor(R.id.style_editor_button_bg_color, R.id.style_editor_button_bg_color_none, value2 != 0, value1);
            updateStyle(styleContext, value1, value2);
            break;
        }
        case Styles.ChangeSelectedStyleType_BorderColor:
            setColor(R.id.style_editor_button_border_color, R.id.style_editor_button_border_color_none, value2 != 0, value1);
            updateStyle(styleContext, value1, value2);
            break;
        // value1 is a drawable id from the list picker and is mapped back to its dash code. An id
        // that matches no entry shows the "none" placeholder and sends nothing.
        case Styles.ChangeSelectedStyleType_BorderStyle: {
            int type = -1;
            for (int i = 0; i < LINE_TYPE_IMAGES.length; ++i) {
                if (LINE_TYPE_IMAGES[i] == value1) {
                    type = LINE_TYPES[i];
                    break;
                }
            }
            ImageView borderStyle = ((ImageView)getView().findViewById(R.id.style_editor_button_border_style));
            View emptyView = getView().findViewById(R.id.style_editor_button_border_style_none);
            if (type >= 0) {
                borderStyle.setImageResource(value1);
                borderStyle.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                updateStyle(styleContext, type, 1);
            } else {
                borderStyle.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            break;
        }
        case Styles.ChangeSelectedStyleType_TextHighlightColor: {
            updateTextHighlightColor(getView(), R.id.btn_font_background, value2 != 0, value1);
            updateStyle(styleContext, value1, value2);
            break;
        }
        }
    }

    @Override
    public void updateSelfStyleValue(int styleContext, String value) {
        switch (styleContext) {
        case Styles.ChangeSelectedStyleType_FontSize: {
            // Font sizes come from the numeric size list, and a non-numeric value would make the
            // parse throw.
            Integer intValue = Integer.parseInt(value);
            updateStyle(styleContext, intValue, 1);
            ((UpDownSpinnerView)getView().findViewById(R.id.style_edit_button_font_size)).setSelectedValue(value, false);
            break;
        }
        case Styles.ChangeSelectedStyleType_BorderWidth: {
            // Turns the displayed width into hundredths by truncation, so "1.5" becomes 150 and
            // "0.75" becomes 75.
            int intvalue = (int)(Float.parseFloat(value) * 100);
            updateStyle(styleContext, intvalue, 1);
            break;
        }
        case Styles.ChangeSelectedStyleType_FontFamily: {
            // Shows the chosen name until the next text style update puts back the fixed label,
            // and sends it through updateFontName instead of updateStyle.
            final TextView fontNameView = (TextView)getView().findViewById(R.id.style_editor_button_font_familly);
            fontNameView.setText(value);
            getStyleManager().updateFontName(value);
            break;
        }
        }
    }

    @Override
    public void updateState(Object value) {
        if (value instanceof TextStyle && !isCell) {
            textStyle = (TextStyle)value;
            updateTextStyleUI();
        } else if (value instanceof ParaStyle && !isCell) {
            paraStyle = (ParaStyle)value;
            updateParaStyleUI();
        } else if (value instanceof ShapeStyle) {
            ShapeStyle s = (ShapeStyle)value;
            // isCell is cleared during the refresh so that updateShapeStyleUI hides the cell-only
            // auto-new-line switch for a shape. It is then restored, and an invalid shape style
            // leaves the cached one unchanged.
            boolean currIsCell = isCell;
            isCell = false;
            if (s.isValid()) {
                shapeStyle = (ShapeStyle)value;
                updateShapeStyleUI();
            }
            isCell = currIsCell;
        } else if (value instanceof CellStyleEvent && isCell) {
            // A valid cell event replaces all three cached styles at once: text style from the
            // font fields, paragraph style from the alignment and auto-new-line flag, and shape
            // style from the vertical alignment. All three screens are then refreshed.
            CellStyleEvent ev = (CellStyleEvent)value;
            if (ev.getValid()) {
                textStyle = new TextStyle();
                textStyle.setBold(true, ev.getBold());
                textStyle.setItalic(true, ev.getItalic());
                textStyle.setUnderline(true, ev.getUnderline() ? Styles.Underline_Style_single : Styles.Underline_Style_none);
                textStyle.setStrike(true, ev.getStrike() ? Styles.Underline_Style_single : Styles.Underline_Style_none);
                // The font name and the two colours are set only when the event carries them, so
                // their "has" flags stay unset otherwise and the controls show their empty states.
                if (!ev.getFontName().equals("")) {
                    textStyle.setFontName(true, ev.getFontName());
                }
                if (ev.getFontColorValid()) {
                    textStyle.setColor(true, ev.getFontColor());
                }
                if (ev.getCellColorValid()) {
                    textStyle.setBackgroundColor(true, ev.getCellColor());
                }
                textStyle.setFontSize(true, ev.getFontSize());

                paraStyle = new ParaStyle();
                paraStyle.setAlign(true, ev.getHorizontalAlign());
                paraStyle.setAutoNewLine(true, ev.getAutoNewLine());

                shapeStyle = new ShapeStyle();
                shapeStyle.setVerticalAlign(true, ev.getVerticalAlign());

                updateTextStyleUI();
                updateParaStyleUI();
                updateShapeStyleUI();
            }
        }
    }

    /**
     * Copies the cached text style into the font screen: the toggle buttons, the two colour
     * labels, the size spinner and the font name tag. It does nothing before a style has arrived
     * or once the view is gone.
     */
    private void updateTextStyleUI() {
        if (textStyle != null && getView() != null) {
            Logger.d("updateTextStyleUI ");

            View fontStyleView = getView().findViewById(R.id.style_editor_font_screen);
            setChecked(fontStyleView, R.id.btn_bold, textStyle.getBold());
            setChecked(fontStyleView, R.id.btn_italic, textStyle.getItalic());
            setChecked(fontStyleView, R.id.btn_underline, textStyle.getUnderline() != Styles.Underline_Style_none);
            setChecked(fontStyleView, R.id.btn_strike, textStyle.getStrike() != Styles.Underline_Style_none);

            // Text colour is shown opaque, and black when the style has none.
            updateTextColor(getView(), R.id.btn_font_color, textStyle.hasColor(), 0xff000000 | textStyle.getColor());

            updateTextHighlightColor(getView(), R.id.btn_font_background, textStyle.hasBackgroundColor(),
                                     textStyle.getBackgroundColor());

            String fontSize = "";
            if (textStyle.hasFontSize()) {
                fontSize = Integer.toString(textStyle.getFontSize());
            }
            UpDownSpinnerView fontSizeView = (UpDownSpinnerView)fontStyleView.findViewById(R.id.style_edit_button_font_size);
            // The value is set first and the index is moved only if the size is in the fixed list.
            // A size outside it, or none at all, leaves the index where it was.
            fontSizeView.setSelectedValue(fontSize, false);

            for (int i = 0; i < fontSizeValues.length; ++i) {
                if (fontSizeValues[i].equals(fontSize)) {
                    fontSizeView.setSelectedIndex(i, false);
                    break;
                }
            }

            // The button always shows the fixed label, and the lower-cased font name goes into its
            // tag, where the family click reads it back.
            final TextView fontNameView = (TextView)getView().findViewById(R.id.style_editor_button_font_familly);
            String fontNameValue = "";
            if (textStyle.hasFontName()) {
                fontNameValue = textStyle.getFontName().toLowerCase();
            }
            fontNameView.setText(defaultDisplayFontName);
            fontNameView.setTag(fontNameValue);
        }
    }

    /**
     * Shows the colour as the label's text colour with full alpha, or black when there is no
     * colour.
     */
    private void updateTextColor(View rootView, int id, boolean hasColor, int color) {
        TextView view = (TextView)rootView.findViewById(id);
        if (hasColor) {
            view.setTextColor(0xff000000 | color);
        } else {
            view.setTextColor(0xff000000);
        }
    }

    /**
     * Redraws the highlight label with the colour as an opaque background span over its whole
     * text. With no colour the fallback value is used, also made opaque.
     */
    private void updateTextHighlightColor(View rootView, int id, boolean hasColor, int color) {
        TextView view = (TextView)getView().findViewById(R.id.btn_font_background);
        String titleText = view.getText().toString();
        if (!hasColor) {
            color = 0x00ffffcc;
        }
        // Clearing and appending rebuilds the text, which removes the previous span, so the spans
        // do not stack. append also turns the buffer editable, which is what makes the cast to
        // Spannable hold.
        view.setText("");
        view.append(titleText);
        Spannable spannable = (Spannable)view.getText();
        spannable.setSpan(new BackgroundColorSpan(0xff000000 | color), 0, titleText.length(), 0);
    }

    /**
     * Missing buttons are skipped, so a layout without a given toggle does not fail.
     */
    private void setChecked(View root, int id, boolean checked) {
        CompoundButton button = (CompoundButton)root.findViewById(id);
        if (button != null) {
            button.setChecked(checked);
        }
    }

    /**
     * Refreshes the paragraph screen from the cached style and switches the layout between cell
     * mode and normal mode. In cell mode justify is disabled and the list controls give way to the
     * auto-new-line switch and vertical alignment.
     */
    private void updateParaStyleUI() {
        if (paraStyle != null && getView() != null) {
            View paraStyleView = getView().findViewById(R.id.style_editor_para_screen);
            paraStyleView.findViewById(R.id.btn_both).setEnabled(!isCell);

            int align = -1;
            if (paraStyle.hasAlign()) {
                align = paraStyle.getAlign();
            }

            // Resource ids are positive, so -1 means the alignment was missing or unknown, and the
            // whole group is then cleared.
            int id = -1;
            switch (align) {
            case Styles.Align_Type_LEFT: id = R.id.btn_left; break;
            case Styles.Align_Type_CENTER: id = R.id.btn_center; break;
            case Styles.Align_Type_RIGHT: id = R.id.btn_right; break;
            case Styles.Align_Type_JUSTIFY: id = R.id.btn_both; break;
            }
            if (id > 0) {
                setChecked(paraStyleView, id, true);
            } else {
                RadioGroup g = (RadioGroup)paraStyleView.findViewById(R.id.para_align_group);
                g.clearCheck();
            }


            // Separators and list controls are hidden in cell mode. The first separator also stays
            // hidden whenever vertical alignment is not shown, even outside cell mode.
            final int[] ids = new int[] { R.id.sep_hidable
                                          , R.id.sep_hidable_list_1
                                          , R.id.sep_hidable_list_2
                                          , R.id.list_left_right
                                          , R.id.list_style_types_1
                                          , R.id.list_style_types_2
                                        };
            int v = isCell ? View.GONE : View.VISIBLE;
            for (int i = 0; i < ids.length; ++i) {
                paraStyleView.findViewById(ids[i]).setVisibility(
                    (ids[i] == R.id.sep_hidable && !showVerticalAlign) ? View.GONE : v);
            }

            paraStyleView.findViewById(R.id.style_editor_autonewline_wrapper).setVisibility(
                isCell ? View.VISIBLE : View.GONE);
            CompoundButton btn = (CompoundButton)paraStyleView.findViewById(R.id.btn_auto_new_line);
            btn.setChecked(paraStyle.getAutoNewLine());

            // For cells, vertical alignment and its separator are shown regardless of the flag
            // read in onCreateView, overriding the hiding done in onViewCreated and in the loop
            // above.
            if (isCell) {
                View valign = getView().findViewById(R.id.para_align_vertical_group);
                if (valign != null) {
                    valign.setVisibility(View.VISIBLE);
                }
                View sep = getView().findViewById(R.id.sep_hidable);
                if (sep != null) {
                    sep.setVisibility(View.VISIBLE);
                }
            }

            // A style without a numbering format is treated as no list, which checks the first
            // list button.
            int numberFormat = Styles.NumberFormat_Type_none;
            if (paraStyle.hasNumberingFormat()) {
                numberFormat = paraStyle.getNumberingFormat();
            }
            // The indent buttons follow the style's own flag rather than the list type.
            boolean enableIndent = paraStyle.isIndentEnabled();
            getView().findViewById(R.id.btn_decrease_depth).setEnabled(enableIndent);

            getView().findViewById(R.id.btn_increase_depth).setEnabled(enableIndent);
            updateListStyleCheck(numberFormat);
        }
    }

    /**
     * Checks the button for a numbering-format code across the two radio groups. Each group is
     * cleared unless it holds the target, because checking a button in one group does not uncheck
     * the other group. An unknown code clears both groups and checks nothing.
     */
    private void updateListStyleCheck(int numberFormat) {
        int selectedItem = -1;
        switch (numberFormat) {
        case Styles.NumberFormat_Type_none: selectedItem = R.id.btn_list_style_0; break;
        case 23: selectedItem = R.id.btn_list_style_1; break;
        case 13: selectedItem = R.id.btn_list_style_2; break;
        case 49: selectedItem = R.id.btn_list_style_3; break;
        case 74: selectedItem = R.id.btn_list_style_4; break;
        case 73: selectedItem = R.id.btn_list_style_5; break;
        case 82: selectedItem = R.id.btn_list_style_6; break;
        case 71: selectedItem = R.id.btn_list_style_7; break;
        }

        RadioGroup group1 = (RadioGroup)getView().findViewById(R.id.list_style_types_1);
        RadioGroup group2 = (RadioGroup)getView().findViewById(R.id.list_style_types_2);
        if (group1.findViewById(selectedItem) == null) {
            group1.clearCheck();
        }

        if (group2.findViewById(selectedItem) == null) {
            group2.clearCheck();
        }

        // A null result also covers the -1 case, so an unknown format leaves every list button
        // unchecked.
        final RadioButton selected = (RadioButton)getView().findViewById(selectedItem);
        if (selected != null) {
            selected.setChecked(true);
        }
    }

    /**
     * Copies the cached shape style into the shape screen: fill and border swatches, the
     * dash-style image, the vertical alignment check and the visibility of the auto-new-line
     * switch. When the native object reports an image selection, the font and paragraph tabs and
     * the fill section are hidden.
     */
    private void updateShapeStyleUI() {
        if (shapeStyle != null && getView() != null) {
            View root = getView();

            String width = getResources().getText(R.string.style_none).toString();
            if (shapeStyle.hasLineWidth()) {
                int size = shapeStyle.getLineWidth();
                if (size >= 0) {
                    width = Integer.toString(size);
                }
            }
            // Both tab-strip changes are one-way: nothing here shows the tabs or the fill section
            // again for a later non-image selection.
            boolean isImage = _nativeQuatenixOffice.hasImageSelection();
            if (isImage) {
                root.findViewById(R.id.style_editor_button_tab_font).setVisibility(View.GONE);
                root.findViewById(R.id.style_editor_button_tab_para).setVisibility(View.GONE);
                Util.setBackground(root.findViewById(R.id.style_editor_button_tab_shape), null);
                RadioButton tabShape = (RadioButton)root.findViewById(R.id.style_editor_button_tab_shape);
                Util.setBackground(tabShape, null);
                tabShape.setTextColor(0xff0e8afd);
                root.findViewById(R.id.style_editor_shape_fill).setVisibility(View.GONE);
                root.findViewById(R.id.style_editor_shape_fill_sep).setVisibility(View.GONE);
            }

            // Both colours are forced opaque before display; setColor swaps in the "none"
            // placeholder when a colour is absent.
            setColor(R.id.style_editor_button_bg_color, R.id.style_editor_button_bg_color_none, shapeStyle.hasFillColor(),
                     0xff000000 | shapeStyle.getFillColor());
            setColor(R.id.style_editor_button_border_color, R.id.style_editor_button_border_color_none,
                     shapeStyle.hasLineColor(), 0xff000000 | shapeStyle.getLineColor());

            int type = -1;
            if (shapeStyle.hasLineDasheStyle()) {
                type = shapeStyle.getLineDasheStyle();
            }

            // A missing or unknown dash style maps to resource 0. Visibility is decided only by
            // whether a dash style exists, not by whether it matched an image.
            int lineTypeImage = shapeLineStyleToImageResource(type);
            ImageView lineTypeView = ((ImageView)root.findViewById(R.id.style_editor_button_border_style));
            View emptyView = root.findViewById(R.id.style_editor_button_border_style_none);
            lineTypeView.setImageResource(lineTypeImage);
            if (shapeStyle.hasLineDasheStyle()) {
                lineTypeView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                lineTypeView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            // update vertical align check
            if (shapeStyle.hasVerticalAlign()) {
                int value = shapeStyle.getVerticalAlign();
                int targetId = 0;
                if (value == Styles.VertAlign_Type_top) {
                    targetId = R.id.btn_vertical_align_top;
                } else if (value == Styles.VertAlign_Type_center) {
                    targetId = R.id.btn_vertical_align_middle;
                } else if (value == Styles.VertAlign_Type_bottom) {
                    targetId = R.id.btn_vertical_align_bottom;
                }

                if (targetId != 0) {
                    RadioButton btn = (RadioButton)root.findViewById(targetId);
                    btn.setChecked(true);
                } else {
                    RadioGroup group = (RadioGroup)root.findViewById(R.id.para_align_vertical_group);
                    group.clearCheck();
                }
            }

            // Visible only in cell mode, which is why updateState clears isCell before refreshing
            // from a plain shape style.
            View valign = getView().findViewById(R.id.style_editor_autonewline_wrapper);
            if (valign != null) {
                valign.setVisibility(isCell ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows either the swatch with the colour or the "none" placeholder, never both. The colour
     * view is reset when hidden, so it keeps no stale colour.
     */
    private void setColor(int buttonId, int buttonNoneId, boolean hasColor, int color) {
        IColorView view = (IColorView)getView().findViewById(buttonId);
        View emptyView = getView().findViewById(buttonNoneId);
        if (hasColor) {
            view.setColor(color);
            ((View)view).setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            view.resetColor();
            ((View)view).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a dash code to its drawable by shared index, returning 0 when the code is not in
     * LINE_TYPES.
     */
    private int shapeLineStyleToImageResource(int style) {
        for (int i = 0; i < LINE_TYPES.length; ++i) {
            if (LINE_TYPES[i] == style) {
                return LINE_TYPE_IMAGES[i];
            }
        }

        return 0;
    }

    @SuppressWarnings("unused")
    private int shapeLineImageResourceToStyle(int lineImageResourceId) {
        for (int i = 0; i < LINE_TYPE_IMAGES.length; ++i) {
            if (LINE_TYPE_IMAGES[i] == lineImageResourceId) {
                return LINE_TYPES[i];
            }
        }

        return -1;
    }
}
