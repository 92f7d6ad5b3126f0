/*
 * Declares two callbacks, each of which receives a Toc entry.
 */
package org.valrito.hadith.presentation.contents.sources

import org.valrito.hadith.domain.models.Toc

interface OnTreeNavigateListener {
    fun onTocOpened(toc: Toc)
    fun onTocSelected(toc: Toc)
}
