/*
 * Static entry point only: the private constructor blocks instances, and every from call makes a
 * new builder for that context.
 */
package org.valrito.android.content;

import android.content.Context;

/**
 * Entry point of the intent builders: Intents.from(context).share() gives a share builder.
 */
public final class Intents {
    private Intents() {
    }

    public static Intents$Builder from(Context context) {
        return new Intents$Builder(context, null);
    }
}
