/*
 * Runs work on the shared background pool while keeping only a weak reference to a caller object.
 * runAsync wraps the object in a WeakHolder for the task, and runOnMainIfAlive later runs a
 * callback on the main thread only if that object still exists.
 */
package unnamed

import android.os.Looper

import java.lang.ref.WeakReference
import java.util.concurrent.Future

object AsyncTasks {

    private val defaultErrorHandler: (Throwable) -> Unit = StackTracePrinter::handle

    fun <T> runOnMainIfAlive(
        holder: WeakHolder<T>,
        f: (T) -> Unit
    ): Boolean {
        // The reference is read once, so the callback gets a strong reference that a posted lambda
        // keeps alive until it runs.
        val referent = holder.weakRef.get()
        if (referent != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                f.invoke(referent)
            } else {
                MainHandler.handler.post {
                    f.invoke(referent)
                }
            }
            return true
        }
        return false
    }

    fun <T> runAsync(
        op: T,
        onError: ((Throwable) -> Unit)? = defaultErrorHandler,
        task: (WeakHolder<T>) -> Unit
    ): Future<Unit> {
        val params = WeakHolder(WeakReference(op))
        return BackgroundExecutor.submit {
            try {
                task.invoke(params)
            } catch (throwable: Throwable) {
                onError?.invoke(throwable)
            }
        }
    }
}
