package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A Runnable that stores a value read from the provider into the AtomicReference
 * and wakes up a thread waiting on that reference.
 */
final class ResultNotifier implements Runnable {

    private final ClassifierProvider source;
    private final AtomicReference result;

    ResultNotifier(ClassifierProvider source, AtomicReference result) {
        this.source = source;
        this.result = result;
    }

    @Override
    public final void run() {
        // Holding the reference's monitor is required by notify.
        synchronized (result) {
            try {
                result.set(source.getStore().read(source.getKeySource().getKey()));
            } finally {
                // In finally, so a waiting thread is woken even when the read throws.
                result.notify();
            }
        }
    }
}
