package org.valrito.android.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A base class for a {@link RecyclerView.Adapter} that separates presenting view between data holding
 * {@code V}.
 *
 * @param <V> view type
 * @param <D> data type
 */
public abstract class DynamicRecyclerAdapter<V extends DataViewHolder<D>, D> extends RecyclerView.Adapter<V>{


}
