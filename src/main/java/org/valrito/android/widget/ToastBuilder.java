/*
 * Builds toasts whose view is a centered, white-text TextView styled by the background, typeface
 * and text size held on a shared singleton. The setters return the builder for chaining. Because
 * the instance is shared, a setting changes every later toast from any caller. makeToast uses the
 * long duration and makeToastFromResource the short one, and both go through createToast.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

public class ToastBuilder {

    public static ToastBuilder instance;

    public Typeface typeface;
    /**
     * In pixels, applied with COMPLEX_UNIT_PX; zero or less keeps the TextView's default size.
     */
    public float textSize;
    /**
     * Drawable resource id; zero or less means no background is set.
     */
    public int backgroundResource;

    public static synchronized ToastBuilder getInstance() {
        if (instance == null)
            instance = new ToastBuilder();
        return instance;
    }

    public Toast makeToast(Context context, CharSequence text) {
        return createToast(context, text, Toast.LENGTH_LONG);
    }

    public Toast makeToastFromResource(Context context, int resId) {
        return createToast(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
    }

    public Toast createToast(Context context, CharSequence text, int duration) {
        // makeText supplies the duration; its default view is then replaced by the custom
        // TextView, so the text has to be set again on that view.
        Toast t = Toast.makeText(context, text, duration);
        TextView view = new TextView(context);
        if (backgroundResource > 0)
            view.setBackgroundResource(backgroundResource);
        if (typeface != null)
            view.setTypeface(typeface);
        if (textSize > 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Colour and gravity are fixed and cannot be changed through the builder.
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        t.setView(view);
        return t;
    }

    public ToastBuilder setBackgroundResource(@DrawableRes int backgroundResource) {
        this.backgroundResource = backgroundResource;
        return this;
    }

    public ToastBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public ToastBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

}
