/*
 * Lists every source with at least one hadith as a Toc row of type SOURCE, built from the full
 * source list in one pass.
 */
package org.valrito.hadith.presentation.contents.sources

import org.valrito.hadith.domain.models.Source
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.hadith.service.StatusCode

class SourceListFragment : TocFragment() {
    protected override fun loadPage(pageNumber: Int): DataResult<MutableList<Toc>> {
        val serviceCompact = ServiceCompact.getInstance()
        // pageNumber is not used, so each call returns the whole list.
        val result = serviceCompact.sourceList2
        val items = result.data
        val tocItems = ArrayList<Toc>()
        if (items != null) {
            for (s in items) {
                // A source with hadithCount 0 is left out; for example, counts of 12, 0 and 5
                // yield two rows.
                if (s.hadithCount > 0) {
                    val toc: Toc = Toc(
                        -1,
                        null,
                        0,
                        s.id,
                        s.shortTitle,
                        s.shortTitle,
                        s.hadithCount,
                        s.hadithCount
                    )
                    toc.type = Toc.Type.SOURCE
                    tocItems.add(toc)
                }
            }
        }
        // Reports OK with success true, whatever status the fetch itself returned.
        return DataResult(tocItems, StatusCode.OK, "", true)
    }

    companion object {
        /**
         * Uses the same mapping as loadPage but without the hadithCount filter.
         */
        fun sourceToToc(source: Source): Toc {
            val toc: Toc = Toc(
                -1,
                null,
                0,
                source.id,
                source.shortTitle,
                source.shortTitle,
                source.hadithCount,
                source.hadithCount
            )
            toc.type = Toc.Type.SOURCE
            return toc
        }
    }
}
