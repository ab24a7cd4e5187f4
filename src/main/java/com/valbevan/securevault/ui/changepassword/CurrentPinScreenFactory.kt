/*
 * Asks for the current master PIN before it is changed, either through a numeric keypad or, where
 * the device supports it, a biometric prompt. Keypad presses edit the text of an SVPinEdit whose
 * direct input is turned off, and each text change comes back through onTextEntered. When the text
 * reaches six characters it is checked with AuthViewModel.verifyPassword. A match, or a successful
 * biometric prompt, replaces this screen in frameChangePassword with NewPinFragment, which is
 * given the entered text. onCreate takes the view model from the hosting activity before
 * onCreateView wires the views, so onTextEntered can use it.
 */
package com.valbevan.securevault.ui.changepassword

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.valbevan.securevault.R
import com.valbevan.securevault.util.BiometricHelper
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.ui.view.NumericKeyboardListener
import com.valbevan.securevault.ui.view.SVNumericKeyboard
import com.valbevan.securevault.ui.view.SVPinEdit
import com.valbevan.securevault.ui.view.template.TextChangeCallback
import com.valbevan.securevault.viewmodel.AuthViewModel

class CurrentPinScreenFactory : Fragment(), TextChangeCallback, NumericKeyboardListener {

    private lateinit var pinEdit: SVPinEdit
    /**
     * Inner-class instance, so its callbacks can reach this fragment's pinEdit and activity; the
     * same instance serves every prompt this screen opens.
     */
    private val biometricCallback = PinBiometricCallback()
    private lateinit var viewModel: AuthViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.f_lock_pin, container, false)
        pinEdit = v.findViewById(R.id.svpPin)
        val numericKeyboard = v.findViewById<SVNumericKeyboard>(R.id.svNumericKeyboard)
        pinEdit.setTitle(getString(R.string.currentMasterPin))
        numericKeyboard.callback = this
        pinEdit.svTextWatcher = this
        // Typing into the field directly is disabled, so digits arrive only through the keypad
        // callbacks below.
        pinEdit.setEnabledEditText(false)
        // The biometric key is shown only when biometrics are available, and in that case the
        // prompt also opens at once, without waiting for a key press.
        if (BiometricHelper.isBiometricAvailable(activity!!)) {
            numericKeyboard.setBiometricVisible(true)
            BiometricHelper.showPromptForFragment(this, biometricCallback)
        } else numericKeyboard.setBiometricVisible(false)
        return v
    }

    override fun onResume() {
        super.onResume()
        // Hides any soft keyboard each time the screen resumes, since input comes from the custom
        // keypad.
        KeyboardHelper.hideKeyboard(activity!!, requireView())
    }

    override fun onDigitPressed(number: String?) {
        pinEdit.text += number
    }

    override fun onBackspacePressed() {
        // lastIndex is -1 on empty text, so backspace on an empty field does nothing.
        if (pinEdit.text.lastIndex >= 0) {
            pinEdit.text = pinEdit.text.dropLast(1)
        }
    }

    override fun onBiometricPressed() {
        BiometricHelper.showPromptForFragment(this, biometricCallback)
    }

    override fun onTextEntered(text: String, title: String, view: View) {
        // A complete six-digit PIN is checked against the current master PIN
        if (text.length == 6) {
            // Observed with this fragment as lifecycle owner, so results stop arriving once it is
            // destroyed. A false result, for example after 123456 is rejected, clears the field
            // and shows the wrong-PIN error.
            viewModel.verifyPassword(pinEdit.text).observe(this, {
                if (it) {
                    FragmentNavigator.replaceFragment(
                        activity!!,
                        NewPinFragment.newInstance(pinEdit.text),
                        R.id.frameChangePassword
                    )
                } else {
                    pinEdit.text = ""
                    pinEdit.setError(getString(R.string.wrong_pin))
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the view model scoped to the hosting activity, and throws when there is no activity
        // rather than leaving viewModel unset.
        viewModel = activity?.run {
            ViewModelProviders.of(this).get(AuthViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    /**
     * Only success is overridden; errors and failed attempts go to the base class.
     */
    private inner class PinBiometricCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            Log.d("BIOMETRIC", "SUCCESS")
            // Posted to the main looper, so the fragment transaction runs on the main thread.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                // NewPinFragment receives whatever the field holds at this moment, which may be
                // empty or fewer than six digits.
                FragmentNavigator.replaceFragment(
                    activity!!,
                    NewPinFragment.newInstance(pinEdit.text),
                    R.id.frameChangePassword
                )
            }
        }
    }

    companion object {

        /**
         * The arguments Bundle is empty, and this class reads nothing from it.
         */
        fun newInstance(): CurrentPinScreenFactory {
            val args = Bundle()
            val fragment = CurrentPinScreenFactory()
            fragment.arguments = args
            return fragment
        }
    }
}
