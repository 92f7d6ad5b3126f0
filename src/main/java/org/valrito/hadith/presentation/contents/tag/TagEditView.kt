/*
 * Wraps a tag text field and a progress indicator inflated from one layout. When the keyboard's
 * done action fires with at least 3 characters typed, the text is passed to the registered
 * AddListener. Callers can show or hide the progress indicator and read or replace the field's
 * text.
 */
package org.valrito.hadith.presentation.contents.tag

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

import org.valrito.noorhadith.R

import unnamed.hide
import unnamed.show

class TagEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyle: Int = 0) :
        FrameLayout(context, attrs, defStyle) {

    private var addListener: AddListener? = null

    init {
        init()
    }

    fun init() {
        val editLayout = View.inflate(context, R.layout.edit_tag, this)
        val input = editLayout.findViewById<View>(R.id.txt_edit_tag) as EditText
        // The listener returns false for every action, so the editor's default handling of the
        // action still runs.
        input.setOnEditorActionListener { _, action, _ ->
            when (action) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Shorter input, such as two letters, is ignored without feedback; the field
                    // is not cleared after an add.
                    if (input.text.length >= 3) {
                        addListener?.onAdd(input.text.toString())
                    }
                }
            }
            false
        }
        // The progress indicator starts hidden.
        hideProgress()
    }

    fun setText(text: String) {
        val input = findViewById<View>(R.id.txt_edit_tag) as EditText
        input.setText(text)
    }

    /**
     * Read from the field on each access, so it reflects the current input.
     */
    val text: String
        get() {
            return (findViewById<View>(R.id.txt_edit_tag) as EditText).text.toString()
        }

    fun showProgress() {
        show(findViewById(R.id.tag_progress))
    }

    fun hideProgress() {
        hide(findViewById(R.id.tag_progress))
    }

    fun setOnAddListener(addListener: AddListener) {
        this.addListener = addListener
    }

    interface AddListener {
        fun onAdd(text: String)
    }

    companion object
}
