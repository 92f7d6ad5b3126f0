/*
 * Lists every hadith source as a top-level table-of-contents row by converting each source into a
 * Toc of type SOURCE. It relies on TocFragment for list display and expand handling.
 */
package unnamed

import android.os.Bundle
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.service.StatusCode

class SourceTocFragment : TocFragment() {

    companion object {
        fun newInstance(expandListener: TocExpandListener): SourceTocFragment {
            val args = Bundle()

            val fragment = SourceTocFragment()
            fragment.setExpandListener(expandListener)

            fragment.arguments = args
            return fragment
        }

        /**
         * Fills a Toc with -1 and null in fixed slots and 0 in another, plus the source id, its
         * short title twice and its hadith count twice.
         */
        fun toToc(source: Source): Toc {
            val toc = Toc(-1, null, 0, source.id, source.shortTitle, source.shortTitle, source.hadithCount, source.hadithCount)
            toc.type = Toc.Type.SOURCE
            return toc
        }
    }

    /**
     * pageNumber is unused: each call returns all sources at once with OK status, and a null data
     * list gives an empty page.
     */
    override fun requestPage(pageNumber: Int): ApiResponse<List<Toc>> {
        val response =
            HadithRepository2.getInstance().getSources()
        val pageData = ArrayList<Toc>()
        for (source in response.data ?: emptyList()) {
            pageData.add(toToc(source))
        }
        return ApiResponse(pageData, StatusCode.OK, "", true)
    }
}
