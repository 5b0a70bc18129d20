/*
 * An AppCompatEditText whose constructors read maxLines and inputType from XML and apply them,
 * defaulting to one line of plain text. Its text-size setters take raw pixels, and setTextSizeRes
 * scales a dimension resource by a ratio from Config before setting it.
 */
package com.selrelix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.selrelix.library.model.Config;

public class SuperEditText extends AppCompatEditText {

    public SuperEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public SuperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SuperEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * Single-argument sizes are taken as pixels, not the scaled pixels the platform method uses.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextSizeRes(final int dimenRes) {
        // Pixel size of the resource multiplied by Config.getDensity().getDifferenceRatio(), then
        // set as pixels.
        float v = getResources().getDimensionPixelSize(dimenRes) * Config.getDensity().getDifferenceRatio();
        setTextSize(v);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        int maxLines = 1;
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (attrs != null) {
            final int[] attrsArray = new int[] {
                    android.R.attr.maxLines,
                    android.R.attr.inputType
            };
            // Values are read by index in the order of attrsArray: 0 is maxLines, 1 is inputType.
            TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
            try {
                maxLines = ta.getInt(0, 1);
                inputType = ta.getInt(1, InputType.TYPE_CLASS_TEXT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ta.recycle();
        }
        // Applied after the superclass constructor, so these values replace whatever that
        // constructor set; without attrs the field is one line of plain text.
        setMaxLines(maxLines);
        setInputType(inputType);
    }

}
