/*
 * Shows a full-screen, transparent dialog that hosts one child fragment in contentBottomFrame and
 * closes when the area around the content is tapped. showContent places the fragment at once if
 * the dialog is already added. Otherwise it holds the fragment in pendingFragment until
 * onCreateView has built the frame. Any close path, whether dismiss(), a tap outside the content
 * or a cancel, reports to the DismissListener before the dialog goes away.
 */
package com.valbevan.securevault.ui.alert

import android.animation.LayoutTransition
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.valbevan.securevault.R
import com.valbevan.securevault.util.FragmentNavigator

class BottomAlertDialogFragment : DialogFragment() {

    private var dismissListener: DismissListener? = null
    private var pendingFragment: Fragment? = null

    companion object Factory {

        /**
         * The arguments bundle is empty; the content is supplied later through showContent.
         */
        fun newInstance(): BottomAlertDialogFragment {
            val args = Bundle()
            val fragment = BottomAlertDialogFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.df_bottom_alert, null)
        val layoutContainer = view.findViewById<ConstraintLayout>(R.id.layoutContainer)
        val clOutside = view.findViewById<ConstraintLayout>(R.id.clOutside)
        // layoutTransition is null unless the layout enables layout animations, hence the safe
        // call; CHANGING lets size changes of the container animate when the child content
        // changes.
        layoutContainer.layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
        clOutside.setOnClickListener { dismiss() }
        // A fragment passed to showContent before the dialog was added is placed here, since
        // contentBottomFrame exists only from this point.
        pendingFragment?.let { fragment ->
            FragmentNavigator.replaceChildFragment(
                this, fragment,
                R.id.contentBottomFrame
            )
        }
        return view
    }


    /**
     * The window exists by onStart. Sizing it to MATCH_PARENT with a transparent background lets
     * clOutside cover the whole screen, so taps around the content reach its click listener.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * The listener runs before super.dismiss(), while the dialog is still showing.
     */
    override fun dismiss() {
        dismissListener?.onDismiss()
        super.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        // The back key and cancel() close the dialog without dismiss(), so the listener hears here.
        dismissListener?.onDismiss()
        super.onCancel(dialog)
    }

    fun setDismissListener(listener: DismissListener?) {
        this.dismissListener = listener
    }

    fun showContent(fragment: Fragment) {
        // Before the fragment is added, no child fragment transaction can be attached to it, so
        // the content is kept for onCreateView.
        if (isAdded) {
            FragmentNavigator.replaceChildFragment(
                this, fragment,
                R.id.contentBottomFrame
            )
        } else {
            // Shown once the view is created
            pendingFragment = fragment
        }
    }


}
