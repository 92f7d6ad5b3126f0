package com.mikepenz.materialdrawer.holder;

import android.view.View;
import android.widget.TextView;

/**
 * Holds either literal text (a) or a string resource id (b). A value of -1 in b means no resource.
 */
public class StringHolder {
    public CharSequence a;
    public int b;

    public StringHolder(CharSequence text) {
        this.b = -1;

        this.a = text;
    }

    /**
     * b is reset to -1 first and then overwritten, so this constructor always stores resId.
     */
    public StringHolder(int resId) {
        this.b = -1;

        this.b = resId;
    }

    /**
     * Literal text wins over the resource id. When neither is set, the view is cleared to ""
     * rather than keeping old text.
     */
    public static void a(StringHolder text, TextView view) {
        if (text != null && view != null) {
            if (text.a != null) {
                view.setText(text.a);
            } else if (text.b != -1) {
                view.setText(text.b);
            } else {
                view.setText("");
            }

        }
    }

    /**
     * Returns true only when the view was made visible with text. A null holder, or one with no
     * text and no resource, hides the view.
     */
    public static boolean b(StringHolder text, TextView view) {
        if (text != null && view != null) {
            if (text.a != null) {
                view.setText(text.a);
                view.setVisibility(View.VISIBLE);
            } else {
                if (text.b == -1) {
                    view.setVisibility(View.GONE);
                    return false;
                }

                view.setText(text.b);
                view.setVisibility(View.VISIBLE);
            }

            return true;
        } else {
            if (view != null) {
                view.setVisibility(View.GONE);
            }

            return false;
        }
    }

    @Override
    public String toString() {
        // For example, a holder with only resource 42 prints "StringRes:42". An empty holder
        // prints "".
        return this.a != null ? this.a.toString() : (this.b != -1 ? new StringBuilder("StringRes:").append(this.b).toString() : "");
    }
}
