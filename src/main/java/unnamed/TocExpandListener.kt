/*
 * Callbacks fired when a Toc entry is checked or unchecked.
 */
package unnamed

import org.valrito.hadith.domain.models.Toc

interface TocExpandListener {

    fun onTocChecked(toc: Toc)

    fun onTocUnchecked(toc: Toc)
}
