/*
 * Order matters: getId must be read before clear is called.
 */
package unnamed;

/**
 * Selection of an adapter's data: its id is passed to the data set listeners, then it is cleared.
 */
public interface SelectionModel<D> {
    int getId();

    void clear();
}
