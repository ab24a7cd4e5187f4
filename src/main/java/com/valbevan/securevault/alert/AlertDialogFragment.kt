/*
 * Shows a full-screen confirmation dialog with a transparent background, whose message, button
 * labels and colours come from an integer alert type in the fragment arguments. newInstance stores
 * the type. onCreateDialog inflates the layout, keeps the message view and both buttons in fields,
 * wires the buttons to the listener, and then lets setAlertType fill the content through
 * setAlertContent. onStart stretches the window to match its parent once the dialog is started.
 * Either button calls the matching listener method, if one is set, and then dismisses the dialog.
 */
package com.valbevan.securevault.alert

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.valbevan.securevault.R

class AlertDialogFragment : DialogFragment() {

    /**
     * Set by the host; while it is null, both buttons only dismiss the dialog.
     */
    var listener: AlertListener? = null

    /**
     * These are assigned in onCreateDialog before setAlertType runs, so setAlertContent can rely
     * on them; the message view is dereferenced with !! there.
     */
    private var messageView: TextView? = null
    private var negativeButton: Button? = null
    private var positiveButton: Button? = null

    companion object FACTORY {
        /**
         * The type goes under the "alertType" key, which onCreateDialog reads back with 3 as the
         * fallback.
         */
        fun newInstance(alertType: Int): AlertDialogFragment {
            val args = Bundle()
            args.putInt("alertType", alertType)
            val fragment = AlertDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Every non-null compound drawable (start, top, end, bottom) is tinted with SRC_IN, which
     * keeps each drawable's shape and replaces its colour; color is a resource id resolved through
     * the view's context.
     */
    private fun tintDrawables(textView: TextView, color: Int) {
        for (d in textView.compoundDrawables) {
            d?.colorFilter =
                    PorterDuffColorFilter(
                            ContextCompat.getColor(textView.context, color),
                            PorterDuff.Mode.SRC_IN
                    )
        }
    }

    private fun setAlertContent(
            message: String,
            positiveBtnMsg: String,
            negativeBtnMsg: String,
            themeColor: Int
    ) {
        messageView?.text = message
        positiveButton?.text = positiveBtnMsg
        negativeButton?.text = negativeBtnMsg
        negativeButton?.setTextColor(ContextCompat.getColor(requireContext(), themeColor))
        // Only colorPrimary gets bg_button_main; any other colour, such as bgCancel for type 3,
        // falls to bg_alert_button.
        if (themeColor == R.color.colorPrimary) {
            positiveButton?.setBackgroundResource(R.drawable.bg_button_main)
        } else {
            positiveButton?.setBackgroundResource(R.drawable.bg_alert_button)
        }
        tintDrawables(messageView!!, themeColor)
    }

    private fun setAlertType(alertType: Int) {
        // Only types 1 to 6 are handled; any other value matches no branch and leaves the layout's
        // own texts and colours unchanged.
        when (alertType) {
            1 -> {
                setAlertContent(
                        "To capture photos and save, allow Secure Vault access to your Camera and Storage",
                        "Continue", "Not now", R.color.colorPrimary
                )
            }
            2 -> {
                setAlertContent(
                        "To get photos and save, allow Secure Vault access to your Storage",
                        "Continue", "Not now", R.color.colorPrimary
                )
            }
            3 -> {
                setAlertContent(
                        "Are you sure you want to delete it?", "Delete",
                        "Cancel", R.color.bgCancel
                )
            }
            // Types 4 and 5 label the positive button "Settings"; what the click then does is left
            // to the listener.
            4 -> {
                setAlertContent(
                        "To capture photos and save, allow Secure Vault access to your Camera and Storage." +
                                " Tap Settings > Permissions, turn Camera and Storage on", "Settings",
                        "Not now", R.color.colorPrimary
                )
            }
            5 -> {
                setAlertContent(
                        "To get photos and save, allow Secure Vault access to your Storage." +
                                " Tap Settings > Permissions, turn Storage on", "Settings",
                        "Not now", R.color.colorPrimary
                )
            }
            6 -> {
                setAlertContent(
                        "Do you want to save the changes?", "Save",
                        "Discard", R.color.colorPrimary
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()

        //Make the dialog take under window space . i.e. fill the screen
        dialog?.also {
            val width: Int = WindowManager.LayoutParams.MATCH_PARENT
            val height: Int = WindowManager.LayoutParams.MATCH_PARENT
            it.window!!.setLayout(width, height)
            it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(requireContext())
        // A window feature must be requested before setContentView, otherwise Android throws.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val inflater = requireActivity().layoutInflater
        // Inflating with a null parent drops the layout root's own size params, so the window size
        // is set in onStart.
        val dialogView = inflater.inflate(R.layout.df_alert, null)
        dialog.setContentView(dialogView)
        messageView = dialogView.findViewById(R.id.tvMessage)
        negativeButton = dialogView.findViewById(R.id.buttonCancel)
        // The positive action is always bound to buttonDelete, whatever label setAlertType gives
        // it.
        positiveButton = dialogView.findViewById(R.id.buttonDelete)

        // The listener runs before dismiss, so it is called while the dialog is still showing.
        negativeButton!!.setOnClickListener {
            listener?.onNegativeClick()
            dismiss()
        }
        positiveButton!!.setOnClickListener {
            listener?.onPositiveClick()
            dismiss()
        }

        // If the argument is missing, the fallback 3 shows the delete confirmation.
        setAlertType(requireArguments().getInt("alertType", 3))

        dialog.window!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

}
