/*
 * Adapter on UltimateViewAdapter that shows a list of items through views made by an
 * ItemViewFactory, giving each view a shared search phrase. Item holders wrap a ListItemView. For
 * data rows, binding resets the view, reads the item under the base class's mLock, and binds it
 * with the search phrase and position. Attaching and detaching a holder both reset its view. When
 * hasTouchListener is true, a press on an item view is reported to the click callback.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

public class RecyclerAdapter<T> extends UltimateViewAdapter {
    /**
     * Read when item views are created and on every bind, so a change affects views created or
     * bound afterwards.
     */
    public String searchPhrase;
    /**
     * A null list counts as empty in getAdapterItemCount. bindViewHolder reads it under mLock.
     */
    protected List<T> items;
    protected Context context;
    protected ItemViewFactory viewFactory;
    private boolean hasTouchListener = false;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(RecyclerView.ViewHolder viewHolder);
    }

    public RecyclerAdapter(Context context, List<T> items, ItemViewFactory viewFactory, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.viewFactory = viewFactory;
        this.itemClickListener = listener;
        enabled_custom_load_more_view = true;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private ListItemView<T> contentView;

        /**
         * Header (1) and footer (2) holders keep contentView null, so bindItem and releaseView do
         * nothing for them.
         */
        ViewHolder(View itemView, int viewType) {
            super(itemView);
            // only item view types 5 and 0 carry a list item view
            switch (viewType) {
                case 5:
                    contentView = (ListItemView<T>) itemView;
                    break;
                case 0:
                    contentView = (ListItemView<T>) itemView;
                    break;
            }
        }

        /**
         * The search phrase is set before bind. Each bind installs a new touch listener in place
         * of any earlier one. It reports only ACTION_DOWN and returns false, so the event is not
         * consumed.
         */
        void bindItem(T item, int position) {
            if (contentView != null) {
                contentView.setSearchPhrase(searchPhrase);
                contentView.bind(item, position);
                if (hasTouchListener)
                    contentView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && itemClickListener != null)
                                itemClickListener.onItemClick(ViewHolder.this);
                            return false;
                        }
                    });
            }
        }

        public void releaseView() {
            if (contentView != null)
                contentView.reset();
        }


    }

    public ViewHolder createFooterViewHolder(View view) {
        return new ViewHolder(view, 2);
    }

    public ViewHolder createHeaderViewHolder(View view) {
        return new ViewHolder(view, 1);
    }

    /**
     * The parent group is not passed on; the factory receives only the current searchPhrase.
     */
    public ViewHolder createItemViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(viewFactory.createItemView(searchPhrase), 0);
    }

    /**
     * The base class's holder is cast to this adapter's ViewHolder; a holder of another class
     * throws ClassCastException.
     */
    public ViewHolder createViewHolderWithType(ViewGroup parent, int viewType) {
        return (ViewHolder) super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long generateHeaderId(int position) {
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return createFooterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return createHeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return createItemViewHolder(viewGroup);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createViewHolderWithType(viewGroup, i);
    }

    @Override
    public int getAdapterItemCount() {
        return items != null ? items.size() : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }


    /**
     * Dispatches on the base class's view type. Types 4 and 2 go to the empty hooks below, 1 goes
     * to the empty header binder, 5 binds a null item, and 0 resets the view and binds the data
     * item. Any other type is left unbound.
     */
    public void bindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == 4) {
            bindHeaderHolder(holder, position);
        } else if (getItemViewType(position) == 5) {
            holder.bindItem(null, position);
        } else if (getItemViewType(position) == 1) {
            onBindHeaderViewHolder(holder, position);
        } else if (getItemViewType(position) == 2) {
            bindFooterHolder(holder, position);
        } else if (getItemViewType(position) == 0) {
            holder.releaseView();
            T item;
            // items.get runs under mLock's monitor; code changing items elsewhere should hold the same
            // monitor.
            synchronized (mLock) {
                // Example: with a header, adapter position 3 reads items.get(2).
                item = items.get(toDataPosition(position));
            }
            holder.bindItem(item, position);
        }
    }

    protected void bindFooterHolder(RecyclerView.ViewHolder holder, int position) {

    }

    protected void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {

    }


    /**
     * Subtracts one when hasHeaderView() is true, then clamps out-of-range results to 0. Example:
     * with a header, position 0 maps to -1 and becomes 0.
     */
    protected int toDataPosition(int position) {
        position += hasHeaderView() ? -1 : 0;
        if (position >= getAdapterItemCount())
            return 0;
        if (position < 0)
            return 0;
        return position;
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderAttached((ViewHolder) holder);
    }

    /**
     * The base behaviour runs first, then the item view is reset.
     */
    public void onHolderAttached(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.releaseView();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onHolderRecycled((ViewHolder) holder);
    }

    /**
     * Unlike attach and detach, recycling does not reset the item view.
     */
    public void onHolderRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached((ViewHolder) holder);
    }

    /**
     * The base behaviour runs first, then the item view is reset.
     */
    public void onHolderDetached(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.releaseView();
    }

    /**
     * Swaps in place only when both indexes are below the list size. Unlike bindViewHolder, it
     * does not synchronize on mLock and sends no change notification.
     */
    public void swapItems(int position1, int position2) {
        if (items.size() > position1 && items.size() > position2) {
            T fromItem = items.get(position1);
            items.set(position1, items.get(position2));
            items.set(position2, fromItem);
        }
    }

}
