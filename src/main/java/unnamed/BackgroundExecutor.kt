/*
 * Holds one app-wide thread pool and submits lambdas to it, returning their Futures.
 */
package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object BackgroundExecutor {

    /**
     * The pool is sized at twice the core count, e.g. 8 threads on 4 cores.
     */
    private val executor: ExecutorService = Executors.newScheduledThreadPool(
        Runtime.getRuntime().availableProcessors() * 2
    )

    fun <T> submit(task: () -> T): Future<T> =
        executor.submit(CallableTask(task))
}
