/*
 * Builds the PIN lock screen: an on-screen numeric keyboard feeds digits into an SVPinEdit, and
 * the fragment registers itself as the keyboard callback, the text watcher and the PIN field's
 * callback. When the entered text reaches six characters, verifyPin sends it to the
 * activity-scoped AuthViewModel's verifyPassword and observes the result. A true result or a
 * successful biometric prompt marks the application unlocked and calls
 * LockActivity.openConfigOrExit; a wrong PIN clears the field and shows an error. The biometric
 * key appears only when it is enabled in settings and biometrics are available.
 */
package com.valbevan.securevault.ui.lockscreen.unlock

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valbevan.securevault.R
import com.valbevan.securevault.SVApplication
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.ui.changepassword.ChangePasswordActivity
import com.valbevan.securevault.ui.lockscreen.LockActivity
import com.valbevan.securevault.ui.view.NumericKeyboardListener
import com.valbevan.securevault.ui.view.PinEditListener
import com.valbevan.securevault.ui.view.SVNumericKeyboard
import com.valbevan.securevault.ui.view.SVPinEdit
import com.valbevan.securevault.ui.view.template.TextChangeCallback
import com.valbevan.securevault.util.BiometricHelper
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.util.ToastHelper
import com.valbevan.securevault.viewmodel.AuthViewModel

class PinUnlockFragment : Fragment(), TextChangeCallback, NumericKeyboardListener, PinEditListener {

    private lateinit var viewModel: AuthViewModel
    /**
     * Assigned in onCreateView; the keyboard and text callbacks read it, so they depend on the
     * view having been created first.
     */
    private lateinit var pinEdit: SVPinEdit

    companion object {
        fun newInstance() = PinUnlockFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.f_lock_pin, container, false)

        pinEdit = view.findViewById(R.id.svpPin)
        val svNumericKeyboard = view.findViewById<SVNumericKeyboard>(R.id.svNumericKeyboard)

        pinEdit.setTitle(getString(R.string.enter_master_pin))
        svNumericKeyboard.callback = this
        pinEdit.svTextWatcher = this
        // Called with false; digits reach the field through onDigitPressed instead.
        pinEdit.setEnabledEditText(false)
        // Visibility uses isBiometricUsable, while a tap on the link is checked against
        // isBiometricAvailable in onForgotPasswordClicked.
        if (BiometricHelper.isBiometricUsable(requireActivity())) {
            pinEdit.setForgotPasswordVisible(true)
        }
        pinEdit.callback = this

        // Requires both the user's setting and the device check.
        val enableBiometric = SettingsPreferences.isBiometricEnabled(activity)
                && BiometricHelper.isBiometricAvailable(requireActivity())
        svNumericKeyboard.setBiometricVisible(enableBiometric)
        return view
    }

    override fun onResume() {
        super.onResume()
        KeyboardHelper.hideKeyboard(requireActivity(), view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.viewModel = activity?.let { ViewModelProvider(it).get(AuthViewModel::class.java) }
                ?: throw Exception("Invalid Activity")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDigitPressed(digit: String?) {
        // Each key press appends one digit without a length cap; the six-digit check is made in
        // onTextEntered.
        pinEdit.text = pinEdit.text + digit
    }

    /**
     * Verification starts only at exactly six characters: five does nothing and six calls
     * verifyPin.
     */
    override fun onTextEntered(text: String, title: String, view: View) {
        // A full PIN has six digits
        if (text.length == 6) {
            verifyPin()
        }
    }

    override fun onBiometricPressed() {
        BiometricHelper.showPromptForFragment(this, biometricCallback)
    }

    override fun onBackspacePressed() {
        // The guard makes backspace on an empty field do nothing; otherwise one character is
        // removed, so "1234" becomes "123".
        if (pinEdit.text.isNotEmpty())
            pinEdit.text = pinEdit.text.dropLast(1)
    }

    /**
     * Same rule as the password screen: recovery opens ChangePasswordActivity with "recover" set
     * to true only if biometrics are available, otherwise a toast is shown.
     */
    override fun onForgotPasswordClicked() {
        if (BiometricHelper.isBiometricAvailable(requireActivity())) {
            val intent = Intent(activity, ChangePasswordActivity::class.java)
            intent.putExtra("recover", true)
            startActivity(intent)
        } else {
            ToastHelper.showToast(requireActivity(), "Enroll biometric from phone settings to reset password")
        }
    }

    /**
     * Only success is overridden; errors and failed matches keep AuthenticationCallback's default
     * empty behaviour.
     */
    private val biometricCallback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            Log.d("BIOMETRIC", "SUCCESS")
            // Called on BiometricHelper's executor; the unlock runs on the main thread.
            Handler(Looper.getMainLooper()).post {
                (activity!!.application as SVApplication).markUnlocked()
                (activity as LockActivity).openConfigOrExit()
            }
        }
    }

    private fun verifyPin() {
        // The PIN goes through the same verifyPassword call as the text password, and the result
        // is observed with this fragment as lifecycle owner.
        viewModel.verifyPassword(pinEdit.text).observe(this, object : Observer<Boolean?> {
            override fun onChanged(validatedPin: Boolean?) {
                if (validatedPin == true) {
                    (activity!!.application as SVApplication).markUnlocked()
                    (activity as LockActivity).openConfigOrExit()
                } else {
                    // Clearing brings the length back to zero, so the next six digits entered
                    // start a new verification.
                    pinEdit.text = ""
                    pinEdit.setError(getString(R.string.wrong_pin))
                }
            }
        })
    }
}
