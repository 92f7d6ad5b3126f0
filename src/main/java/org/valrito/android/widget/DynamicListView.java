/*
 * List view that requests more data from its ObservableAdapter when the last row comes on screen.
 * An internal scroll listener set in the constructor checks the scroll position and forwards every
 * event to any listener set from outside. A request sets loadingMore and calls
 * adapter.notifyChanged; the adapter's DataSetListener callback clears the flag and hides the
 * loading view, which lets the next request through.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.DataSetListener;
import unnamed.ObservableAdapter;

public class DynamicListView<V extends View, D> extends ListView {

    /**
     * Registered both as the list's adapter and as the source of data-set callbacks.
     */
    private ObservableAdapter adapter;
    private boolean loadingMore;
    /**
     * When true, scrolling to the end makes no further requests.
     */
    private boolean allLoaded;
    private OnScrollListener userScrollListener;
    private View loadingMoreView;

    /**
     * Listens for scroll events in the listview and sets loadingMore to true when appropriate and notifies the
     * adapter.
     */
    private OnScrollListener internalScrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // If the last item is onscreen, new data needs to be fetched.
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
                // Example: first visible 40, 10 visible, 50 total gives 0, so one request is made;
                // with 60 total the difference is 10 and nothing happens.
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

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Replace the Listview's scroll listener with our internal one.
        super.setOnScrollListener(internalScrollListener);
    }

    @Override
    public final void setAdapter(ListAdapter adapter) {
        // Plain ListAdapters are rejected because they cannot signal the end of a load.
        throw new UnsupportedOperationException(
                "This method is unsupported, use setAdapter(DynamicBaseAdapter adapter) instead of it.");
    }

    public void setAdapter(ObservableAdapter<V, D> adapter) {
        // The field is assigned before the superclass call, so it holds the new adapter even if
        // that call throws.
        try {
            this.adapter = adapter;
            super.setAdapter(this.adapter);
        } catch (Exception ignored) {
        }
        if (this.adapter == null) {
            // Null is refused with IllegalArgumentException.
            throw new IllegalArgumentException("Adapter can not be null.");
        } else {
            // Adds this view's listener to the adapter that is now in the field.
            this.adapter.addListener(dataSetListener);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Kept for forwarding; the internal listener stays installed.
        userScrollListener = listener;
    }

    public void setLoadingMoreView(View view) {
        // The previous view is taken out of the footer list before the reference is replaced.
        if (loadingMoreView != null) removeFooterView(loadingMoreView);
        loadingMoreView = view;
    }

    private DataSetListener<D> dataSetListener = new DataSetListener<D>() {

        @Override
        public void onDataSetChanged(int size) {
            // Cleared right away so the next scroll to the end can request again; hiding the view
            // waits for the posted runnable.
            loadingMore = false;
            post(new Runnable() {

                @Override
                public void run() {
                    if (loadingMoreView != null) {
                        loadingMoreView.setVisibility(GONE);
                    }
                }

            });
        }

    };

    private void showLoadingMore() {
        loadingMore = true;
        setFooterDividersEnabled(false);
        post(new Runnable() {

            @Override
            public void run() {

                if (loadingMoreView != null) {
                    loadingMoreView.setVisibility(VISIBLE);
                }
            }

        });
    }

}
