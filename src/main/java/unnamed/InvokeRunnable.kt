/*
 * Adapts a Kotlin lambda to Runnable; run just invokes it.
 */
package unnamed

class InvokeRunnable (private val action: ()-> Unit) : Runnable {
    override fun run() {
        action.invoke()
    }

}
