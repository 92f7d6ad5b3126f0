/*
 * Pages through a list of Translation items with one TranslationFragment per position, reusing a
 * fragment once it has been created. Page titles come from each source's short title split on "/".
 */
package unnamed

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TranslationPagerAdapter(fm: FragmentManager, private val translationList: List<Translation>) : FragmentPagerAdapter(fm) {

	private val fragmentCache = SparseArray<Fragment>()

	override fun getItem(position: Int): Fragment {
		var fragment = fragmentCache[position]
		if (fragment == null) {
			fragment = TranslationFragment.newInstance(translationList[position])
			fragmentCache.put(position, fragment)
		}
		return fragment
	}

	override fun getCount(): Int {
		return translationList.size
	}

	/**
	 * Trailing empty segments are dropped, and if exactly two remain the second one is the title;
	 * otherwise the whole short title is used. For example, "A/B/" gives A, B and the title "B",
	 * while "A" gives "A".
	 */
	override fun getPageTitle(position: Int): CharSequence {
		val split: List<String> = translationList[position].sourceShortTitle.split("/")
		var tokens = listOf<String>()
		if (!split.isEmpty()) {
			// Drop trailing empty segments
			val it = split.listIterator(split.size)
			while (it.hasPrevious()) {
				if (it.previous().isNotEmpty()) {
					tokens = split.take(it.nextIndex() + 1)
					break
				}
			}
		}
		if (tokens.size == 2) return tokens[1]
		return translationList[position].sourceShortTitle
	}
}
