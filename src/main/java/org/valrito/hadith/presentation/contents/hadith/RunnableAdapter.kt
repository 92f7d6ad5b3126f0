/*
 * Wraps a Kotlin function as a Runnable so it can be posted to a view.
 */
package org.valrito.hadith.presentation.contents.hadith

class RunnableAdapter(private val callback: (() -> Unit)): Runnable {

    override fun run() {
        callback()
    }
}
