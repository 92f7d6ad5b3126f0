/*
 * Binds one Toc node into a list row. It sets the title with localized digits, appends a smaller
 * colored count for source-list and shelf nodes, and styles fixed entries in bold with the
 * secondary font. The icon shows for every non-TOC type, and the expand button and divider show
 * when the node has children. For ALL_SOURCES the count comes from the full source list, fetched
 * with Anko doAsync and appended back on the UI thread. Expand taps pass the node and its position
 * to expandListener, which the host sets through setOnExpandListener, and the first rows with
 * children show a coach mark on the expand button.
 */
package org.valrito.hadith.presentation.contents.sources

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import org.valrito.android.text.Fonts
import org.valrito.android.widget.TextViewEx
import org.valrito.coach_mark.NoorCoachMark
import org.valrito.commons.colorOf
import org.valrito.commons.hide
import org.valrito.commons.localDigits
import org.valrito.commons.relativeSize
import org.valrito.commons.show
import org.valrito.commons.styledText
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.base.HadithCoachMark
import org.valrito.hadith.presentation.base.recyclerview.BaseItemView
import org.valrito.hadith.service.ServiceCompact
import org.valrito.noorhadith.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TocItemView constructor(context: Context) : BaseItemView<Toc>(context) {
    var iconView: ImageView
    var titleView: TextViewEx
    var expandButton: View
    var divider: View
    var expandListener: OnExpandListener? = null

    init {
        // The view registers itself as its own click handler.
        setOnClickListener(this)
        iconView = findViewById(R.id.img_icon)
        // The cast throws if the layout's txt_text is not a TextViewEx.
        titleView = findViewById(R.id.txt_text) as TextViewEx
        expandButton = findViewById(R.id.btn_expand)
        divider = findViewById(R.id.divider)
    }

    override fun getLayoutId(): Int = R.layout.toc_item_view

    @SuppressLint("SetTextI18n")
    override fun onItemLoaded(toc: Toc?, position: Int) {
        // toc?.title!! throws when the node or its title is null, and past it toc is non-null.
        titleView.text = localDigits(toc?.title!!)
        if (toc.type === Toc.Type.ALL_SOURCES) {
            // Example: 12 sources append " (12 label)" in localized digits at 0.8 size, and
            // nothing is appended for a null or empty list.
            doAsync {
                val result = ServiceCompact.getInstance().sourceList2
                if (result.data != null && !result.data!!.isEmpty()) {
                    uiThread {
                        val text =
                            " (" + localDigits(result.data!!.size.toString()) + " " + toc.type.label + ")"
                        titleView.append(
                            relativeSize(
                                styledText(
                                    text,
                                    colorOf(R.color.hadith_count)
                                ), 0.8f
                            )
                        )
                    }
                }
            }

        } else if (toc.type === Toc.Type.SHELF_ARBAE || toc.type === Toc.Type.SHELF_USER) {
            // Shelf nodes use their own hadithCount, so no lookup is needed.
            val text1 =
                " (" + localDigits(toc.hadithCount.toString()) + " " + toc.type.label + ")"
            titleView.append(relativeSize(styledText(text1, colorOf(R.color.hadith_count)), 0.8f))
        }

        if (toc.isFixed) {
            titleView.setTextColor(colorOf(R.color.hadith_fixed))
            titleView.setTypeface(Fonts.secondaryFont.getTypeface(context), Typeface.BOLD)
        } else {
            titleView.setTextColor(colorOf(R.color.primary_text_color_light))
            titleView.setTypeface(Fonts.defaultFont.getTypeface(context))
        }
        // The image resource is set even when the icon is hidden.
        if (toc.type !== Toc.Type.TOC) {
            iconView.show()
        } else {
            iconView.hide()
        }
        iconView.setImageResource(toc.type.iconResId)
        // A null or zero childCount hides both the button and its divider.
        if (toc.childCount != null && toc.childCount!! > 0) {
            expandButton.show()
            divider.show()
        } else {
            expandButton.hide()
            divider.hide()
        }

        // The listener is replaced on each bind so that it captures the current node and position.
        expandButton.setOnClickListener {
            expandListener?.let { it.onExpand(toc, position) }
        }
        // Point out the expand button on the first rows that have children
        if (position <= 3 && item!!.childCount != null && item!!.childCount!! > 0) {
            // Positions 0 to 3 qualify, and item is the node held by the base class; the cast
            // throws if the context is not an Activity.
            val activity = context as Activity
            val coachMark =
                NoorCoachMark(
                    activity,
                    activity.findViewById(android.R.id.content),
                    NoorCoachMark.Type.SHOW_ONE
                )
            coachMark.addTarget(expandButton, HadithCoachMark.nodeExpandCoachMark)
            coachMark.show()
        }
    }

    /**
     * Replaces any previous listener, and TocFragment sets one when it creates each row.
     */
    fun setOnExpandListener(onExpandListener: OnExpandListener) {
        this.expandListener = onExpandListener
    }

    /**
     * Called with the row's node and adapter position when its expand button is tapped.
     */
    interface OnExpandListener {
        fun onExpand(item: Toc, position: Int)
    }
}
