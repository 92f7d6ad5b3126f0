package com.mikepenz.materialdrawer.holder;

import android.view.View;
import android.widget.TextView;

/**
 * Holds either literal text (a) or a string resource id (b). A value of -1 in b means no resource.
 * It takes the place of the drawer library's own StringHolder, so it keeps that class's shape: a
 * materialize StringHolder with static applyTo/applyToOrHide.
 */
public class StringHolder extends com.mikepenz.materialize.holder.StringHolder {
    public CharSequence a;
    public int b;

    public StringHolder(CharSequence text) {
        super(text);
        this.b = -1;

        this.a = text;
    }

    /**
     * b is reset to -1 first and then overwritten, so this constructor always stores resId.
     */
    public StringHolder(int resId) {
        super(resId);
        this.b = -1;

        this.b = resId;
    }

    /**
     * Literal text wins over the resource id. When neither is set, the view is cleared to ""
     * rather than keeping old text.
     */
    public static void applyTo(com.mikepenz.materialize.holder.StringHolder text, TextView view) {
        if (text != null && view != null) {
            if (text.getText() != null) {
                view.setText(text.getText());
            } else if (text.getTextRes() != -1) {
                view.setText(text.getTextRes());
            } else {
                view.setText("");
            }

        }
    }

    /**
     * Returns true only when the view was made visible with text. A null holder, or one with no
     * text and no resource, hides the view.
     */
    public static boolean applyToOrHide(com.mikepenz.materialize.holder.StringHolder text, TextView view) {
        if (text != null && view != null) {
            if (text.getText() != null) {
                view.setText(text.getText());
                view.setVisibility(View.VISIBLE);
            } else {
                if (text.getTextRes() == -1) {
                    view.setVisibility(View.GONE);
                    return false;
                }

                view.setText(text.getTextRes());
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
