/*
 * Acts as the default error sink for AsyncTasks: it prints a throwable's stack trace to standard
 * error.
 */
package unnamed

internal object StackTracePrinter {

    fun handle(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
