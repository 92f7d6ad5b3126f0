/*
 * Vertical list of label/value rows, one per added Property, where tapping a row acts on its value
 * by type. addProperty inflates a row layout, fills both texts through toArabicDigits and tags the
 * row with its Property. It also routes the row's clicks to onClick, which dials a number, opens
 * an email chooser or views a link.
 */
package org.valrito.hadith.presentation.base.widgets

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.valrito.noorhadith.R
import unnamed.toArabicDigits

class PropertyView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet), View.OnClickListener {
    /**
     * Declared above the init block, so this null initialiser runs first and initView's list then
     * replaces it; moving the init block above this line would leave the list null.
     */
    private var properties: MutableList<Property>? = null

    private fun initView() {
        properties = ArrayList()
        orientation = LinearLayout.VERTICAL
    }

    fun addProperty(property: Property): Boolean {
        // Needs a non-null label, which a Property from the empty constructor lacks. A null value
        // shows as the text null. The method always returns true.
        properties!!.add(property)
        val view = View.inflate(context, R.layout.layout_property_row, null)
        val txtLabel = view.findViewById<TextView>(R.id.txt_mag_info_label)
        val txtValue = view.findViewById<TextView>(R.id.txt_mag_info_title)
        txtLabel.text = property.label!!.toArabicDigits()
        txtValue.text = property.value.toString().toArabicDigits()
        view.tag = property
        view.setOnClickListener(this)
        addView(view)
        return true
    }

    override fun onClick(v: View) {
        val property = v.tag as Property
        // Properties built with a label have a null type, so they reach the empty else branch and
        // their rows do nothing on tap.
        when (property.type) {
            Property.Type.TEL -> {
                val uri = "tel:" + property.value
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse(uri)
                context.startActivity(intent)
            }
            Property.Type.EMAIL -> {
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "message/rfc822"
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(property.value.toString()))
                context.startActivity(Intent.createChooser(emailIntent, "ارسال ایمیل..."))
            }
            Property.Type.URL -> {
                val url = property.value.toString().let { if (it.startsWith("https://")) it else "http://" + it.replace("http://", "") }
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }

            }
            else -> {
            }
        }
    }
    init {
        initView()
    }
}
