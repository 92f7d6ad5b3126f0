package org.valrito.hadith;

import org.valrito.applicationupdate.Market;

public final class BuildConfig {

    public static final Market market;

    static {
        market = Market.GOOGLE_PLAY;
    }
}
