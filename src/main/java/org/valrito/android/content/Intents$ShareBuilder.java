/*
 * Builds and launches a plain-text share intent from the text set on this object, using the
 * Context of its parent builder.
 */
package org.valrito.android.content;

import android.content.ActivityNotFoundException;
import android.content.Intent;

public class Intents$ShareBuilder {
    public final Intents$Builder builder;
    public String text;

    public Intents$ShareBuilder(Intents$Builder builder, Intents$1 unused) {
        this.builder = builder;
    }

    public boolean send() {
        // Text must be set before sending; null fails fast instead of starting a share with no
        // content.
        if (text == null) {
            throw new NullPointerException("Sharing text cannot be null");
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            builder.context.startActivity(shareIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            // If no activity takes the direct send, retry through a system chooser; false comes
            // back only when that also finds no activity, and other exceptions propagate.
            try {
                builder.context.startActivity(android.content.Intent.createChooser(shareIntent, null));
                return true;
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
                return false;
            }
        }

    }
}
