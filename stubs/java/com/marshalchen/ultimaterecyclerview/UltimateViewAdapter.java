// Stand-in for com.marshalchen.ultimaterecyclerview:library 0.7.0 UltimateViewAdapter (built on the old
// support library, so it does not fit the app's androidx RecyclerView). Only the members the app calls:
// an adapter with an optional header row and a load-more footer row after the data rows.
package com.marshalchen.ultimaterecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public abstract class UltimateViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    public static class VIEW_TYPES {
        public static final int NORMAL = 0;
        public static final int HEADER = 1;
        public static final int FOOTER = 2;
        public static final int NOVIEW = 3;
        public static final int ADVIEW = 4;
        public static final int CUSTOMVIEW = 5;
    }

    protected View customHeaderView;
    protected View customLoadMoreView;
    public boolean enabled_custom_load_more_view;
    protected final Object mLock = new Object();

    public boolean hasHeaderView() {
        return customHeaderView != null;
    }

    public final void setCustomLoadMoreView(View view) {
        customLoadMoreView = view;
    }

    public final View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    public final boolean enableLoadMore() {
        return enabled_custom_load_more_view;
    }

    public final void enableLoadMore(boolean enabled) {
        enabled_custom_load_more_view = enabled;
    }

    private boolean hasFooter() {
        return enabled_custom_load_more_view && customLoadMoreView != null;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPES.FOOTER) {
            if (customLoadMoreView.getParent() instanceof ViewGroup)
                ((ViewGroup) customLoadMoreView.getParent()).removeView(customLoadMoreView);
            return newFooterHolder(customLoadMoreView);
        }
        if (viewType == VIEW_TYPES.HEADER) {
            if (customHeaderView.getParent() instanceof ViewGroup)
                ((ViewGroup) customHeaderView.getParent()).removeView(customHeaderView);
            return newHeaderHolder(customHeaderView);
        }
        return onCreateViewHolder(parent);
    }

    public abstract VH newFooterHolder(View view);

    public abstract VH newHeaderHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        if (hasFooter() && position == getItemCount() - 1) return VIEW_TYPES.FOOTER;
        if (position == 0 && hasHeaderView()) return VIEW_TYPES.HEADER;
        if (getAdapterItemCount() == 0) return VIEW_TYPES.NOVIEW;
        return VIEW_TYPES.NORMAL;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (hasHeaderView() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    public abstract int getAdapterItemCount();

    @Override
    public long getHeaderId(int position) {
        if (hasHeaderView() && position == 0) return -1;
        if (hasFooter() && position >= getItemCount() - 1) return -1;
        return getAdapterItemCount() > 0 ? generateHeaderId(position) : -1;
    }

    public abstract long generateHeaderId(int position);

    public void onItemMove(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }
}
