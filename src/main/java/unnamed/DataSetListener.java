/*
 * Listeners get only the new count, never the items or what changed.
 */
package unnamed;

/**
 * Told when an adapter's data set changes; size is the new item count.
 */
public interface DataSetListener<D> {
    void onDataSetChanged(int size);
}
