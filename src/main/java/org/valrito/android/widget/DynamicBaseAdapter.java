package org.valrito.android.widget;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * A base class for a {@link BaseAdapter} that separates presenting {@link View} between data holding
 * {@code V}.
 *
 * @param <V> view type
 * @param <D> data type
 */
public abstract class DynamicBaseAdapter<V extends View, D> extends BaseAdapter {


}
