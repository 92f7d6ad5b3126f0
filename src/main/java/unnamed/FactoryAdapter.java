/*
 * RecyclerView adapter whose holders come from a pluggable ViewFactory and receive one item each,
 * fetched through getItem, in bind. The framework callbacks are routed to overridable methods that
 * call prepare on attach, bind and recycle, so holders can reset before reuse. dispatchDataChanged
 * passes the item count to registered listeners, last registered first, and then clears any
 * selection model.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryAdapter<V extends BaseViewHolder<D>, D>  extends RecyclerView.Adapter {
    protected Context context;
    private boolean dirty;

    /**
     * 视图构造者
     */
    private ViewFactory<V, D> viewFactory;

    /**
     * 数据集改变监听器集合
     */
    private List<DataSetListener<D>> listeners = new ArrayList<>();
    /**
     * 选择集合数据
     */
    private SelectionModel<D> selectionModel;

    public abstract D getItem(int i);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The unchecked casts rely on newViewHolder producing only V instances.
        attachViewHolder((V) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((V) holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachViewHolder((V) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((V) holder);
    }

    /**
     * 数据集改变通知
     */
    public void dispatchDataChanged() {
        // The selection, if any, is cleared after every listener has run.
        /* notify listeners. */
        for (int i = listeners.size() - 1; i >= 0; i--)
            listeners.get(i).onDataSetChanged(getItemCount());

        dirty = true;

        // 清空选择集合数据
        if (selectionModel != null)
            selectionModel.clear();
    }

    /**
     * Throws unless a ViewFactory is set or a subclass overrides this method or
     * onCreateViewHolder. The factory receives the adapter's context, the parent and the view
     * type.
     */
    public V newViewHolder(ViewGroup parent, int viewType) {
        if (viewFactory == null)
            throw new RuntimeException("ViewFactory should be set or onCreateViewHolder should be override!");

        return viewFactory.create(context, parent, viewType);
    }

    public void bindViewHolder(V holder, int position) {
        // prepare runs before bind so a reused holder starts from its reset state before the new
        // item is shown.
        holder.prepare();
        holder.bind(getItem(position));
    }

    public void attachViewHolder(V holder) {
        super.onViewAttachedToWindow(holder);
        holder.prepare();
    }

    public void detachViewHolder(V holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void recycleViewHolder(V holder) {
        super.onViewRecycled(holder);
        holder.prepare();
    }

    /**
     * 注册监听
     */
    public void addListener(DataSetListener<D> listener) {
        // Null is rejected, and a listener that is already registered is not added again, so each
        // one is notified once per change.
        if (listener == null)
            throw new IllegalStateException("listener can not be null.");

        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * 取消注册监听
     */
    public void removeListener(DataSetListener<D> listener) {
        if (listener == null)
            throw new IllegalStateException("listener can not be null.");

        // Removing a listener that was never registered throws instead of being ignored;
        // membership follows the listener's equals.
        if (!listeners.contains(listener))
            throw new IllegalStateException("this listener haven't registered currently.");

        listeners.remove(listener);
    }
}
