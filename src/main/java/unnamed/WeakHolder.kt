/*
 * Wraps a WeakReference so a background task can reach an object without keeping it alive.
 */
package unnamed

import java.lang.ref.WeakReference

class WeakHolder<T>(val weakRef: WeakReference<T>)
