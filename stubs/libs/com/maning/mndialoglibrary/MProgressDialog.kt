// Stand-in for MNProgressHUD's MProgressDialog (not served here): only the members this app calls.
package com.maning.mndialoglibrary

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A small dialog with a spinner and an optional message under it. */
class MProgressDialog private constructor(context: Context) {

    private val dialog = Dialog(context)
    private val message = TextView(context)

    init {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        content.setPadding(padding, padding, padding, padding)
        content.addView(ProgressBar(context))
        message.gravity = Gravity.CENTER
        content.addView(message)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(content)
        dialog.setCanceledOnTouchOutside(false)
    }

    /** Shows the spinner alone. */
    fun show() {
        show(null)
    }

    /** Shows the spinner with [msg] under it; a null or empty one shows the spinner alone. */
    fun show(msg: String?) {
        message.text = msg
        message.visibility = if (msg.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    class Builder(private val context: Context) {
        fun build(): MProgressDialog = MProgressDialog(context)
    }
}
