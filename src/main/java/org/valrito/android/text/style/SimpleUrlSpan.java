/*
 * URL span that draws in the paint's link color without an underline; its protected constructor
 * passes a null URL.
 */
package org.valrito.android.text.style;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class SimpleUrlSpan extends URLSpan {

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(tp.linkColor);
        tp.setUnderlineText(false);
    }

    protected SimpleUrlSpan() {
        super((String)null);
    }
}
