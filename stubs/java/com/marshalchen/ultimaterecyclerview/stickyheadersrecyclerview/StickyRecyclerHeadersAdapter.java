// Stand-in for com.marshalchen.ultimaterecyclerview:library 0.7.0 StickyRecyclerHeadersAdapter (old support
// library in the original). Neighbouring rows with the same header id share one header; a negative id has none.
package com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
