package org.valrito.hadith.presentation.contents.sources

import android.widget.HorizontalScrollView

import org.valrito.android.widget.TextViewEx

/**
 * کلاس رانابل مربوط به اسکرول به آیتم اضافه شده
 *
 * @param scrollView اسکرول ویو
 * @param viewWrapper متن ویوی هدف
 */
internal class ScrollToEndTask(val scrollView: HorizontalScrollView,
                               private val viewWrapper: TextViewEx) : Runnable {

    /**
     * شمایل کلی اجرای تسک
     */
    override fun run() {
        var x = 0
        // Scrolls only when the item is wider than the scroll view; otherwise it goes to 0. For
        // example, an item 500 wide in a view 300 wide gives x = 300.
        if (scrollView.width < viewWrapper.width) {
            x = viewWrapper.width - scrollView.width + 100
        }
        scrollView.scrollTo(x, 0)
    }

}
