/*
 * Row view for one table-of-contents entry: a title, an icon for non-plain entries, an expand
 * button when the entry has children, and a grey count suffix. An ALL_SOURCES row gets its count
 * from a background source lookup, and bindGeneration drops results that arrive after the view was
 * rebound. Rows with no hadith are disabled and faded, and the first four rows can show a coach
 * mark on the expand button.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import org.valrito.android.widget.TextViewEx
import org.valrito.coach_mark.NoorCoachMark
import org.valrito.hadith.domain.models.Toc
import org.valrito.noorhadith.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TocItemView(context: Context) : ListItemView<Toc>(context) {

    private var iconView: ImageView
    private var titleView: TextViewEx
    private var expandButton: View
    private var divider: View
    private var expandListener: ExpandListener? = null
    /**
     * Incremented on each bind so that an async load can tell whether the view still shows the
     * same entry.
     */
    private var bindGeneration = 0

    interface ExpandListener {
        fun onExpand(toc: Toc, position: Int)
    }

    init {
        setOnClickListener(this)

        iconView = findViewById(R.id.img_icon)
        titleView = findViewById(R.id.txt_text)
        expandButton = findViewById(R.id.btn_expand)
        divider = findViewById(R.id.divider)
    }

    override fun bindItem(toc: Toc, position: Int) {
        // Setting the text first clears any suffix appended by an earlier bind.
        titleView.text = StringUtils2.toArabicDigits(toc?.title!!)
        val generation = ++bindGeneration

        if (toc.type === Toc.Type.ALL_SOURCES) {
            // Load the source count in the background and append it on the UI thread
            doAsync {
                val sources =
                    HadithRepository2.getInstance().getSources().data
                if (sources != null && sources.isNotEmpty()) {
                    uiThread {
                        // Suppose the view is bound as row A (generation 1) and rebound as row B
                        // (generation 2) before the load ends: 1 != 2, so the count is not
                        // appended to B.
                        if (generation != bindGeneration) return@uiThread
                        // The suffix reads " (N label)", with N the number of sources in Arabic
                        // digits, drawn in grey at 0.8 of the text size.
                        val hadithCountToTypeString =
                            SpanUtils.foreground(
                                " (" + StringUtils2.toArabicDigits(
                                    sources.size.toString()
                                ) + " " + toc.type.label + ")",
                                getColorCompat(R.color.grey_600)
                            )
                        titleView.append(
                            SpanUtils.relativeSize(
                                hadithCountToTypeString,
                                0.8f
                            )
                        )
                    }
                }
            }

        } else if (toc.hadithCount!! > 0) {
            // Other types use the entry's own hadith count; a count of 0 adds no suffix.
            val hadithCountToTypeString = SpanUtils.foreground(
                " (" + StringUtils2.toArabicDigits(
                    toc.hadithCount.toString()
                ) + " " + toc.type.label + ")",
                getColorCompat(R.color.grey_600)
            )
            titleView.append(SpanUtils.relativeSize(hadithCountToTypeString, 0.8f))
        }

        // Fixed entries use the primary color and the bold secondary font, and other entries are
        // set back to the default color and primary font, so a recycled view shows the style of
        // the entry now bound.
        if (toc.isFixed) {
            titleView.setTextColor(getColorCompat(R.color.primary))
            titleView.setTypeface(Fonts.getSecondaryFont().loadTypeface(context), Typeface.BOLD)
        } else {
            titleView.setTextColor(getColorCompat(R.color.primary_text_color_light))
            titleView.typeface = Fonts.getPrimaryFont().loadTypeface(context)
        }

        if (toc.type !== Toc.Type.TOC) {
            show(iconView)
        } else {
            hide(iconView)
        }

        iconView.setImageResource(toc.type.iconResId)

        if (toc.childCount != null && toc.childCount!! > 0) {
            show(expandButton)
            show(divider)
        } else {
            hide(expandButton)
            hide(divider)
        }

        // Set again on every bind so the click reports the entry and position currently shown.
        expandButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                expandListener?.onExpand(toc, position)
            }
        })

        // hadithCount must be non-null for every type, including ALL_SOURCES; entries with 0
        // cannot be clicked and are drawn at half opacity.
        isEnabled = toc.hadithCount!! > 0
        alpha = if (toc.hadithCount!! > 0) 1f else 0.5f

        showCoachMark(position)
    }

    private fun showCoachMark(position: Int) {
        // Only the first rows show the expand hint
        if (position > 3) {
            return
        }

        // Only positions 0 to 3 get here. The entry is read from the base class's item, which must
        // be non-null, and the view's context must be an Activity for the cast; the mark attaches
        // to the activity's content view.
        if (item!!.childCount != null && item!!.childCount!! > 0) {
            val activity = context as Activity
            val coachMark = NoorCoachMark(
                activity,
                activity.findViewById(android.R.id.content),
                NoorCoachMark.Type.SHOW_ONE
            )
            coachMark.addCoachMark(expandButton, CoachMarks.nodeExpandMark)
            coachMark.showNext()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.toc_item_view
    }

    fun setOnExpandListener(onExpandListener: ExpandListener) {
        this.expandListener = onExpandListener
    }
}
