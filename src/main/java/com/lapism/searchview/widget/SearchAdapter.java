/*
 * Shows the two most recent search_history rows in a RecyclerView, each as a SearchItem with a
 * history icon, a title and a subtitle. The constructor reads the database once and resolves every
 * color, so later binds only copy item data and these colors into the views. onCreateViewHolder
 * passes the current click listener into each SearchViewHolder, which reports taps back through
 * OnSearchItemClickListener.
 */
package com.lapism.searchview.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lapism.searchview.database.SearchHistoryDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.valrito.noorhadith.R;

public class SearchAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * d holds the history items read in the constructor; e is the list actually bound and counted,
     * and it starts as the same list object as d.
     */
    public final List<SearchItem> d;
    public List<SearchItem> e;

    /**
     * Handed to each SearchViewHolder when that holder is created, so a listener set afterwards
     * does not reach holders that already exist.
     */
    public OnSearchItemClickListener f;

    /**
     * Base family for the title and subtitle; each bind derives a NORMAL-style typeface from it.
     */
    public Typeface m = Typeface.DEFAULT;

    /**
     * Colors resolved in the constructor: j for the title, k for the subtitle, g_2 and h for icon
     * tints (both from the same color resource), and l for the title highlight.
     */
    public int j;
    public int k;
    public int g_2;
    public int h;
    public int l;

    public final WeakReference<Context> c;

    public SearchAdapter(Context context) {
        this.c = new WeakReference<>(context);

        final WeakReference<Context> ref = new WeakReference<>(context);
        final ArrayList<SearchItem> searchItemList = new ArrayList<>();

        // Newest first by _id and capped at two rows, so the adapter starts with zero, one or two
        // items; an empty table skips the loop.
        final String historyQuery = "SELECT * FROM search_history" + " ORDER BY _id DESC LIMIT 2";
        final SQLiteOpenHelper searchHistory = new SearchHistoryDatabase(ref.get());
        final Cursor cursor = searchHistory.getWritableDatabase()
                .rawQuery(historyQuery, null);

        if (cursor.moveToFirst()) {
            do {
                final SearchItem item = new SearchItem(ref.get());

                item.setIcon1Drawable(ContextCompat.getDrawable(ref.get(), R.drawable.search_ic_history_black_24dp));
                // Columns are read by index from SELECT *, so index 1 fills the title and index 2
                // the subtitle according to the table's column order.
                item.setTitle(cursor.getString(1));
                item.setSubtitle(cursor.getString(2));

                searchItemList.add(item);

            } while (cursor.moveToNext());
        }

        // Cursor and helper are closed once the rows are copied into SearchItem objects; nothing
        // later reads the database.
        cursor.close();
        searchHistory.close();

        d = searchItemList;
        e = d;

        List<String> mSearchSuggestionList = new ArrayList<>();

        g_2 =
                ContextCompat.getColor(this.c.get(), R.color.search_play_icon_1_2);
        h =
                ContextCompat.getColor(this.c.get(), R.color.search_play_icon_1_2);
        j =
                ContextCompat.getColor(this.c.get(), R.color.search_play_title);
        l =
                ContextCompat.getColor(this.c.get(), R.color.search_play_title_highlight);
        k =
                ContextCompat.getColor(this.c.get(), R.color.search_play_subtitle);
    }

    public void setTypeface(Typeface typeface) {
        m = typeface;
    }

    public void setOnItemClickListener(OnSearchItemClickListener listener) {
        f = listener;
    }

    @Override
    public int getItemCount() {
        return e.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;

        SearchItem searchItem = e.get(position);

        // A nonzero icon resource wins over a drawable; the history items built in the constructor
        // carry only a drawable, so they take the second branch. With neither, the view is hidden.
        if (searchItem.getIcon1Resource() != 0) {
            viewHolder.u.setImageResource(searchItem.getIcon1Resource());
            viewHolder.u.setColorFilter(g_2);
        } else if (searchItem.getIcon1Drawable() != null) {
            viewHolder.u.setImageDrawable(searchItem.getIcon1Drawable());
            viewHolder.u.setColorFilter(
                    g_2, PorterDuff.Mode.SRC_IN);
        } else {
            viewHolder.u.setVisibility(View.GONE);
        }

        if (searchItem.getIcon2Resource() != 0) {
            viewHolder.v.setImageResource(searchItem.getIcon2Resource());
            viewHolder.v.setColorFilter(
                    g_2, PorterDuff.Mode.SRC_IN);
        } else if (searchItem.getIcon2Drawable() != null) {
            viewHolder.v.setImageDrawable(searchItem.getIcon2Drawable());
            viewHolder.v.setColorFilter(h);
        } else {
            viewHolder.v.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(searchItem.getTitle())) {
            // Typeface.create keeps the family of m but forces the normal style.
            viewHolder.w.setTypeface(Typeface.create(m, Typeface.NORMAL));
            viewHolder.w.setTextColor(j);
            String text = searchItem.getTitle().toString();
            String textLowerCase = text.toLowerCase(Locale.getDefault());
            String queryLowerCase = null;
            if (!TextUtils.isEmpty(queryLowerCase)) {
                int start = textLowerCase.contains(queryLowerCase) ?
                        textLowerCase.indexOf(queryLowerCase) : -1;
                if (start != -1) {
                    Spannable spanText = new SpannableString(text);
                    ForegroundColorSpan colorSpan =
                            new ForegroundColorSpan(l);
                    if (colorSpan != null) {
                        spanText.setSpan(colorSpan, start,
                                start + queryLowerCase.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    viewHolder.w.setText(spanText);
                } else {
                    viewHolder.w.setText(searchItem.getTitle());
                }
            } else {
                viewHolder.w.setText(searchItem.getTitle());
            }
        } else {
            viewHolder.w.setVisibility(View.GONE);
        }

        // An empty or null subtitle hides the subtitle view instead of showing blank text.
        if (!TextUtils.isEmpty(searchItem.getSubtitle())) {
            viewHolder.x.setTypeface(Typeface.create(m, Typeface.NORMAL));
            viewHolder.x.setTextColor(k);
            viewHolder.x.setText(searchItem.getSubtitle());
        } else {
            viewHolder.x.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.search_item, parent, false);

        // The listener is captured here, at creation time.
        return new SearchViewHolder(view, f);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only hands a pooled holder back to
        // the same position, and views hidden during a bind are never carried over to another row.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };
    }

    public interface OnSearchItemClickListener {
        /**
         * Receives the holder's adapter position and the title and subtitle text as shown in that
         * row's views at click time.
         */
        void a(int position, CharSequence title, CharSequence subtitle);
    }
}
