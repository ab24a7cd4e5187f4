/*
 * This screen confirms a new six-digit PIN. The first entry arrives in the arguments under "pin",
 * and the user types it again on the custom numeric keyboard. When six characters match the first
 * entry, the PIN is wrapped in an Authentication and passed to the view model's
 * validateAuthentication. If that accepts it, the host activity finishes and a toast reports the
 * change; otherwise the entry is cleared with an error. The view model comes from the activity, so
 * it is shared with the other screens of the change-credential flow.
 */
package com.valbevan.securevault.ui.changepassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Authentication
import com.valbevan.securevault.ui.view.NumericKeyboardListener
import com.valbevan.securevault.ui.view.PinEditListener
import com.valbevan.securevault.ui.view.SVNumericKeyboard
import com.valbevan.securevault.ui.view.SVPinEdit
import com.valbevan.securevault.ui.view.template.TextChangeCallback
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.util.ToastHelper
import com.valbevan.securevault.viewmodel.AuthViewModel
import java.util.Date

class ConfirmPinFragment: Fragment(), TextChangeCallback, NumericKeyboardListener, PinEditListener {

    private lateinit var viewModel: AuthViewModel
    private lateinit var pinEdit: SVPinEdit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity gives the same AuthViewModel instance that the activity and
        // sibling screens use; this throws if the fragment is not attached.
        viewModel = ViewModelProvider(activity ?: throw Exception("Invalid Activity"))[AuthViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.f_lock_pin, container, false)
        pinEdit = view.findViewById(R.id.svpPin)
        val numericKeyboard: SVNumericKeyboard = view.findViewById(R.id.svNumericKeyboard)
        pinEdit.setTitle(getString(R.string.confirmMasterPin))
        numericKeyboard.callback = this
        pinEdit.svTextWatcher = this
        // With editing disabled, digits enter only through onDigitPressed and onBackspacePressed.
        pinEdit.setEnabledEditText(false)
        pinEdit.callback = this
        numericKeyboard.setBiometricVisible(false)
        return view
    }

    override fun onResume() {
        super.onResume()
        KeyboardHelper.hideKeyboard(requireActivity(), view)
    }

    override fun onDigitPressed(number: String?) {
        pinEdit.text = "${pinEdit.text}$number"
    }

    override fun onTextEntered(text: String, title: String, view: View) {
        pinEdit.setError(null)
        // Text shorter than six characters does nothing except clear any earlier error.
        if (text.length == 6) {
            if (arguments?.getString("pin")  == pinEdit.text) {
                // A PIN that was ever stored is refused and nothing changes, so another is asked for.
                if (!viewModel.validateAuthentication(Authentication(0, pinEdit.text, 0, true, Date()))) {
                    pinEdit.text = ""
                    pinEdit.setError(getString(R.string.pin_used_before_error))
                    return
                }
                requireActivity().finish()
                ToastHelper.showToast(requireActivity(), getString(R.string.password_changed))
            } else {
                // On a mismatch the entry is cleared so the user starts the confirmation again
                // from empty.
                pinEdit.text = ""
                pinEdit.setError(getString(R.string.confirm_pin_error))
            }
        }
    }

    companion object ConfirmPinFragmentFactory {
        /**
         * The PIN stored under "pin" here is the value that onTextEntered compares against.
         */
        fun newInstance(newPin: String) : ConfirmPinFragment {
            val fragment = ConfirmPinFragment()
            val bundle = Bundle()
            bundle.putSerializable("pin", newPin)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onForgotPasswordClicked() {
        // No action on this screen
    }

    override fun onBiometricPressed() {
        // This uses the interface's default behaviour, and the biometric key is hidden in
        // onCreateView.
        super<NumericKeyboardListener>.onBiometricPressed()
    }

    override fun onBackspacePressed() {
        // lastIndex is -1 for empty text, so backspace on an empty field leaves it unchanged.
        if (pinEdit.text.lastIndex >= 0)
            pinEdit.text = pinEdit.text.dropLast(1)
    }
}
