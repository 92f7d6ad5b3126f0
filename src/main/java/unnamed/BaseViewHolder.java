/*
 * Base holder for RecyclerView rows: subclasses fill their views from one data item in bind and
 * may override prepare, a no-op hook, to reset state.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder {
    public void prepare() {
    }

    public abstract void bind(D data);

    protected BaseViewHolder(View itemView) {
        super(itemView);
    }
}
