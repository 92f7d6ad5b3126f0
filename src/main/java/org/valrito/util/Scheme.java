/*
 * Classifies a uri string by checking each constant's prefix in declaration order, and strips the
 * prefix that matched.
 */
package org.valrito.util;

import java.util.Locale;

/**
 * The scheme of a resource path such as "assets://fonts/a.ttf" or "file:///sdcard/a.ttf". The
 * order of the constants is relied on (FILE is 2, ASSETS is 4).
 */
public enum Scheme {
    HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

    private final String prefix;

    Scheme(String scheme) {
        // Each prefix is the text plus "://", so UNKNOWN's prefix is just "://", which is why
        // matching skips it.
        this.prefix = scheme + "://";
    }

    /** The scheme the uri starts with, or UNKNOWN. */
    public static Scheme fromUri(String uri) {
        if (uri != null) {
            for (Scheme scheme : values()) {
                if (scheme != UNKNOWN && uri.toLowerCase(Locale.US).startsWith(scheme.prefix)) return scheme;
            }
        }
        return UNKNOWN;
    }

    /** The uri without its "scheme://" prefix. */
    public static String cropScheme(String uri) {
        Scheme scheme = fromUri(uri);
        return scheme == UNKNOWN ? uri : uri.substring(scheme.prefix.length());
    }
}
