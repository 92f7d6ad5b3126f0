/*
 * Displays a tag chip made of a title, a close icon and a two-child ViewSwitcher, all inflated
 * from one layout. Clicks on the chip itself and on the close icon both pass through onClick,
 * which routes them by view id to a ChipClickListener. The switcher can be flipped between its
 * default and alternate child.
 */
package org.valrito.hadith.presentation.contents.tag

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ViewSwitcher

import org.valrito.android.widget.TextViewEx
import org.valrito.noorhadith.R

import unnamed.hide
import unnamed.show

class TagChipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle), View.OnClickListener {
    private lateinit var txtTitle: TextViewEx
    private lateinit var imgClose: ImageView
    private lateinit var switcher: ViewSwitcher

    private var chipListener: ChipClickListener? = null

    init {
        initViews()
    }

    private fun initViews() {
        val view = View.inflate(context, R.layout.chip_view, this)
        txtTitle = view.findViewById(R.id.txt_title)
        imgClose = view.findViewById(R.id.img_close)
        switcher = view.findViewById(R.id.close_switcher)
        // The chip and its close icon share one handler; the id check in onClick tells them apart.
        setOnClickListener(this)
        imgClose.setOnClickListener(this)
    }

    fun setCloseVisible(visibility: Boolean) {
        if (visibility) show(imgClose) else hide(imgClose)
    }

    fun setTitle(title: CharSequence) {
        txtTitle.text = title
    }

    /**
     * This overload only stores the callback; it does not replace the View click listener set in
     * initViews.
     */
    fun setOnClickListener(chipClickListener: ChipClickListener) {
        this.chipListener = chipClickListener
    }

    /**
     * واکنش نسبت به کلیک کاربر
     *
     * @param view ویوی زننده
     */
    override fun onClick(view: View) {
        when (view.id) {
            // Any view other than the close icon, meaning the chip itself, counts as a chip click;
            // with no listener set, clicks are ignored.
            R.id.img_close -> {
                chipListener?.onCloseClick()
            }
            else ->
                chipListener?.onChipClick()
        }
    }

    fun showAlternate() {
        // Child index 1 is the alternate view and index 0 the default one.
        switcher.displayedChild = 1
    }

    fun showDefault() {
        switcher.displayedChild = 0
    }

    interface ChipClickListener {
        fun onCloseClick()
        fun onChipClick()
    }
}
