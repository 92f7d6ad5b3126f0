/*
 * Shows a modal spinner dialog while a computation supplied by the caller runs in the background,
 * then hands its result to the caller on the UI thread. The caller registers a LongRunTaskExecutor
 * with setOnExecuteListener before calling start. compute runs off the main thread, execute then
 * runs on the UI thread with its result, and the dialog is dismissed after execute returns.
 */
package org.valrito.hadith.presentation.base.widgets

import android.app.ProgressDialog
import android.content.Context
import unnamed.defaultTypefaceSpan
import org.valrito.noorhadith.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LongRunTaskProgressDialog<T>(private val context: Context) {
    private var executor: LongRunTaskExecutor<T>? = null
    private lateinit var progressDialog: ProgressDialog

    init {
        progressDialog = ProgressDialog(context)
        progressDialog.setCancelable(false)
        progressDialog.setIcon(0)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.setIndeterminate(true)
        // The cancel button only dismisses the dialog; it does not stop compute, and execute is
        // still called when compute finishes.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.action_cancel).defaultTypefaceSpan(context), { dialog, which -> dialog.dismiss() })
    }

    interface LongRunTaskExecutor<T> {
        fun compute(): T

        fun execute(`object`: T)
    }

    fun setOnExecuteListener(executor: LongRunTaskExecutor<T>) {
        this.executor = executor
    }

    fun start() {
        progressDialog.show()
        doAsync {
            if (executor != null) {
                val `object` = executor!!.compute()
                uiThread {
                    executor!!.execute(`object`)
                    progressDialog.dismiss()
                }
            }
        }
    }
}
