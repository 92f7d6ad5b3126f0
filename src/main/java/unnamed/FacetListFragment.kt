/*
 * Shows a checkable list of facets for the FacetType passed in its arguments. requestPage fetches
 * the facets, or builds two fixed ones for PROP_INFO. It then sets each one's checked state and
 * wraps them as SelectableItems in a successful ApiResponse.
 */
package unnamed

import android.os.Bundle
import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.service.StatusCode
import org.valrito.noorhadith.R

class FacetListFragment : CheckableListFragment() {
    companion object Factory {
        /**
         * Fragments must be created here, so that onCreate finds the FacetType under the
         * "FacetType" key and the arguments!! below holds.
         */
        fun newInstance(facetType: FacetType): FacetListFragment {
            val args = Bundle()
            args.putSerializable("FacetType", facetType)

            val fragment = FacetListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    var facetType: FacetType? = null
        private set


    override fun getDisplayingMode() = SmartFragmentRecyclerView.DisplayingMod.COMPLETE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments!!

        facetType = args.getSerializable("FacetType") as FacetType
    }

    /**
     * The page number is not used: the whole list comes back in one response, which fits the
     * COMPLETE displaying mode.
     */
    override fun requestPage(page: Int): ApiResponse<List<SelectableItem<*>>> {
        val selectableItems = mutableListOf<SelectableItem<Facet>>()

        var facets: List<Facet?>?
        if (facetType == FacetType.PROP_INFO) {
            val facet1 = Facet()
            facet1.id = 1001
            facet1.facetId = 1
            facet1.title = getString(R.string.have_translate)

            val facet2 = Facet()
            facet2.id = 1002
            facet2.facetId = 2
            facet2.title = getString(R.string.have_commentry)

            facets = listOf(facet1, facet2)
            HadithRepository2.getInstance().markSelectedFacets(facetType!!, facets)
        } else {
            facets = HadithRepository2.getInstance().getFacets(facetType!!).data
        }


        if (facets != null) {
            val count: Int = facets.size
            for (i in 0 until count) {
                val facet = facets[i]
                // For QAEL_LIST, facets with facetId 0 or 40 are left out of the list.
                if (facetType === FacetType.QAEL_LIST) {
                    if (facet!!.facetId == 0L)
                        continue
                    if (facet.facetId == 40L)
                        continue
                }

                setChecked2(i, facet!!.isSelected)

                selectableItems.add(SelectableItem(facet, facet.title!!, facet.isSelected))
            }
        }

        // The response is always marked OK and successful; a null facet list gives an empty data
        // list.
        val response = ApiResponse<List<SelectableItem<*>>>()
        response.statusCode = StatusCode.OK
        response.message = ""
        response.isSuccess = true
        response.data = selectableItems
        return response
    }
}
