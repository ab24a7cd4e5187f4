/*
 * Offers a route to a new PIN without entering the current one: an empty-state layout whose reset
 * button opens a biometric prompt. When the prompt succeeds, this screen is replaced in
 * frameChangePassword by NewPinFragment, which gets an empty string as the current PIN. Any prompt
 * error, including dismissal, finishes the hosting activity. onCreate throws when no hosting
 * activity is attached.
 */
package com.valbevan.securevault.ui.changepassword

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
import androidx.lifecycle.ViewModelProviders
import com.valbevan.securevault.R
import com.valbevan.securevault.util.BiometricHelper
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.viewmodel.AuthViewModel

class RecoveryScreenFactory : Fragment() {

    /**
     * Inner-class instance, so its callbacks can reach this fragment's activity.
     */
    private val biometricCallback = ResetBiometricCallback()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reuses the generic no-content layout and fills its image, title, text and button with
        // reset content.
        val v = inflater.inflate(R.layout.layout_no_content, container, false)

        val image = v.findViewById<ImageView>(R.id.ivNoContent)
        val title = v.findViewById<TextView>(R.id.tvNoContentTitle)
        val text = v.findViewById<TextView>(R.id.tvNoContent)
        val buttonReset = v.findViewById<Button>(R.id.buttonNoContent)
        image.setImageResource(R.drawable.ic_splash)
        title.text = getString(R.string.no_content_reset_title)
        text.text = getString(R.string.no_content_reset)
        buttonReset.text = getString(R.string.no_content_reset_button)
        buttonReset.setOnClickListener {
            // The prompt opens only when this button is clicked, not when the screen is created.
            BiometricHelper.showPromptForFragment(this, biometricCallback, "Cancel")
        }
        return v
    }

    override fun onResume() {
        super.onResume()
        KeyboardHelper.hideKeyboard(activity!!, requireView())
    }

    private inner class ResetBiometricCallback : BiometricPrompt.AuthenticationCallback() {
        /**
         * Every error, including cancelling the prompt, closes the whole hosting activity, not
         * only this screen.
         */
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            Log.d("BIOMETRIC", "$errString $errorCode")
            activity!!.finish()
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            Log.d("BIOMETRIC", "SUCCESS")
            val handler = Handler(Looper.getMainLooper())
            // Posted to the main looper so the transaction runs on the main thread; NewPinFragment
            // is given an empty string as the current PIN.
            handler.post {
                FragmentNavigator.replaceFragment(
                    activity!!,
                    NewPinFragment.newInstance(""),
                    R.id.frameChangePassword
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only checks that the hosting activity provides the view model
        activity?.run {
            ViewModelProviders.of(this).get(AuthViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    companion object {

        fun newInstance(): RecoveryScreenFactory {
            // Unlike CurrentPinScreenFactory.newInstance, this sets no arguments Bundle.
            return RecoveryScreenFactory()
        }
    }
}
