/*
 * Caches Typefaces in a process-wide singleton, keyed by their full path string. getTypeface
 * checks the cache first. On a miss it picks a loader from the scheme that Scheme reports for the
 * path, strips that scheme, and loads from the file system or from the app's assets. The result is
 * stored under the original, unstripped path.
 */
package org.valrito.android.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

import org.valrito.util.Scheme;

import unnamed.StringBuilderHelper;

public class FontManager {

    public static FontManager instance;
    /**
     * Keyed by the full path including its scheme, so the same font reached through two different
     * schemes is loaded and cached twice.
     */
    public final HashMap<String, Typeface> fonts;

    public FontManager() {
        fonts = new HashMap<String, Typeface>();
    }

    /**
     * Lazily creates the shared instance; synchronized, so concurrent first calls cannot create
     * two.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null)
            instance = new FontManager();
        return instance;
    }

    public Typeface getTypeface(Context context, String path) {
        Typeface typeface = fonts.get(path);
        if (typeface == null) {
            // ordinal 2 is loaded from a file, ordinal 4 from the assets
            switch (Scheme.fromUri(path).ordinal()) {
                case 2:
                    typeface = Typeface.createFromFile(Scheme.cropScheme(path));
                    fonts.put(path, typeface);
                    break;
                case 4:
                    typeface = Typeface.createFromAsset(context.getAssets(), Scheme.cropScheme(path));
                    fonts.put(path, typeface);
                    break;
                // Any other scheme throws and caches nothing, so every later call with the same
                // path throws again.
                default:
                    throw new UnsupportedOperationException(
                            StringBuilderHelper.concat("can not create font from path: ", path));
            }
        }
        return typeface;
    }
}
