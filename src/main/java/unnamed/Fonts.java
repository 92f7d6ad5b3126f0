/*
 * Names three font files in assets and picks which one serves as the primary font and which as the
 * secondary. Each FontSpec loads its typeface through the shared FontCache, so the same path is
 * read once and then reused.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public abstract class Fonts {

    public static class FontSpec {

        private String path;

        public FontSpec(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public Typeface loadTypeface(Context context) {
            return FontCache.getInstance().getTypeface(context, getPath());
        }
    }

    public static final FontSpec BOLD = new FontSpec("assets://fonts/IranSansBold.ttf");
    public static final FontSpec REGULAR = new FontSpec("assets://fonts/IranSans.ttf");
    public static final FontSpec LIGHT = new FontSpec("assets://fonts/IranSansLight.ttf");

    /**
     * Public and mutable: assigning another FontSpec here changes what getPrimaryFont returns
     * everywhere.
     */
    public static FontSpec primaryFont = LIGHT;
    private static FontSpec secondaryFont = REGULAR;
    /**
     * Copies the value primaryFont has during class initialisation, LIGHT; later changes to
     * primaryFont do not reach it.
     */
    private static FontSpec tertiaryFont = primaryFont;

    public static FontSpec getPrimaryFont() {
        return primaryFont;
    }

    public static FontSpec getSecondaryFont() {
        return secondaryFont;
    }
}
