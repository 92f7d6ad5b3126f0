/*
 * Row view for one tag that shows its title and its hadith count, with both strings passed through
 * the Arabic-digit conversion.
 */
package unnamed

import org.valrito.hadith.domain.models.Tag
import android.content.Context
import android.widget.TextView
import org.valrito.noorhadith.R

class TagItemView(context: Context) : ListItemView<Tag>(context) {

    private var titleView: TextView = findViewById(R.id.txt_tag_title)
    private var countView: TextView = findViewById(R.id.txt_tag_count)

    init {
        setOnClickListener(this)
    }

    override fun bindItem(tag: Tag, position: Int) {
        titleView.text = StringUtils2.toArabicDigits(tag?.title!!)

        // For example, a count of 12 yields "12 " plus the hadith label before the digits are
        // converted; the title must be non-null.
        countView.text = StringUtils2.toArabicDigits(tag.count.toString() + " " + resources.getString(R.string.hadith))
    }

    override fun getLayoutId(): Int {
        return R.layout.tag_item_view
    }

}
