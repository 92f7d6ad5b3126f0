/*
 * Runs a Task off the main thread while showing a modal spinner dialog, then hands the result to
 * the task on the main thread. The dialog text uses the default typeface through SpanUtils, with
 * the title and message slightly scaled down. setTaskExecutor must be called before execute.
 * Without a task, the background step does nothing and the dialog stays until Cancel is pressed.
 */
package unnamed

import android.app.ProgressDialog
import android.content.Context
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import org.valrito.noorhadith.R

class ProgressTask<T>(context: Context)
{

    private lateinit var progressDialog:ProgressDialog
    private var context:Context? = null
    private var taskExecutor:Task<T>? = null

    init
    {
        init(context);
    }

    private fun init(c:Context)
    {
        this.context = c
        progressDialog = ProgressDialog(c)
        // The back key cannot close the dialog; only the Cancel button can.
        progressDialog.setCancelable(false)
        progressDialog.setIcon(0)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog.isIndeterminate = true
        val `val` = c.getString(R.string.action_cancel)
        val text = SpanUtils.defaultTypefaceSpan(`val`, c)
        // Cancel only dismisses the dialog; a running task keeps going, and onComplete is still
        // called later.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, text, DismissOnClickListener)
    }

    fun setTitle(title:String) {
        val s = SpanUtils.defaultTypefaceSpan(title, context!!);
        // The title is drawn at 0.8 of normal size, and the message at 0.9.
        s.setSpan(RelativeSizeSpan(0.8F), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(s);
    }

    fun setMessage(message:String) {
        val s = SpanUtils.defaultTypefaceSpan(message, context!!);
        s.setSpan(RelativeSizeSpan(0.9F), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(s);
    }

    fun execute() {
        // Dismissing first means a repeated execute starts again from a hidden dialog.
        progressDialog.dismiss();
        progressDialog.show();
        AsyncTasks.runAsync(this) {
            if (taskExecutor != null) {
                val result = taskExecutor!!.run();
                // Delivery happens only if the owner passed as it is still alive; otherwise
                // onComplete is never called and the dialog is not dismissed here.
                AsyncTasks.runOnMainIfAlive(it) {
                    taskExecutor!!.onComplete(result);
                    progressDialog.dismiss();
                };
            }
        };
    }

    fun setTaskExecutor(taskExecutor:Task<T>) {
        this.taskExecutor = taskExecutor;
    }

    interface Task<R> {
        fun run():R
        fun onComplete(result:R)
    }
}
