/*
 * Adapts a Kotlin lambda to Callable so an ExecutorService can return its result through a Future.
 */
package unnamed

import java.util.concurrent.Callable

internal class CallableTask<T>(private val task: () -> T) : Callable<T> {
    override fun call(): T = task.invoke()
}
