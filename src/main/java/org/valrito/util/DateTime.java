/*
 * Stateless; toDays truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
 */
package org.valrito.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Date arithmetic. */
public final class DateTime {

    private DateTime() {
    }

    /** Whole days from first to second (negative when second is earlier). */
    public static long difference(Date first, Date second) {
        return TimeUnit.MILLISECONDS.toDays(second.getTime() - first.getTime());
    }
}
