package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

import org.valrito.util.Scheme;

/**
 * 字体缓存，保存已加载字体效率更好
 */
public class FontCache {

    private static FontCache instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    private final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Private constructor to enforce singleton
     */
    private FontCache() {
    }

    /**
     * Get Typeface for given assets or file path. If Typeface is already cached then this returns cached instance otherwise
     * new Typeface instance created and cached then returned.
     *
     * @param context   context
     * @param fontPath path to font file.
     *                  <ul>
     *                  <li>assets://path</li>
     *                  <li>file://path</li>
     *                  </ul>
     * @return the typeface
     * @throws UnsupportedOperationException if this scheme is not supported
     */
    public Typeface getTypeface(Context context, String fontPath) {
        // Only successful loads are stored. An unsupported scheme throws on every call and caches
        // nothing.
        Typeface typeface = cache.get(fontPath);
        if (typeface == null) {
            Scheme scheme = Scheme.fromUri(fontPath);
            switch (scheme) {
                case ASSETS: {
                    // The scheme prefix is cropped first, so the asset manager receives a path
                    // relative to assets.
                    typeface = Typeface.createFromAsset(context.getAssets(), Scheme.cropScheme(fontPath));
                    cache.put(fontPath, typeface);
                    break;
                }
                case FILE: {
                    typeface = Typeface.createFromFile(Scheme.cropScheme(fontPath));
                    cache.put(fontPath, typeface);
                    break;
                }

                default:
                    throw new UnsupportedOperationException("can not create font from path: " + fontPath);
            }
        }

        return typeface;
    }
}
