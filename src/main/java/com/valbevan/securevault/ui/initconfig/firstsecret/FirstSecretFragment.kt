/*
 * Shows the last configuration step, which asks about adding a first secret. Instead of navigating
 * further, it ends ConfigActivity with a result code. The main button finishes with RESULT_OK and
 * the activity's skip button finishes with RESULT_CANCELED. LockActivity.onActivityResult then
 * reads that code.
 */
package com.valbevan.securevault.ui.initconfig.firstsecret

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valbevan.securevault.R

class FirstSecretFragment : Fragment() {

    companion object {
        fun create(): FirstSecretFragment {
            return FirstSecretFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_no_content, container, false)
        // The skip button lives in the activity layout, so setting its listener here replaces the
        // one EnableBiometricFragment attached when that step came first.
        val skipButton = activity!!.findViewById<Button>(R.id.buttonSkip)


        val ivIcon = view.findViewById<ImageView>(R.id.ivNoContent)
        val titleView = view.findViewById<TextView>(R.id.tvNoContentTitle)
        val tvMessage = view.findViewById<TextView>(R.id.tvNoContent)
        val button = view.findViewById<Button>(R.id.buttonNoContent)
        ivIcon.setImageResource(R.drawable.ic_first_secret)
        titleView.text = getString(R.string.no_content_first_secret_title)
        tvMessage.text = getString(R.string.no_content_first_secret)
        button.text = getString(R.string.no_content_first_secret_button)
        button.setOnClickListener {
            // RESULT_OK makes LockActivity.onActivityResult raise the need-first-secret flag. Any
            // other result only completes configuration.
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        }

        skipButton.setOnClickListener {
            activity!!.setResult(Activity.RESULT_CANCELED)
            activity!!.finish()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
