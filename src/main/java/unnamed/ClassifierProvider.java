/*
 * Package-private pair of untyped parts: keys and read values are plain Object, so no types are
 * checked.
 */
package unnamed;

/**
 * Gives ResultNotifier the store to read and the source of the key to read it with.
 */
interface ClassifierProvider {
    Store getStore();

    KeySource getKeySource();

    interface Store {
        Object read(Object key);
    }

    interface KeySource {
        Object getKey();
    }
}
