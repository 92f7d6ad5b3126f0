/*
 * Builds list item views by type name; the type may be null.
 */
package unnamed

fun interface ItemViewFactory {

    fun createItemView(viewType: String?): ListItemView<*>
}
