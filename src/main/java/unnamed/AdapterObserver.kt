/*
 * Makes the sticky-header decoration drop its cached headers whenever the adapter reports a full
 * data change.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

class AdapterObserver(private val decoration: StickyRecyclerHeadersDecoration) : RecyclerView.AdapterDataObserver() {

     override fun onChanged()
     {
         decoration.invalidateHeaders();
     }

}
