/*
 * Process-wide singleton that holds toast styling: typeface, text size in pixels, background and
 * white text. makeText replaces each toast's view with a centred TextView carrying that styling.
 * The settings live on the shared instance, so a style set by one caller affects later toasts from
 * all callers.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastBuilder {

    private static ToastBuilder instance;

    public static synchronized ToastBuilder getInstance() {
        if (instance == null) {
            instance = new ToastBuilder();
        }
        return instance;
    }

    private float textSize;
    private Drawable background;
    private int backgroundRes;
    private Typeface typeface;
    private int textColor = 0xffffffff;

    private ToastBuilder() {
    }

    public ToastBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public ToastBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public ToastBuilder setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
        // Choosing a resource clears any drawable; makeText uses the resource whenever its id is
        // positive.
        this.background = null;
        return this;
    }

    public Toast makeText(Context context, int resId) {
        // The resource-id overloads default to LENGTH_SHORT, while the CharSequence overload
        // defaults to LENGTH_LONG.
        return makeText(context, resId, Toast.LENGTH_SHORT);
    }

    public Toast makeText(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_LONG);
    }

    public Toast makeText(Context context, CharSequence text, int duration) {
        // The platform toast supplies the duration; its view is replaced below by the styled
        // TextView.
        Toast toast = Toast.makeText(context, text, duration);
        TextView textView = new TextView(context);

        if (backgroundRes > 0) {
            textView.setBackgroundResource(backgroundRes);
        } else if (background != null) {
            // setBackground exists from API 16 (JELLY_BEAN); earlier versions need
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                textView.setBackgroundDrawable(background);
            } else {
                textView.setBackground(background);
            }
        }

        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        // A size of 0, the default, keeps the TextView's own size; positive values are raw pixels,
        // not sp.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);

        toast.setView(textView);
        return toast;
    }

    public Toast makeText(Context context, int resId, int duration) {

        Resources resources = context.getResources();
        // Resolves the string first and defers to the CharSequence overload, so styling is applied
        // in one place.
        CharSequence text = resources.getString(resId);
        return makeText(context, text, duration);
    }
}
