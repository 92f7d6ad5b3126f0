package unnamed;

/**
 * Selection of an adapter's data: it is cleared once the data set listeners have run.
 */
public interface SelectionModel<D> {
    void clear();
}
