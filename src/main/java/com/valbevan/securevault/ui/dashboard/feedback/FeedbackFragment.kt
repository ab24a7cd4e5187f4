/*
 * Shows a feedback screen whose one button sends the user to this app's store listing. It also
 * writes the screen's name into a title TextView owned by the host activity whenever the fragment
 * is shown again. The click builds a market URI from the package name. If no activity can handle
 * that URI, it opens the same listing as a web page instead.
 */
package com.valbevan.securevault.ui.dashboard.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valbevan.securevault.R

class FeedbackFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.f_feedback, container, false)
        view.findViewById<Button>(R.id.buttonRateApp).setOnClickListener {
            val uri = Uri.parse("market://details?id=" + requireContext().packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // API 21 and up also add FLAG_ACTIVITY_NEW_DOCUMENT, so the store opens as its own
            // document task. Older versions get only the no-history and multiple-task flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            } else {
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            }
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // No store app installed: open the store page in a browser
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().packageName)))
            }
        }
        return view
    }

    companion object {
        fun newInstance() = FeedbackFragment()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showTitle()
        }
    }

    fun showTitle() {
        activity?.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.feedback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
