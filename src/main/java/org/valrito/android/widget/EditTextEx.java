/*
 * Edit text that reads a textFont attribute from XML and applies the typeface FontCache gives for
 * that name. Both constructors run the lookup after the superclass setup, so the XML font
 * overrides the style's typeface.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.FontCache;
import org.valrito.noorhadith.R;
import android.text.TextUtils;

public class EditTextEx extends AppCompatEditText {

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextFont(context, attrs, 0);
    }

    public EditTextEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextFont(context, attrs, defStyle);
    }

    private void applyTextFont(Context context, AttributeSet attrs, int defStyle) {
        // Read without a default style, so defStyle does not affect which textFont is found.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextEx);
        String fontName = a.getString(R.styleable.EditTextEx_textFont);
        // Null or empty means the field keeps its inherited typeface.
        if (!TextUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = FontCache.getInstance().getTypeface(context, fontName);
                setTypeface(typeface);
            } catch (Exception e) {
                // Lookup errors are printed and then ignored.
                e.printStackTrace();
            }
        }
        // Runs on every path because the catch handles all exceptions.
        a.recycle();
    }

}
