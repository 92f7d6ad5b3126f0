/*
 * Shows a checkable list of the facets of one FacetType, used to pick filter values. newInstance
 * stores the type in the fragment arguments and onCreate reads it back, which loadItems needs
 * because it dereferences facetType with !!. loadItems takes the facets from one of three places:
 * two fixed entries for PROP_INFO, the local repository, or a facet sync. It lets ServiceCompact
 * mark which facets are already selected, then wraps each facet as a CheckableItem and records its
 * checked state in checkedItems.
 */
package org.valrito.hadith.presentation.contents.filter

import android.os.Bundle
import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.domain.models.Facet
import org.valrito.hadith.presentation.base.recyclerview.CheckableItem
import org.valrito.hadith.presentation.base.recyclerview.SimpleCheckableFragment
import org.valrito.hadith.presentation.base.recyclerview.SmartFragmentRecyclerView
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.ServiceCompact
import org.valrito.hadith.service.StatusCode
import org.valrito.noorhadith.R

class FacetListFragment : SimpleCheckableFragment() {
    /**
     * Null until onCreate runs, and only settable inside the class.
     */
    var facetType: FacetType? = null
        private set

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments or no FacetType entry, so create it through
        // newInstance.
        facetType = arguments!!.getSerializable("FacetType") as FacetType
    }

    /**
     * The start argument is not used, and the whole list is built in one call.
     */
    override fun loadItems(start: Int): DataResult<List<CheckableItem<*>>> {
        // PROP_INFO has no stored facet list, so two fixed entries are built with their titles
        // taken from string resources.
        val items: List<Facet>? = if (facetType == FacetType.PROP_INFO) {
            val info = Facet().also {
                it.id = 1001L
                it.facetId = 1L
                it.title = getString(R.string.have_translate)
            }
            val comment = Facet().also {
                it.id = 1002L
                it.facetId = 2L
                it.title = getString(R.string.have_commentry)
            }
            mutableListOf(info, comment).also {
                ServiceCompact.getInstance().markSelectedFacets(facetType!!, it)
            }
        } else {
            val compact = ServiceCompact.getInstance()
            val type = facetType!!
            // Use the locally stored facets when available, otherwise fetch them from the service
            val localResult = compact.localRepository.getFacets(type)
            val result: DataResult<List<Facet>> =
                if (localResult != null && localResult.statusCode != StatusCode.EXCEPTION && !localResult.data.isNullOrEmpty()) {
                    if (localResult.statusCode == StatusCode.OK) {
                        compact.markSelectedFacets(type, localResult.data!!)
                    }
                    DataResult(localResult.data, StatusCode.OK, "", true)
                } else {
                    val response = compact.syncFacets()
                    if (response.statusCode == StatusCode.OK && response.data != null) {
                        // The sync returns every facet group at once, so the list matching the
                        // requested type is picked. A type without a case gives null and ends in
                        // an EXCEPTION result.
                        val facets = when (type) {
                            FacetType.CENTURY_INFO -> response.data!!.centuryList
                            FacetType.SIZE_INFO -> response.data!!.sizeList
                            FacetType.FORMAT_LIST -> response.data!!.formatList
                            FacetType.QAEL_LIST -> response.data!!.qaelList
                            else -> null
                        }
                        if (facets != null) {
                            compact.markSelectedFacets(type, facets)
                            DataResult(facets, StatusCode.OK, "", true)
                        } else {
                            DataResult(null, StatusCode.EXCEPTION, "", false)
                        }
                    } else {
                        DataResult(null, StatusCode.EXCEPTION, "", false)
                    }
                }

            // On any failure this is null, which leads to an empty but successful list below.
            result.data
        }

        val items1: MutableList<CheckableItem<*>> = ArrayList()
        if (items != null) {
            for (i in items.indices) {
                val facet = items[i]
                // Facet ids 0 and 40 are not offered in the QAEL_LIST filter
                if (facetType == FacetType.QAEL_LIST && ((facet.facetId != null && facet.facetId == 0L) || (facet.facetId != null && facet.facetId == 40L))) continue
                // Keys are positions in items1, not in items, so skipped QAEL facets leave no
                // gaps. For example, if only the facet at index 0 is skipped, the facet at index 1
                // is stored under key 0.
                checkedItems.put(items1.size, facet.isSelected)
                // facet.title must be non-null, or this line throws.
                items1.add(CheckableItem(facet, facet.title!!, facet.isSelected))
            }
        }
        val result = DataResult<List<CheckableItem<*>>>()
        result.isSuccess = true
        result.data = items1
        result.statusCode = StatusCode.OK
        result.message = ""
        return result
    }

    override fun getDisplayingMode() = SmartFragmentRecyclerView.DisplayingMod.COMPLETE

    companion object {
        fun newInstance(facetType: FacetType): FacetListFragment {
            val bundle = Bundle()
            bundle.putSerializable("FacetType", facetType)
            val fragment = FacetListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
