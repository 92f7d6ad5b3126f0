/*
 * A radio button that reads a font name from its styled attributes at construction and applies the
 * matching typeface from FontCache. Both constructors hand the same attributes to loadTypeface, so
 * the font is set once, right after the superclass sets up the button.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import unnamed.FontCache;
import org.valrito.noorhadith.R;
import android.text.TextUtils;

public class RadioButtonEx extends AppCompatRadioButton {
    public RadioButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTypeface(context, attrs, 0);
    }

    public RadioButtonEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTypeface(context, attrs, defStyleAttr);
    }

    private void loadTypeface(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context
                .obtainStyledAttributes(attrs, R.styleable.RadioButtonEx);

        // Font face
        String fontFaceName = attributes
                .getString(R.styleable.RadioButtonEx_textFont);
        // A missing or empty font attribute leaves the typeface chosen by the superclass in place.
        if (!TextUtils.isEmpty(fontFaceName)) {
            // Any failure while loading or applying the font is printed and swallowed, so
            // inflation still succeeds with the default typeface.
            try {
                Typeface typeface = FontCache.getInstance().getTypeface(context,
                        fontFaceName);
                setTypeface(typeface);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        // Reached after both a successful and a failed font load, because the catch block does not
        // return.
        attributes.recycle();
    }
}
