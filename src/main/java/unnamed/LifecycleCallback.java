/*
 * Callback contract for start, stop, pause and resume lifecycle events.
 */
package unnamed;

public interface LifecycleCallback {

    void onStart();

    void onStop();

    void onPause();

    void onResume();
}
