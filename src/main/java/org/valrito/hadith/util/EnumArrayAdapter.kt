/*
 * Adapter for an array of enum constants. It restyles every row, collapsed or dropdown, with the
 * default font at the normal text size, and uses each constant's ordinal as its item ID.
 */
package org.valrito.hadith.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import org.valrito.android.text.Fonts
import org.valrito.noorhadith.R
import unnamed.TypefaceUtils

class EnumArrayAdapter<E : Enum<E>>(
        context: Context,
        resource: Int, objects: Array<E>
) : ArrayAdapter<E>(context, resource, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view = super.getDropDownView(position, convertView, parent)

        // Styling is applied after super returns, so recycled views are restyled too.
        TypefaceUtils.applyToViewTreeWithSize(view, Fonts.defaultFont.getTypeface(context),
                context.resources.getDimensionPixelSize(R.dimen.text_size_normal).toFloat()
        )
        return view
    }

    override fun getItemId(position: Int): Long {
        var item = getItem(position)
        // The ID comes from the constant rather than the position, so it still identifies the
        // constant when the array is a reordered subset of the enum.
        return item!!.ordinal.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =super.getView(position, convertView, parent)

        TypefaceUtils.applyToViewTreeWithSize(view, Fonts.defaultFont.getTypeface(context),
                context.resources.getDimensionPixelSize(R.dimen.text_size_normal).toFloat()
        )

        return view
    }
}
