/*
 * Runs the second step of PIN setup, where the user types again, on the on-screen numeric
 * keyboard, the PIN that arrives in the "pin" argument. Each keypress rebuilds the SVPinEdit text,
 * and its watcher checks the entry once it reaches six characters. A match saves an Authentication
 * through the activity-scoped AuthViewModel, marks the account as created and hands control to
 * LockActivity. A mismatch clears the field and shows an error. The view model is fetched in
 * onActivityCreated, so it must be set before the first complete entry reaches the watcher.
 */
package com.valbevan.securevault.ui.lockscreen.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.data.local.entity.Authentication
import com.valbevan.securevault.ui.lockscreen.LockActivity
import com.valbevan.securevault.ui.view.NumericKeyboardListener
import com.valbevan.securevault.ui.view.SVNumericKeyboard
import com.valbevan.securevault.ui.view.SVPinEdit
import com.valbevan.securevault.ui.view.template.TextChangeCallback
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.viewmodel.AuthViewModel
import java.util.Date

class ConfirmPinFragment : Fragment(), NumericKeyboardListener {

    private lateinit var viewModel: AuthViewModel
    private lateinit var svpPin: SVPinEdit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.f_lock_pin, container, false)
        svpPin = view.findViewById(R.id.svpPin)
        val svNumericKeyboard = view.findViewById<SVNumericKeyboard>(R.id.svNumericKeyboard)

        svpPin.setTitle(getString(R.string.confirm_pin))
        svNumericKeyboard.callback = this
        // Input comes only through the numeric keyboard callbacks below, not through the system
        // keyboard.
        svpPin.setEnabledEditText(false)
        svNumericKeyboard.setBiometricVisible(false)

        // This is the PIN chosen in CreatePinFragment; the !! means this fragment must be built
        // through newInstance.
        val pin = requireArguments().getString("pin")!!

        svpPin.svTextWatcher = object : TextChangeCallback {
            override fun onTextEntered(text: String, title: String, view: View) {
                svpPin.setError(null)
                // A complete PIN has six digits
                if (text.length == 6) {
                    if (svpPin.text == pin) {
                        // Builds the stored record from the confirmed PIN and the current time.
                        viewModel.saveAuthentication(
                            Authentication(
                                0,
                                svpPin.text,
                                0,
                                true,
                                Date()
                            )
                        )
                        // The record is saved and the account flag set before control passes to
                        // LockActivity.
                        SettingsPreferences.setAccountCreated(activity)
                        (activity as LockActivity).openConfigOrExit(true)
                    } else {
                        // The field is emptied for a fresh attempt. The error then stays visible
                        // until the next change, because the watcher clears it at the start of
                        // each call.
                        svpPin.text = ""
                        svpPin.setError(getString(R.string.confirm_pin_error))
                    }
                }
            }
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the fragment leaves the foreground.
        KeyboardHelper.hideKeyboard(activity!!, view)
    }

    override fun onDigitPressed(number: String?) {
        svpPin.text = svpPin.text + number
    }

    override fun onBackspacePressed() {
        // A lastIndex of -1 means the PIN is empty, so there is nothing to remove.
        if (svpPin.text.lastIndex >= 0) {
            svpPin.text = svpPin.text.dropLast(1)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the activity lets the lock-screen fragments share one AuthViewModel. This
        // throws if the fragment has no activity.
        viewModel =
            ViewModelProviders.of(activity ?: throw Exception("Invalid Activity")).get(
                AuthViewModel::class.java
            )
                ?: throw Exception("Invalid Activity")
    }

    companion object Factory {
        /**
         * The PIN travels in the arguments bundle so it is still there if the fragment is
         * recreated.
         */
        fun newInstance(pin: String): ConfirmPinFragment {
            val fragment = ConfirmPinFragment()
            val bundle = Bundle()
            bundle.putString("pin", pin)
            fragment.arguments = bundle
            return fragment
        }
    }
}
