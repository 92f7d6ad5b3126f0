/*
 * Shows selectable text whose selection menu keeps only the two actions from the app's own menu
 * resource, copy and share, and whose AyahSpan ranges respond to taps. Both constructors install
 * the selection callback, which records the inflated menu ids and removes any other items the
 * system adds during preparation. Touch handling runs in two stages: dispatchTouchEvent drops an
 * active selection on a new press, then onTouchEvent finds the AyahSpan under the finger. The copy
 * and share actions both read the same selectedText range, then close the action mode.
 */
package org.valrito.hadith.presentation.contents.hadith

import android.annotation.SuppressLint
import android.content.Context
import android.text.ClipboardManager
import android.text.Spanned
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent

import kotlin.math.max
import kotlin.math.min

import org.valrito.android.content.Intents
import org.valrito.android.widget.TextViewEx
import org.valrito.noorhadith.R

import unnamed.AyahSpan
import unnamed.SpanUtils
import unnamed.ToastBuilder

/**
 * Selectable TextView whose selection menu only offers copy and share, and whose ayah spans react to taps.
 */
class CustomMenuTextView : TextViewEx {

    /**
     * Both constructors must call setupActionMode so the view is selectable and uses the
     * restricted menu whichever one the inflater picks.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupActionMode()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupActionMode()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // A new press while text is selected clears the selection by setting the text to null and
        // back, so a tap outside the highlighted range dismisses it before normal touch handling
        // runs.
        if (selectionStart != selectionEnd && event.actionMasked == MotionEvent.ACTION_DOWN) {
            val text = text
            setText(null) // Remove the selection
            setText(text)
        }

        return super.dispatchTouchEvent(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        layout?.let {
            // The touch point becomes a character offset: y selects the layout line and x the
            // offset within that line, so the span lookup below checks exactly the tapped
            // character.
            val line = it.getLineForVertical(event!!.y.toInt())
            val offset = it.getOffsetForHorizontal(line, event.x)
            text?.let {
                if (it !is Spanned)
                    return@let
                it.getSpans(offset, offset, AyahSpan::class.java).let { spans ->
                    if (spans.isEmpty())
                        return@let
                    when (event.action) {
                        // Consuming ACTION_DOWN over an ayah span is needed for the matching
                        // ACTION_UP to reach this view, where the click fires.
                        MotionEvent.ACTION_DOWN -> return true
                        MotionEvent.ACTION_UP -> {
                            // Only the first span at the offset is clicked; after this the branch
                            // ends and the event still goes to the default handler at the bottom.
                            spans[0].onClick(this)
                        }
                        else -> return super.onTouchEvent(event)
                    }
                }

            }
        }

        return super.onTouchEvent(event)
    }


    private fun setupActionMode() {
        setTextIsSelectable(true)
        setCustomSelectionActionModeCallback(object : ActionMode.Callback {

            // Holds the item ids from text_selection_menu in inflation order; the prepare step
            // reads indexes 0 and 1, so the resource needs at least two items.
            private val selectedIds = ArrayList<Int>()

            override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                // Clearing first drops the system's own selection actions, so only the inflated
                // items remain and their ids are recorded fresh each time a mode starts.
                menu.clear()
                selectedIds.clear()
                actionMode.menuInflater.inflate(R.menu.text_selection_menu, menu)
                (0 until menu.size()).forEach {
                    menu.getItem(it).run {
                        selectedIds.add(itemId)
                        title = SpanUtils.defaultTypefaceSpan(title.toString(), context)
                    }
                }
                return true
            }

            // Any item whose id is not one of the first two recorded ones is collected, then
            // removed after the loop, which avoids changing the menu while indexing through it.
            override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                val itemRemove = ArrayList<Int>()
                (0 until menu.size()).forEach {
                    menu.getItem(it).let { item ->
                        item.title = SpanUtils.defaultTypefaceSpan(item.title.toString(), context)
                        if (item.itemId != selectedIds[0] && item.itemId != selectedIds[1]) {
                            itemRemove.add(item.itemId)
                        }
                    }
                }
                itemRemove.forEach {
                    menu.removeItem(it)
                }
                return true
            }

            override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
                // With no recorded ids the click is still reported as handled; otherwise only copy
                // and share are handled, and any other id returns false.
                if (selectedIds.size > 0) {
                    when (menuItem.itemId) {
                        R.id.copy -> {
                            val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clip.text = selectedText
                            ToastBuilder.getInstance().makeText(context, context.getString(R.string.text_copied)).show()
                            actionMode.finish()
                            return true
                        }
                        R.id.share -> {
                            Intents.from(context)
                                .share()
                                .also { it.text = selectedText.toString() }
                                .send()
                            actionMode.finish()
                            return true
                        }
                    }
                    return false
                }
                return true
            }

            override fun onDestroyActionMode(actionMode: ActionMode) {

            }
        })
    }

    private val selectedText: CharSequence
        get() {
            var selectionStart = 0
            var selectionEnd = text.length

            // Without focus the whole text is used. With focus the bounds are ordered and clamped
            // at zero: a backward selection with start 12 and end 5 gives 5 to 12, and a missing
            // selection of -1 and -1 gives the empty range 0 to 0.
            if (isFocused) {
                val selStart = getSelectionStart()
                val selEnd = getSelectionEnd()
                selectionStart = max(0, min(selStart, selEnd))
                selectionEnd = max(0, max(selStart, selEnd))
            }

            return text.subSequence(selectionStart, selectionEnd)
        }
}
