/*
 * Applies a typeface to a single TextView, or recursively to each TextView under a view, and ORs
 * in subpixel, kerning and anti-alias paint flags so existing flags are kept. One variant also
 * sets a pixel text size.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceUtils {

    public static void applyToTextView(TextView textView, Typeface typeface) {
        // A null view is ignored.
        if (textView != null) {
            textView.setTypeface(typeface);
            textView.setPaintFlags(textView.getPaintFlags()
                    | Paint.SUBPIXEL_TEXT_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG
                    | Paint.ANTI_ALIAS_FLAG);
        }
    }

    public static void applyToViewTree(View view, Typeface typeface) {
        // Recursion visits every descendant. TextView subclasses such as Button are styled; other
        // leaf views are left unchanged.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
                applyToViewTree(viewGroup.getChildAt(i), typeface);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;

            textView.setTypeface(typeface);
            textView.setPaintFlags(textView.getPaintFlags()
                    | Paint.SUBPIXEL_TEXT_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG
                    | Paint.ANTI_ALIAS_FLAG);
        }
    }

    public static void applyToViewTreeWithSize(View view, Typeface typeface, float textSize) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++)
                applyToViewTreeWithSize(viewGroup.getChildAt(i), typeface, textSize);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;

            textView.setTypeface(typeface);
            textView.setPaintFlags(textView.getPaintFlags()
                    | Paint.SUBPIXEL_TEXT_FLAG
                    | Paint.DEV_KERN_TEXT_FLAG
                    | Paint.ANTI_ALIAS_FLAG);
            // The size is in raw pixels, so callers convert sp themselves; for example, 16 sp at a
            // scaled density of 2 is 32 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
}
