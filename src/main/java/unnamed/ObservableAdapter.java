/*
 * BaseAdapter for list widgets that keeps its own DataSetListeners. notifyChanged passes each
 * listener the current item count, newest first, and then clears any selection model. Registration
 * rejects null and skips duplicates, and removing a listener that was never registered throws.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带数据集改变监听的adapter
 */
public abstract class ObservableAdapter<V extends View, D> extends BaseAdapter {
    /**
     * 数据集改变监听器集合
     */
    private List<DataSetListener<D>> listeners = new ArrayList<>();
    /**
     * 选择集合数据
     */
    private SelectionModel<D> selectionModel;

    /**
     * 数据集改变通知
     */
    public void notifyChanged() {
        // Iterating backwards lets a listener remove itself during its callback without skipping
        // others.
        /* notify listeners. */
        for (int i = listeners.size() - 1; i >= 0; i--)
            listeners.get(i).onDataSetChanged(getCount());

        // 清空选择集合数据
        if (selectionModel != null)
            selectionModel.clear();
    }

    /**
     * 注册监听
     */
    public void addListener(DataSetListener<D> listener) {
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

        // Membership is tested with contains, so matching follows the listener's equals method.
        if (!listeners.contains(listener))
            throw new IllegalStateException("this listener haven't registered currently.");

        listeners.remove(listener);
    }
}
