/*
 * Grid view that asks its ObservableAdapter for more data when the user scrolls to the end. The
 * constructor installs an internal scroll listener; listeners set from outside are stored and
 * called from it instead of replacing it. When the last item is on screen and no request is
 * pending, loadingMore is set and adapter.notifyChanged is called; the adapter's DataSetListener
 * callback then clears loadingMore and hides the optional loading view. Only the typed setAdapter
 * is accepted.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import unnamed.DataSetListener;
import unnamed.ObservableAdapter;

public class DynamicGridView<V extends View, D> extends GridView {

    /**
     * One object serves as both the grid's ListAdapter and the source of data-set callbacks.
     */
    private ObservableAdapter adapter;
    private boolean loadingMore;
    /**
     * When true, reaching the end no longer requests data.
     */
    private boolean allLoaded;
    private OnScrollListener userScrollListener;
    private View loadingMoreView;

    /**
     * Listens for scroll events in the gridview and sets loadingMore to true when appropriate and notifies the
     * adapter.
     */
    private OnScrollListener internalScrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // If the last item is onscreen, new data needs to be fetched.
            int lastVisibleItem = firstVisibleItem + visibleItemCount;

            // Example: first visible 10, 6 visible, 16 total gives 16 - 16 = 0, so a request
            // starts; loadingMore blocks further requests until onDataSetChanged clears it.
            if (adapter != null && !allLoaded && !loadingMore && totalItemCount - lastVisibleItem <= 0) {
                    loadingMore = true;
                    adapter.notifyChanged();
                }
            // If an external scroll listener was set, call it upon scroll.
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    };

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Replace the Gridview's scroll listener with our internal one.
        super.setOnScrollListener(internalScrollListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void setAdapter(ListAdapter adapter) {
        // Plain adapters are refused because they cannot report when a load has finished.
        throw new UnsupportedOperationException(
                "This method is unsupported, use setAdapter(DynamicBaseAdapter mAdapter) instead of it.");
    }

    public void setAdapter(ObservableAdapter<V, D> adapter) {
        // A null adapter is ignored and the current one stays in place.
        if (adapter == null) return;
        if (this.adapter != null) {
            // Detaching from the old adapter first stops its late callbacks from clearing
            // loadingMore for the new one; hideLoadingView also resets the flag.
            this.adapter.removeListener(dataSetListener);
            hideLoadingView();
        }

        this.adapter = adapter;
        this.adapter.addListener(dataSetListener);
        super.setAdapter(this.adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored only; the internal listener stays attached and forwards each event here.
        userScrollListener = listener;
    }

    public void setLoadingMoreView(View view) {
        loadingMoreView = view;
    }

    private DataSetListener<D> dataSetListener = new DataSetListener<D>() {

        @Override
        public void onDataSetChanged(int size) {
            // Any change report, whatever its size, ends the pending load.
            hideLoadingView();
        }

    };

    private void showLoadingView() {
        loadingMore = true;
        post(new Runnable() {

            @Override
            public void run() {
                if (loadingMoreView != null) loadingMoreView.setVisibility(View.VISIBLE);
            }

        });
    }

    private void hideLoadingView() {
        // The flag is cleared at once, while the visibility change waits in the view's message
        // queue.
        loadingMore = false;
        post(new Runnable() {

            @Override
            public void run() {
                // GONE also frees the layout space the loading view held.
                if (loadingMoreView != null) loadingMoreView.setVisibility(View.GONE);
            }

        });
    }

}
