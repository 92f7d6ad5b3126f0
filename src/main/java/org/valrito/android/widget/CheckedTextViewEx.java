/*
 * Checked text view that applies a typeface named by its textFont XML attribute and flips its
 * checked state on each click. The font is looked up through FontCache after the superclass setup;
 * the toggle runs before the inherited click handling.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import unnamed.FontCache;
import org.valrito.noorhadith.R;
import android.text.TextUtils;

public class CheckedTextViewEx extends AppCompatCheckedTextView {

    private boolean toggleOnClick = true;

    public CheckedTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextFont(context, attrs, 0);
    }

    public CheckedTextViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextFont(context, attrs, defStyle);
    }

    private void applyTextFont(Context context, AttributeSet attrs, int defStyle) {
        // No default style is passed, so textFont comes only from the attribute set and the theme.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedTextViewEx);
        String fontName = a.getString(R.styleable.CheckedTextViewEx_textFont);
        // A missing or empty textFont leaves the inherited typeface in place.
        if (!TextUtils.isEmpty(fontName)) {
            try {
                Typeface typeface = FontCache.getInstance().getTypeface(context, fontName);
                setTypeface(typeface);
            } catch (Exception e) {
                // A lookup error is printed and otherwise ignored.
                e.printStackTrace();
            }
        }
        a.recycle();
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick lets click listeners read the updated checked state.
        if (toggleOnClick) {
            toggle();
        }
        return super.performClick();
    }

}
