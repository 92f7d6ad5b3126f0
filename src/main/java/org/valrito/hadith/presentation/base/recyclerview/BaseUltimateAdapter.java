/*
 * Adapts a list of items to a recycler view whose base adapter also manages header and footer
 * rows. Item rows get their views from the ItemViewFactory. Each bind pushes the current
 * searchPhrase into the view, then hands it the item and its position. The item is read from the
 * shared items list while holding the base adapter's mLock. ViewHolder wraps bindable views and
 * calls their onRecycled hook on rebind, recycling and detachment, so a view can drop state left
 * from a previous item.
 */
package org.valrito.hadith.presentation.base.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

public class BaseUltimateAdapter<T> extends UltimateViewAdapter {

    public ItemViewFactory itemViewFactory;
    public OnDragListener dragListener;

    /**
     * Passed to the factory when a view is created and set on the view again at every bind, so a
     * new phrase reaches visible rows when they are next bound.
     */
    public String searchPhrase;

    /**
     * May be null; getAdapterItemCount then reports zero rows.
     */
    public List<T> items;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public BaseItemView<T> itemView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            // only the item view types 0 and 5 hold a bindable item view
            switch (viewType) {
                case 5:
                case 0:
                    // A view given with type 0 or 5 must be a BaseItemView, or this cast throws
                    // ClassCastException.
                    this.itemView = (BaseItemView<T>) itemView;
                    break;
                default:
                    break;
            }
        }

        /**
         * Header and footer holders keep a null itemView, so for them this does nothing.
         */
        public void recycle() {
            if (itemView != null)
                itemView.onRecycled();
        }

    }

    public BaseUltimateAdapter(Context context, List<T> items, ItemViewFactory itemViewFactory, OnDragListener dragListener) {
        this.items = items;
        this.itemViewFactory = itemViewFactory;
        this.dragListener = dragListener;

        enabled_custom_load_more_view = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Type 0 makes the holder keep the factory's view as its bindable item view.
        return new ViewHolder(itemViewFactory.create(searchPhrase), 0);
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View v) {
        // Footer and header holders use types 1 and 2, so their itemView stays null.
        return new ViewHolder(v, 1);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View v) {
        return new ViewHolder(v, 2);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder itemHolder = (ViewHolder) holder;

        int viewType = getItemViewType(position);

        if (viewType == 4) {
        } else if (viewType == 5) {
            if (itemHolder.itemView != null) {
                itemHolder.itemView.setSearchPhrase(searchPhrase);
                // Type 5 rows are bound with no item, only the position.
                itemHolder.itemView.bind(null, position);
            }
        } else if (viewType == 1 || viewType == 2) {
        } else if (viewType == 0) {
            // Lets the view release what it held for its previous item before it is bound again.
            itemHolder.recycle();

            T item;
            // The bounds check and the get run under one lock, so the index stays valid for the
            // read when other code that changes the list holds the same lock.
            synchronized (mLock) {
                // A header occupies position 0, so with a header, position 3 reads items[2]. An
                // index out of range falls back to 0: with 5 items, index 7 reads items[0].
                int index = hasHeaderView() ? position - 1 : position;
                if (index >= getAdapterItemCount() || index < 0) {
                    index = 0;
                }
                item = items.get(index);
            }

            if (itemHolder.itemView != null) {
                itemHolder.itemView.setSearchPhrase(searchPhrase);
                itemHolder.itemView.bind(item, position);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).recycle();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).recycle();
    }

    @Override
    public int getAdapterItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long generateHeaderId(int position) {
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

    public interface OnDragListener {

    }
}
