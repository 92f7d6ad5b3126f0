package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * Only whole-data changes are forwarded. This is enough here because the adapter only calls
 * notifyDataSetChanged.
 */
class AdapterObserver(private val decoration: StickyHeaderDecoration) : RecyclerView.AdapterDataObserver() {

     override fun onChanged()
     {
         decoration.a();
     }

}
