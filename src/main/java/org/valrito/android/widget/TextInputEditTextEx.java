/*
 * Edit text for a material text input that can take its typeface from the textFont attribute; both
 * constructors read it, a named font is loaded through FontCache, and a load failure is printed
 * while the default typeface is kept.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import unnamed.FontCache;
import org.valrito.noorhadith.R;
import android.text.TextUtils;

public class TextInputEditTextEx extends TextInputEditText {

    public TextInputEditTextEx(Context context, AttributeSet attrs) {

        super(context, attrs);

        loadAttributes(context, attrs, 0);
    }

    public TextInputEditTextEx(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        loadAttributes(context, attrs, defStyle);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextInputEditTextEx);

        String fontName = ta.getString(R.styleable.TextInputEditTextEx_textFont);
        // An absent or empty attribute leaves the typeface as the theme set it.
        if (!TextUtils.isEmpty(fontName)) {
            try {
                setTypeface(FontCache.getInstance().getTypeface(context, fontName));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        ta.recycle();
    }
}
