/*
 * Collects a new 6-digit PIN from the on-screen numeric keyboard into an SVPinEdit whose own
 * editing is turned off. Key presses from SVNumericKeyboard arrive through onDigitPressed and
 * onBackspacePressed, which change the PIN text, and the PIN edit reports each change back through
 * onTextEntered. At 6 characters the value is compared with the "pin" argument set by newInstance.
 * A different value moves on to ConfirmPinFragment on the back stack, an equal one shows an error,
 * and the field is cleared in both cases.
 */
package com.valbevan.securevault.ui.changepassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valbevan.securevault.R
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.ui.view.NumericKeyboardListener
import com.valbevan.securevault.ui.view.SVNumericKeyboard
import com.valbevan.securevault.ui.view.SVPinEdit
import com.valbevan.securevault.ui.view.template.TextChangeCallback
import com.valbevan.securevault.viewmodel.AuthViewModel

class NewPinFragment : Fragment(), TextChangeCallback, NumericKeyboardListener {
    private lateinit var pinEdit: SVPinEdit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.f_lock_pin, container, false)
        pinEdit = view.findViewById(R.id.svpPin)
        val keyboard: SVNumericKeyboard = view.findViewById(R.id.svNumericKeyboard)
        pinEdit.setTitle(getString(R.string.newMasterPassword))
        keyboard.callback = this
        pinEdit.svTextWatcher = this
        // Disabled here, so the numeric keyboard callbacks are the way digits reach the PIN.
        pinEdit.setEnabledEditText(false)
        // The biometric key is hidden on this keyboard; the new PIN is always typed.
        keyboard.setBiometricVisible(false)
        return view
    }

    override fun onResume() {
        super.onResume()
        KeyboardHelper.hideKeyboard(requireActivity(), view)
    }

    override fun onDigitPressed(number: String?) {
        pinEdit.text += number
    }

    override fun onTextEntered(text: String, title: String, view: View) {
        // Shorter values wait for more digits; for example, "12345" does nothing and "123456" is
        // checked.
        if (text.length == 6) {
            val oldPin = arguments?.getString("pin")
            // The new PIN must differ from the old one
            if (oldPin != pinEdit.text) {
                FragmentNavigator.replaceFragmentWithBackStack(
                    requireActivity(),
                    ConfirmPinFragment.newInstance(pinEdit.text),
                    R.id.frameChangePassword
                )
            } else {
                pinEdit.setError(getString(R.string.same_pin_error))
            }
            // Clearing after both outcomes makes the user start a fresh 6-digit entry.
            pinEdit.text = ""
        }
    }

    override fun onBackspacePressed() {
        // lastIndex is -1 for an empty PIN, so backspace on an empty field changes nothing.
        if (pinEdit.text.lastIndex >= 0) {
            pinEdit.text = pinEdit.text.dropLast(1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activity?.let {
            ViewModelProvider(it).get(AuthViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(oldPin: String): NewPinFragment {
            return NewPinFragment().apply {
                arguments = Bundle().apply {
                    // Stored under "pin", the key that onTextEntered reads back with getString.
                    this.putSerializable("pin", oldPin)
                }
            }
        }
    }
}
