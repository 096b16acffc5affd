// Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud), which no registry here serves:
// a modal dialog with a spinning progress bar, with just the members that the app calls.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

class KProgressHUD private constructor(context: Context) {
    enum class Style { SPIN_INDETERMINATE }

    private val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(ProgressBar(context).apply { isIndeterminate = true })
    }

    fun setStyle(style: Style): KProgressHUD = this

    fun setCancellable(cancellable: Boolean): KProgressHUD = apply { dialog.setCancelable(cancellable) }

    fun setAnimationSpeed(scale: Int): KProgressHUD = this

    fun setDimAmount(dimAmount: Float): KProgressHUD = apply { dialog.window?.setDimAmount(dimAmount) }

    fun show(): KProgressHUD = apply { dialog.show() }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    companion object {
        fun create(context: Context?): KProgressHUD = KProgressHUD(context!!)
    }
}
