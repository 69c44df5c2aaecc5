/*
 * A Button that reads custom attributes during inflation. It applies an asset font named by the
 * typeface attribute, loaded through the shared Typefaces cache, and it sets a background drawable
 * from the resource attribute. The one-argument constructor skips both, so buttons made in code
 * get neither.
 */
package com.bradano.cctv.bt.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.bradano.cctv.R;

public class TypefacedButton extends Button {

    public TypefacedButton(Context context) {
        super(context);
    }

    public TypefacedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomProperties(context,attrs,defStyle);
    }

    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomProperties(context, attrs, 0);
    }

    private void initCustomProperties(Context context, AttributeSet attrs,
                                      int defStyle) {
        // Adds subpixel text positioning to whatever paint flags are already set.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,R.styleable.CctvStyle);

            // Font loading is skipped in the layout editor, where isInEditMode is true.
            if (!isInEditMode() && styledAttributes.hasValue(R.styleable.CctvStyle_typeface)) {
                Typeface typeface = null;
                String fontName = styledAttributes.getString(R.styleable.CctvStyle_typeface);
                // getIndexCount is above 0 here because hasValue already holds, so only an empty
                // font name reaches the fallback.
                if (styledAttributes.getIndexCount() > 0 && fontName.length() > 0) {

                    typeface = Typefaces.get(context, fontName);
                } else {
                    int[] attributes = new int[] { android.R.attr.textStyle };
                    TypedArray ta = context.obtainStyledAttributes(attrs,
                            attributes);
                    // The fallback is the system bold typeface only when android:textStyle is
                    // exactly bold; a missing attribute reads -1 and gets Typeface.DEFAULT.
                    int textStyle = ta.getInt(0, -1);
                    ta.recycle();
                    typeface = textStyle == Typeface.BOLD ? Typeface.DEFAULT_BOLD
                            : Typeface.DEFAULT;
                }
                setTypeface(typeface);
            }

            if (styledAttributes.hasValue(R.styleable.CctvStyle_resource)) {
                int buttonID = styledAttributes.getResourceId(R.styleable.CctvStyle_resource, -1);
                setBackgroundResource(buttonID);
            }
            // Recycled last, because both attribute blocks above read from it.
            styledAttributes.recycle();
    }
}
