package org.valrito.hadith;

import org.valrito.applicationupdate.Market;

public final class BuildConfig {

    public static final Market market;

    /**
     * Where the hosts that the code names are served from: "http://127.0.0.1:PORT" sends
     * "https://content.example/x" to "http://127.0.0.1:PORT/content.example/x" (the stand-in servers
     * of stubs/). Null, the default, keeps the URLs as the code gives them. Set by runs and tests
     * through the system property noorhadith.server.
     */
    public static String server = System.getProperty("noorhadith.server");

    static {
        market = Market.GOOGLE_PLAY;
    }

    /** A URL of the code, sent to {@link #server} when that is set. */
    public static String url(String url) {
        if (server == null) {
            return url;
        }
        String rest = url.substring(url.indexOf("://") + 3);
        return server + "/" + (rest.contains("/") ? rest : rest + "/");
    }
}
