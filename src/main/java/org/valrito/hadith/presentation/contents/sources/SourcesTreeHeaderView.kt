/*
 * Shows a horizontal breadcrumb of Toc nodes behind a root icon, with colors and drawables taken
 * from the view's styled attributes. The nodes list keeps the oldest node first, while each new
 * header view is inserted at child index 0 of the container, so list index i maps to child index
 * size - 1 - i. Every add, truncate and removal keeps the list and the children in step and then
 * redraws the arrows. Clicks on header items and on the root icon go to one registered
 * HeaderItemClickListener, and each add posts a ScrollToEndTask to the scroll view.
 */
package org.valrito.hadith.presentation.contents.sources

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import org.valrito.android.widget.TextViewEx
import org.valrito.hadith.domain.models.Toc
import org.valrito.noorhadith.R


import androidx.appcompat.content.res.AppCompatResources

/**
 * منوی بالایی درختواره
 *
 * @constructor سازنده ویو با یک کانتکست و اتریبیوت
 *
 * @param context کانتکست
 * @param attrs مجموعه خصوصیات صفت بندی شده
 * @param defStyle استایل پیشفرض
 */
internal class SourcesTreeHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), View.OnClickListener {
    /**
     * Oldest node first, so its order is the reverse of the container's children.
     */
    private var nodes: MutableList<Toc> = ArrayList()
    private var listener: HeaderItemClickListener? = null
    private var textColor: Int = 0
    private var arrowColor: Int = 0

    init {
        orientation = HORIZONTAL

        inflate(context, R.layout.sources_tree_header_view, this)

        val root = findViewById<View>(R.id.img_root) as ImageView
        root.setOnClickListener(this)

        val array = context.obtainStyledAttributes(attrs, R.styleable.SourcesTreeHeaderView)
        // Styleable entries are read by raw index; the text color falls back to opaque black and
        // the arrow color falls back to the text color.
        textColor = array.getColor(5, 0xFF000000.toInt())
        arrowColor = array.getColor(4, textColor)
        // A background drawable, when given, is tinted with the color at index 1 (or the arrow
        // color if that is unset) and set behind the root icon.
        array.getDrawable(0)?.let {
            it.setColorFilter(array.getColor(1, arrowColor), PorterDuff.Mode.SRC_IN)
            root.background = it
        }
        var rootImage = array.getDrawable(2)
        // The root image is tinted only when that color is explicitly set; otherwise the drawable
        // keeps its own colors.
        if (array.hasValue(3)) {
            rootImage!!.setColorFilter(array.getColor(3, 0xFF000000.toInt()), PorterDuff.Mode.SRC_IN)
        }
        root.setImageDrawable(rootImage)

        // Releases the TypedArray, so no attribute may be read after this point.
        array.recycle()
    }

    /**
     * اضافه کردن یک گره جدید به منوی درختواره
     *
     * @param node توپیک مورد نظر
     */
    fun addHeaderItem(node: Toc) {
        val container = findViewById<View>(R.id.header_container) as LinearLayout
        val headerItem = inflate(context, R.layout.tree_header_item, null) as TextViewEx
        headerItem.setTextColor(textColor)
        headerItem.text = node.title
        // Inserting at index 0 puts the newest header first among the children.
        container.addView(headerItem, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))

        nodes.add(node)
        // Captured after the add, so the position passed to the listener is 1-based: the third
        // node added reports 3.
        val index = nodes.size
        headerItem.setOnClickListener { if (listener != null) listener!!.onItemClick(node, index) }
        updateArrows()

        val scrollView = findViewById<View>(R.id.scrollview) as HorizontalScrollView
        // Posted rather than run now, so the widths are read after the new item has gone through
        // layout.
        scrollView.post(ScrollToEndTask(scrollView, headerItem))
    }

    /**
     * حذف تمام گره ها تا گره
     * مشخص شده
     *
     * @param node توپیک مورد نظر
     */
    fun truncateTo(node: Toc) {
        val container = findViewById<View>(R.id.header_container) as LinearLayout
        val size = nodes.size
        // Finds the first node that is equal to the argument; when none matches, nothing changes.
        for (i in 0 until size) {
            if (nodes[i] != node)
                continue
            try {
                // Keeps nodes up to and including i, then drops the newer headers from the front:
                // with 4 nodes and a match at i = 1, 2 nodes stay and children 0 and 1 are
                // removed.
                nodes = nodes.subList(0, i + 1)
                container.removeViews(0, size - 1 - i)
                updateArrows()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            break
        }
    }

    /**
     * به روز رسانی پیکان های منوی درختواره
     */
    private fun updateArrows() {
        val container = findViewById<View>(R.id.header_container) as LinearLayout
        val childCount = container.childCount
        for (i in 0 until childCount) {
            val child = container.getChildAt(i) as TextViewEx
            // Child 0 is the newest header and gets no arrow; every older header gets a left arrow
            // tinted with the arrow color.
            if (i == 0)
                child.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            else {
                val arrow = AppCompatResources.getDrawable(context, R.drawable.ic_arrow_left)!!
                arrow.setColorFilter(arrowColor, PorterDuff.Mode.SRC_IN)
                child.setCompoundDrawablesWithIntrinsicBounds(arrow, null, null, null)
            }
        }
    }

    fun removeLastHeader() {
        val container = findViewById<View>(R.id.header_container) as LinearLayout
        // The newest header is both child 0 and the last list entry, so the two are removed
        // together; an empty header is left as it is.
        if (container.childCount > 0) {
            container.removeViewAt(0)
            nodes.removeAt(nodes.size - 1)
            updateArrows()
        }
    }

    /**
     * حذف تمام گره های منو
     */
    fun clearHeaders() {
        val container = findViewById<View>(R.id.header_container) as LinearLayout
        container.removeAllViews()
        nodes.clear()
        updateArrows()
    }

    /**
     * به روز رسانی عنوان گره
     *
     * @param selected گره جاری
     */
    fun updateHeaderTitle(selected: Toc) {
        val container = findViewById<View>(R.id.header_container) as LinearLayout
        val size = nodes.size
        // Matches by id rather than by equality, and writes the new title into the stored node as
        // well as onto its header view.
        for (i in 0 until size) {
            val node = nodes[i]
            if (node.id == selected.id) {
                node.title = selected.title
                // headers are added at index 0, so the newest node is the first child
                val header = container.getChildAt(size - 1 - i) as TextView
                header.text = selected.title
                return
            }
        }
    }

    /**
     * Returns the current nodes list object itself rather than a copy.
     */
    val nodeList: List<Toc>
        get() = nodes

    /**
     * ثبت گوش دهنده انتخاب
     *
     * @param listener گوش دهنده
     */
    fun setOnHeaderItemClickListener(listener: HeaderItemClickListener) {
        this.listener = listener
    }

    /**
     * Only the root icon registers this view as its click listener; header items use their own
     * click lambdas.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.img_root -> if (listener != null) listener!!.onRootClick()
        }
    }

    /**
     * واسط گوش دهنده انتخاب
     */
    interface HeaderItemClickListener {
        fun onItemClick(selected: Toc, position: Int)

        fun onRootClick()
    }
}
