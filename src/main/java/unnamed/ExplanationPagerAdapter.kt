/*
 * Supplies one ExplanationFragment for each Explanation in the list, titled by its authorTitle;
 * the page count is the list size.
 */
package unnamed

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ExplanationPagerAdapter(fm: FragmentManager, private val explanationList: List<Explanation>) : FragmentStatePagerAdapter(fm) {

    private val fragmentCache = SparseArray<Fragment>()

    override fun getItem(i: Int): Fragment {
        // Each position is built once and then kept in the cache, so later calls return the same
        // instance.
        var fragment: Fragment? = fragmentCache[i]
        if (fragment == null) {
            fragment = ExplanationFragment.newInstance(explanationList[i])
            fragmentCache.put(i, fragment)
        }
        return fragment
    }

    override fun getCount(): Int {
        return explanationList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return explanationList[position].authorTitle
    }
}
