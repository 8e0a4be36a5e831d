/*
 * A horizontal, centred, clickable layout that builds an icon-then-label button from its XML
 * attributes. init reads text, src, textColor, textSize and marginBetween from the styleable into
 * fields. onAttachedToWindow then creates an ImageView and a TextView from the same AttributeSet
 * and style, fills them from those fields and adds them. This happens only while the layout has no
 * children. marginBetween becomes the icon's right margin and so sets the gap between icon and
 * label.
 */
package com.quatenix.office.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenix.office.R;

public class CenterAlignedButton extends LinearLayout {

    /**
     * Kept from construction until the first attach so that the child views can be built from the
     * same attributes; it is cleared after that.
     */
    private AttributeSet attrs;
    /**
     * Zero means no style was given, and the children are then created with the two-argument
     * constructors.
     */
    private int defStyle;
    private String text;
    private Drawable icon;
    private int textColor;
    private int textSize;
    private int marginBetween;

    public CenterAlignedButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CenterAlignedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public CenterAlignedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        this.attrs = attrs;
        this.defStyle = defStyle;

        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenterAlignedButton);

            // The R.styleable.CenterAlignedButton_* indices are generated from the declare-styleable.
            // Missing attributes leave text and icon null and color, size and spacing 0.
            text = a.getString(R.styleable.CenterAlignedButton_android_text);
            icon = a.getDrawable(R.styleable.CenterAlignedButton_android_src);
            textColor = a.getColor(R.styleable.CenterAlignedButton_android_textColor, 0);
            textSize = a.getDimensionPixelSize(R.styleable.CenterAlignedButton_android_textSize, 0);
            marginBetween = a.getDimensionPixelOffset(R.styleable.CenterAlignedButton_marginBetween, 0);
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Children are built once. A later re-attach finds two children and skips this block, and
        // a layout that declares its own children in XML gets nothing added.
        if (getChildCount() == 0) {
            ImageView iv;
            if (defStyle != 0) {
                // The children are constructed with this button's own attributes and style, so
                // they read the same tag attributes that this layout did.
                iv = new ImageView(getContext(), attrs, defStyle);
            } else {
                iv = new ImageView(getContext(), attrs);
            }
            iv.setImageDrawable(icon);
            LinearLayout.LayoutParams param = createLayoutParams();
            param.rightMargin = marginBetween;
            iv.setLayoutParams(param);
            addView(iv, param);

            TextView tv;
            if (defStyle != 0) {
                tv = new TextView(getContext(), attrs, defStyle);
            } else {
                tv = new TextView(getContext(), attrs);
            }
            tv.setText(text);
            tv.setTextColor(textColor);
            // textSize already holds pixels from getDimensionPixelSize, so it is applied with the
            // PX unit to avoid a second scaling; an absent attribute sets size 0.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            param = createLayoutParams();
            tv.setLayoutParams(param);
            addView(tv, param);

            // Drops the AttributeSet reference once both children exist.
            this.attrs = null;
        }
    }

    /**
     * Wrap-content params with every margin zero and centred gravity; callers change margins per
     * child, as the icon's right margin does.
     */
    private LinearLayout.LayoutParams createLayoutParams() {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.leftMargin = 0;
        param.rightMargin = 0;
        param.topMargin = 0;
        param.bottomMargin = 0;
        param.gravity = Gravity.CENTER;
        return param;
    }
}
