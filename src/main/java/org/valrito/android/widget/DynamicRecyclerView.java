/*
 * RecyclerView with a LinearLayoutManager that asks its FactoryAdapter for more items once the end
 * of the list is within a threshold. checkLoadMore runs when the view attaches, after an adapter
 * is set and on each downward scroll; it sets loadingMore and calls adapter.loadMore. The
 * adapter's data-set callback clears the flag and hides the header and footer loading views. On
 * detach, prepare is called on the holder of each attached child.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseViewHolder;
import unnamed.DataSetListener;
import unnamed.FactoryAdapter;
import unnamed.mg;

/**
 * A implementation of RecyclerView that support paging loading
 */

public class DynamicRecyclerView<V extends BaseViewHolder<D>, D> extends RecyclerView {

    /**
     * Typed adapter, also returned by getAdapter.
     */
    private FactoryAdapter<V, D> adapter;
    private boolean loadingMore;
    private boolean allLoaded;

    private View loadingHeaderView;
    private View loadingFooterView;
    /**
     * Number of unseen items left at which loading starts; see checkLoadMore.
     */
    private int loadingMoreThreshold = 3;
    private TopSmoothScroller smoothScroller;

    private List<ScrollPositionListener> scrollPositionListeners;


    /**
     * Listens for scroll events in the recyclerview and check for paging
     */


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only positive dy triggers a check; upward and purely horizontal scrolls skip it.
            if (dy > 0) {
                checkLoadMore();
            }
        }
    };


    public DynamicRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        a(scrollListener);
        // Field initializers have already run before this body, so scrollListener is non-null when
        // it is passed on above.
        scrollPositionListeners = new ArrayList<ScrollPositionListener>();
        smoothScroller = new TopSmoothScroller(context);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checking on attach lets an empty or short list ask for data without any scroll.
        checkLoadMore();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        notifyChildrenDetached();
    }

    private void notifyChildrenDetached() {
        for (int i = 0; i < getChildCount(); i++) {
            // The value b returns for each child is cast to BaseViewHolder; any other type would
            // throw ClassCastException.
            BaseViewHolder baseViewHolder = (BaseViewHolder) b(getChildAt(i));
            baseViewHolder.prepare();
        }

    }


    @Override
    public final void setAdapter(RecyclerView.Adapter adapter) {
        // Only a FactoryAdapter can be set, through the typed overload.
        throw new UnsupportedOperationException(
                "This method is unsupported, use setAdapter(DynamicBaseAdapter mAdapter) instead of it.");
    }


    @Override
    public FactoryAdapter<V, D> getAdapter() {
        return adapter;
    }

    public void setAdapter(FactoryAdapter<V, D> adapter) {
        // A null adapter is ignored and the current one stays.
        if (adapter == null) return;
        if (this.adapter != null) {
            // The old adapter loses this listener, and hideLoadingView resets loadingMore so the
            // new adapter can load.
            this.adapter.removeListener(dataSetListener);
            hideLoadingView();
        }

        this.adapter = adapter;
        this.adapter.addListener(dataSetListener);
        super.setAdapter(this.adapter);
        // Checked right away so the first page is requested without waiting for a scroll.
        checkLoadMore();
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (!(layout instanceof LinearLayoutManager)) {
            // A null layout fails this test too, so it also throws; the guarantee makes the cast
            // in checkLoadMore valid.
            throw new IllegalArgumentException("This type of RecyclerView Only support LinearLayoutManager!");
        }
        super.setLayoutManager(layout);
    }

    /**
     * check for load more items are reached to end of the items view
     */
    public void checkLoadMore() {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        // No request without a layout manager or adapter, once everything is loaded, or while one
        // is pending.
        if (lm == null || adapter == null || allLoaded || loadingMore) {
            return;
        }

        int firstVisibleItem = lm.x();
        int totalItemCount = lm.D();
        int visibleItemCount = lm.n();
        // Example with threshold 3: total 20, first visible 14, 4 visible leaves 2, so a load
        // starts; first visible 10 leaves 6 and nothing happens. A total of 0 always loads.
        if (totalItemCount == 0 || totalItemCount - (firstVisibleItem + visibleItemCount) <= loadingMoreThreshold) {
            loadingMore = true;
            // The flag is set before the call, so a check during loadMore cannot start a second
            // load.
            adapter.loadMore();
        }

    }


    /**
     * Use this method to set threshold of loading items before reach end of items to start loading more items
     * default value is 3
     * set 0 to load more on reach of the end of the items
     *
     * @param loadingMoreThreshold The Threshold of loading Items
     */
    public void setLoadingMoreThreshold(int loadingMoreThreshold) {
        // Any int is accepted without a range check.
        this.loadingMoreThreshold = loadingMoreThreshold;
    }

    public void setLoadingHeaderView(View view) {
        loadingHeaderView = view;
    }

    public void setLoadingFooterView(View view) {
        loadingFooterView = view;

    }

    private void showLoadingView() {
        loadingMore = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getItemCount() == 0 && loadingHeaderView != null) {
                    loadingHeaderView.setVisibility(View.VISIBLE);
                } else if (loadingFooterView != null)
                    loadingFooterView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoadingView() {
        // Both loading views are hidden whichever one was shown.
        loadingMore = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (loadingHeaderView != null) loadingHeaderView.setVisibility(View.GONE);
                if (loadingFooterView != null) loadingFooterView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void h(int position) {
        super.h(position);
        // Runs after the superclass handling and calls listeners in reverse order of the list.
        for (int i = scrollPositionListeners.size() - 1; i >= 0; i--) {
            scrollPositionListeners.get(i).onPositionChanged(position);
        }

    }


    public interface ScrollPositionListener {
        void onPositionChanged(int position);
    }


    private DataSetListener<D> dataSetListener = new DataSetListener<D>() {

        @Override
        public void onDataSetChanged(int size) {
            // Clearing loadingMore here is what lets the next checkLoadMore start another load.
            hideLoadingView();
        }

    };


    /**
     * Smooth scroller subclass created once in the constructor.
     */
    class TopSmoothScroller extends mg {

        public TopSmoothScroller(Context context) {
            super(context);
        }


        @Override
        public PointF d(int targetPosition) {
            // Returns the superclass result unchanged.
            return super.d(targetPosition);
        }

        @Override
        public float a(DisplayMetrics displayMetrics) {
            // Example: 400 dpi gives 100 / 400 = 0.25 and 160 dpi gives 0.625.
            return (float) 100 / displayMetrics.densityDpi;
        }

        @Override
        public int d() {
            // Returns the constant 1 regardless of state.
            return 1;
        }

    }


}
