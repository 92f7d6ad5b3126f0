/*
 * Names the app's bundled fonts as asset paths and exposes mutable default choices; each Font
 * resolves its Typeface through the shared FontManager cache, so each font file is loaded once.
 */
package org.valrito.android.text;

import android.content.Context;
import android.graphics.Typeface;

public abstract class Fonts {

    public static final Font iranSansBold = new Font("assets://fonts/IranSansBold.ttf");
    public static final Font iranSans = new Font("assets://fonts/IranSans.ttf");
    public static final Font iranSansLight = new Font("assets://fonts/IranSansLight.ttf");

    /**
     * Mutable statics: reassigning them changes what later callers get, but typefaces already
     * resolved stay as they were.
     */
    public static Font defaultFont = iranSansLight;
    public static Font secondaryFont = iranSans;


    public static class Font {

        public String path;

        public Font(String path) {
            this.path = path;
        }

        public Typeface getTypeface(Context context) {
            return FontManager.getInstance().getTypeface(context, path);
        }
    }
}
