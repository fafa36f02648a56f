/*
 * Shows one non-cancellable loading dialog with a message, which can be switched into an error
 * state with an OK button. showLoadingDialog must be called before any other method, since each
 * reads the lateinit dialog and throws UninitializedPropertyAccessException otherwise.
 */
package com.dorvotia.common.views

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dorvotia.common.R
import com.dorvotia.flavor.view.LoadingCrossFadeView

class LoadingDialogView {

    lateinit var dialog: Dialog

    fun showLoadingDialog(context: Context?, message: String) {
        dialog = Dialog(context,R.style.Theme_GeneralCustomDialog)
        dialog.setContentView(R.layout.dialog_loading)
        // Back presses and outside taps are ignored, so only dismissDialog or the error's OK
        // button closes it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<TextView>(R.id.tv_message).text = message
        dialog.show()
    }

    fun changeMessage(message: String) {
        dialog.findViewById<TextView>(R.id.tv_message).text = message
    }
    /**
     * Hides the loading animation and shows an error icon, an OK button and the message in the
     * primary color; the dialog stays up until OK is tapped.
     */
    fun setError(resources:Resources,errorMessage: String) {
        val loadingCrossFadeView = dialog.findViewById<LoadingCrossFadeView>(R.id.loading_view)
        val tv_message = dialog.findViewById<TextView>(R.id.tv_message)
        val iv_error = dialog.findViewById<ImageView>(R.id.iv_error)
        val tv_ok = dialog.findViewById<TextView>(R.id.tv_ok)
        loadingCrossFadeView.visibility = View.GONE
        iv_error.visibility = View.VISIBLE
        tv_ok.visibility = View.VISIBLE
        tv_message.setTextColor(ResourcesCompat.getColor(resources,R.color.app_primary,null))
        tv_message.text = errorMessage
        tv_ok.setOnClickListener {
            dialog.dismiss()
        }
    }
    fun dismissDialog() {
        dialog.dismiss()
    }
}
