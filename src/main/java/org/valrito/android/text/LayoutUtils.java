/*
 * Probes how the platform's StaticLayout places a short two-line sample string in a right-to-left
 * script, and caches each answer in a static field so each probe builds a layout at most once per
 * process. isRtlLayout lays the text out with normal alignment and records whether the first
 * line's left edge is 0. detectLayoutTest uses that answer to pick its alignment, then compares
 * character offsets hit-tested on the first line to choose one of the three LayoutTest values.
 */
package org.valrito.android.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

public class LayoutUtils {

    /**
     * Result of detectLayoutTest; stays null until the first call fills it.
     */
    private static LayoutTest layoutTest;
    /**
     * Boxed so that null can mean "not measured yet".
     */
    private static Boolean rtlCache;

    public enum LayoutTest {

        /**
         * Layout is normal and correct.
         */
        PASSED,
        /**
         * The line start is only found at horizontal offset 0, so the indent has to be calculated manually.
         */
        LEFTINDENTNEEDED,
        /**
         * Layout is not normal.
         */
        FAIL
    }


    public static LayoutTest detectLayoutTest(){
        if(layoutTest== null){
            // Same sample text and 500 px width as isRtlLayout, so both probes see the same line
            // breaks.
            String text = "به نام" + "\n" + "به نام" +  "به نام";

            Spannable spannable = new SpannableStringBuilder(text);

            StaticLayout layout = new StaticLayout(spannable, new TextPaint(), 500,
                    isRtlLayout() ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            // Offset hit at the first line's own left edge; if it equals the visible end, hit
            // testing from the line start already works.
            int endOfLine = layout.getOffsetForHorizontal(0, layout.getLineLeft(0));
            int visibleEnd = layout.getLineVisibleEnd(0);
            if (endOfLine == visibleEnd) {
                layoutTest = LayoutTest.PASSED;
            } else if (layout.getOffsetForHorizontal(0, 0) == visibleEnd) {
                layoutTest = LayoutTest.LEFTINDENTNEEDED;
            } else {
                 layoutTest = LayoutTest.FAIL;
            }


        }

        return layoutTest;
    }
    

    public static boolean isRtlLayout() {
        if (rtlCache == null) {
            StringBuilder textBuilder = new StringBuilder();
            textBuilder.append("به نام")
                    .append("\n")
                    .append("به نام")
                    .append("به نام");
            Spannable spannable = new SpannableStringBuilder(textBuilder.toString());
            StaticLayout layout = new StaticLayout(spannable, new TextPaint(), 500,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            float lineLeft = layout.getLineLeft(0);

            // Example: a first-line left of 0.0 caches true, and any positive left such as 120.5
            // caches false.
            rtlCache = lineLeft == 0;
        }
        return rtlCache;
    }

}
