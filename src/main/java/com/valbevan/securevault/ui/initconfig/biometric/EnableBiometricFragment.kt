/*
 * Shows an optional configuration step that offers to turn on biometric unlock, reusing the
 * no-content layout with biometric icon and texts. The main button opens a biometric prompt. On
 * success, its callback stores the biometric setting and moves on to FirstSecretFragment. The
 * activity's skip button also moves on to FirstSecretFragment but leaves the setting unchanged.
 */
package com.valbevan.securevault.ui.initconfig.biometric

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.ui.initconfig.firstsecret.FirstSecretFragment
import com.valbevan.securevault.util.BiometricHelper
import com.valbevan.securevault.util.FragmentNavigator

class EnableBiometricFragment : Fragment() {

    companion object {
        fun create(): EnableBiometricFragment {
            return EnableBiometricFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_no_content, container, false)
        // The skip button belongs to the host activity's layout, not this fragment's view, so its
        // listener is attached again each time the view is created.
        val skipButton = activity!!.findViewById<Button>(R.id.buttonSkip)


        val ivIcon = view.findViewById<ImageView>(R.id.ivNoContent)
        val titleView = view.findViewById<TextView>(R.id.tvNoContentTitle)
        val tvMessage = view.findViewById<TextView>(R.id.tvNoContent)
        val button = view.findViewById<Button>(R.id.buttonNoContent)
        ivIcon.setImageResource(R.drawable.ic_enable_biometric)
        titleView.text = getString(R.string.no_content_enable_biometric_title)
        tvMessage.text = getString(R.string.no_content_enable_biometric)
        button.text = getString(R.string.no_content_enable_biometric_button)
        button.setOnClickListener {
            // authCallback overrides only success, so a cancelled or failed prompt leaves the user
            // on this screen.
            BiometricHelper.showPromptForFragment(this, authCallback, "Cancel")
        }

        skipButton.setOnClickListener {
            FragmentNavigator.replaceFragmentWithBackStack(
                activity!!,
                FirstSecretFragment.create(),
                R.id.contentFrame
            )
        }
        return view
    }

    /**
     * Initialised at construction, before onCreateView can run, so the button listener never sees
     * it unset.
     */
    private val authCallback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            Log.d("BIOMETRIC", "SUCCESS")
            // Posted so the preference write and fragment transaction run on the main looper,
            // whatever thread delivers the callback.
            Handler(Looper.getMainLooper()).post {
                SettingsPreferences.setBiometricEnabled(activity, true)
                FragmentNavigator.replaceFragmentWithBackStack(
                    activity!!,
                    FirstSecretFragment.create(),
                    R.id.contentFrame
                )

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
