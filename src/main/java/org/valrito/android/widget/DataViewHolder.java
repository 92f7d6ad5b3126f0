/*
 * Abstract RecyclerView view holder with a data type parameter D; it only forwards the item view
 * to its superclass.
 */
package org.valrito.android.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DataViewHolder<D> extends RecyclerView.ViewHolder{

    protected DataViewHolder(View itemView){
        super(itemView);
    }

}
