/*
 * Callback for a URL clicked in a TextView; the listener returns a boolean result.
 */
package org.valrito.android.view;

import android.widget.TextView;

public interface OnURLClickListener {
    boolean onUrlClick(TextView view, String url);
}
