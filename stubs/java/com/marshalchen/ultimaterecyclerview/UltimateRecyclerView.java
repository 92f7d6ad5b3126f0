// Stand-in for com.marshalchen.ultimaterecyclerview:library 0.7.0 UltimateRecyclerView (built on the old
// support library, so it does not fit the app's androidx RecyclerView). Only the members the app calls:
// a RecyclerView in a frame, with a load-more footer that asks for the next page when it scrolls into view,
// and pull-to-refresh: dragging down from the top of the list calls the refresh listener.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class UltimateRecyclerView extends FrameLayout {

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public RecyclerView mRecyclerView;
    private UltimateViewAdapter mAdapter;
    private View mLoadMoreView;
    private View mEmptyView;
    private OnLoadMoreListener onLoadMoreListener;
    private OnRefreshListener onRefreshListener;
    private boolean mIsLoadMoreWidgetEnabled;
    private boolean refreshing;
    private int lastLoadMoreCount = -1;
    private float downY = -1;

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        if (!mIsLoadMoreWidgetEnabled || onLoadMoreListener == null || !(manager instanceof LinearLayoutManager))
            return;
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        int count = manager.getItemCount();
        // once per item count, so one visible footer asks for one page
        if (count > 0 && last >= count - 1 && count != lastLoadMoreCount) {
            lastLoadMoreCount = count;
            onLoadMoreListener.loadMore(count, last);
        }
    }

    public void setLoadMoreView(int layout) {
        mLoadMoreView = LayoutInflater.from(getContext()).inflate(layout, this, false);
        if (mAdapter != null) mAdapter.setCustomLoadMoreView(mLoadMoreView);
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        mAdapter = adapter;
        if (mAdapter != null && mLoadMoreView != null) mAdapter.setCustomLoadMoreView(mLoadMoreView);
        mRecyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecyclerView.setLayoutManager(manager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.removeItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.addOnScrollListener(listener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void reenableLoadmore() {
        mIsLoadMoreWidgetEnabled = true;
        if (mAdapter != null && mLoadMoreView != null) {
            mAdapter.setCustomLoadMoreView(mLoadMoreView);
            mAdapter.enableLoadMore(true);
        }
    }

    public void disableLoadmore() {
        mIsLoadMoreWidgetEnabled = false;
        if (mAdapter != null && mLoadMoreView != null) mAdapter.enableLoadMore(false);
    }

    public boolean isLoadMoreEnabled() {
        return mIsLoadMoreWidgetEnabled;
    }

    /** Shows the empty view, if one was set. */
    public boolean showEmptyView() {
        if (mEmptyView == null) return false;
        mEmptyView.setVisibility(VISIBLE);
        return true;
    }

    public void hideEmptyView() {
        if (mEmptyView != null) mEmptyView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = mRecyclerView.canScrollVertically(-1) ? -1 : event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // a downward drag at the top of the list is a pull, taken from the list
                if (downY >= 0 && onRefreshListener != null && !refreshing
                        && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    return true;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downY < 0) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        // a pull of 64 dp asks for a refresh, once per pull
        if (action == MotionEvent.ACTION_MOVE && !refreshing && onRefreshListener != null
                && event.getY() - downY > 64 * getResources().getDisplayMetrics().density) {
            refreshing = true;
            onRefreshListener.onRefresh();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            downY = -1;
        }
        return true;
    }

    public void setDefaultOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setDefaultSwipeToRefreshColorScheme(int... colors) {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
