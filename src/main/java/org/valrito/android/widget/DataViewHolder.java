package org.valrito.android.widget;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DataViewHolder<D> extends RecyclerView.ViewHolder{

    protected DataViewHolder(){
        // The super call receives null as the item view.
        super(null);
    }

}
