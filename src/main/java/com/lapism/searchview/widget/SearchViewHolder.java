/*
 * Holds the two icons and two texts of one search_item row and makes the whole row clickable. A
 * click is forwarded to the listener given at construction, with the holder's adapter position and
 * the title and subtitle text currently shown; with a null listener, clicks do nothing.
 */
package com.lapism.searchview.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.valrito.noorhadith.R;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    public final ImageView u;
    public final ImageView v;
    public final TextView w;
    public final TextView x;

    public SearchViewHolder(final View view, final SearchAdapter.OnSearchItemClickListener itemClickListener) {
        super(view);

        u = view.findViewById(R.id.search_icon_1);
        v = view.findViewById(R.id.search_icon_2);
        w = view.findViewById(R.id.search_title);
        x = view.findViewById(R.id.search_subtitle);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.a(getAdapterPosition(), w.getText(), x.getText());
                }
            }
        });
    }
}
