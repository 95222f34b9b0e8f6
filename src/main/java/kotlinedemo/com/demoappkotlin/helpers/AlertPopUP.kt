package kotlinedemo.com.demoappkotlin.helpers

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.HelperMethod

/**
 * The app's alert: a title, a message and one or two buttons (ids positiveOption and
 * negativeOption). Only one alert is kept at a time; showing another closes the previous one.
 */
object AlertPopUP {
    private var dialog: Dialog? = null

    /**
     * A click on a button goes to dialogResponse, which must dismiss the alert itself; with no
     * dialogResponse the click just closes it. negativebtnName null hides the second button.
     * outSideTouchToClose also decides whether back closes the alert.
     */
    fun showAlertCustom(
        context: Context,
        title: String,
        description: String,
        animationType: AnimationHelper.AnimationType,
        positvebtnName: String,
        negativebtnName: String?,
        outSideTouchToClose: Boolean,
        dialogResponse: View.OnClickListener?
    ) {
        dismissDialog()
        val alert = Dialog(context, AnimationHelper.animateDialog(animationType))
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alert.setContentView(R.layout.custom_alert_popup)
        alert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert.window?.setLayout(
            (0.85 * HelperMethod.getDeviceWidth(context)).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        alert.setCancelable(outSideTouchToClose)
        alert.setCanceledOnTouchOutside(outSideTouchToClose)

        alert.findViewById<TextView>(R.id.txtTitleAlert)!!.text = title
        alert.findViewById<TextView>(R.id.txtMessageAlert)!!.text = description

        val onClick = View.OnClickListener { view ->
            if (dialogResponse != null) {
                dialogResponse.onClick(view)
            } else {
                alert.dismiss()
            }
        }
        val positive = alert.findViewById<TextView>(R.id.positiveOption)!!
        positive.text = positvebtnName
        positive.setOnClickListener(onClick)
        val negative = alert.findViewById<TextView>(R.id.negativeOption)!!
        if (negativebtnName == null) {
            negative.visibility = View.GONE
        } else {
            negative.text = negativebtnName
            negative.visibility = View.VISIBLE
            negative.setOnClickListener(onClick)
        }

        alert.setOnDismissListener {
            if (dialog === alert) dialog = null
        }
        dialog = alert
        alert.show()
    }

    /** Closes the current alert, if one is showing. */
    fun dismissDialog() {
        val current = dialog ?: return
        dialog = null
        if (current.isShowing) {
            try {
                current.dismiss()
            } catch (e: IllegalArgumentException) {
                // Its window is already gone with its activity.
            }
        }
    }
}
