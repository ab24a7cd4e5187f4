/*
 * Shows a long toast with a custom layout along the bottom of the screen, with its icon chosen by
 * the result type. A single stored toast is cancelled before each new one is built, so rapid calls
 * replace earlier messages instead of queueing them.
 */
package com.valbevan.securevault.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.valbevan.securevault.R

/**
 * Helper class like toast but with custom layout
 *
 */
object ToastHelper {

    /**
     * Most recent toast shown, kept so that the next call can cancel it.
     */
    private var currentToast: Toast? = null

    /**
     * @param resultType 1 positive, 0 neutral, -1 negative
     */
    fun showToast(context: Context, message: String, resultType: Int = 1) {

        currentToast?.cancel()

        currentToast = Toast(context.applicationContext)

        // Inflate the custom layout
        val inflater = LayoutInflater.from(context)
        val layout =
            inflater.inflate(R.layout.custom_toast, null) as ViewGroup

        // Set the text and drawable in the custom layout
        val text = layout.findViewById<TextView>(R.id.text)
        val imageClose = layout.findViewById<ImageView>(R.id.imageClose)
        text.text = message

        // Any resultType other than 1, 0 or -1 matches no branch, so the text keeps the layout's
        // own color and gets no icon.
        when(resultType) {
            1 -> {
                text.setTextColor(ContextCompat.getColor(context, R.color.textNotification))
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ack_positive, 0, 0, 0)
            }
            0 -> {
                text.setTextColor(ContextCompat.getColor(context, R.color.textNotification))
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ack_neutral, 0, 0, 0)
            }
            -1 -> {
                text.setTextColor(ContextCompat.getColor(context, R.color.textNotification))
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ack_negative, 0, 0, 0)
            }
        }

        currentToast!!.apply {
            // The vertical offset converts 60 dp to pixels, rounding to nearest: at density 2.0,
            // 60 * 2.0 + 0.5 = 120.5 becomes 120 px.
            this.setGravity(Gravity.FILL_HORIZONTAL or Gravity.BOTTOM, 0, (60 * context.resources.displayMetrics.density + 0.5f).toInt())
            this.duration = Toast.LENGTH_LONG
            this.view = layout
            show()
        }
    }
}
