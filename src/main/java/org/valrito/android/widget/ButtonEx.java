/*
 * Button that takes a textFont attribute from XML and sets the matching typeface from FontCache.
 * Each constructor runs the lookup after the superclass setup, so the font from XML overrides the
 * style's typeface.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import unnamed.FontCache;
import org.valrito.noorhadith.R;
import android.text.TextUtils;

public class ButtonEx extends AppCompatButton {

    public ButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextFont(context, attrs, 0);
    }

    public ButtonEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextFont(context, attrs, defStyle);
    }

    private void applyTextFont(Context context, AttributeSet attrs, int defStyle) {
        // Called with no default style, so defStyle has no effect on which textFont is found.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonEx);
        String fontName = a.getString(R.styleable.ButtonEx_textFont);
        // With no textFont, or an empty one, the button keeps its inherited typeface.
        if (!TextUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = FontCache.getInstance().getTypeface(context, fontName);
                setTypeface(typeface);
            } catch (Exception e) {
                // Lookup failures are printed and ignored; construction still completes.
                e.printStackTrace();
            }
        }
        // Always runs, since exceptions inside the try do not escape.
        a.recycle();
    }
}
