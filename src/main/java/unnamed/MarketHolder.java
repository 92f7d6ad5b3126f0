/*
 * Holds one public Market constant whose value is always null.
 */
package unnamed;

import org.valrito.applicationupdate.Market;

public final class MarketHolder {

    public static final Market market = null;

}
