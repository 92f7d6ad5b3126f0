/*
 * Holds a Context and starts a share flow by handing itself to a new share builder, which reads
 * this context when it sends.
 */
package org.valrito.android.content;

import android.content.Context;

public class Intents$Builder {
    public final Context context;

    public Intents$Builder(Context context, Intents$1 unused) {
        this.context = context;
    }

    public Intents$ShareBuilder share() {
        return new Intents$ShareBuilder(this, null);
    }
}
