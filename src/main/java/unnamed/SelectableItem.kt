/*
 * Pairs a value with display text and a selection flag that toggleSelected flips.
 */
package unnamed

class SelectableItem<T>(val value: T, val text: CharSequence, var selected: Boolean) {

    fun toggleSelected() {
        selected = !selected
    }
}
