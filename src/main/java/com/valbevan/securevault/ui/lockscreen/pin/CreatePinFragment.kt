/*
 * Runs the first step of PIN setup, where the user types a new master PIN on the on-screen numeric
 * keyboard. Keypresses append digits to, or trim them from, the SVPinEdit text, since the edit
 * text itself is disabled. When the text reaches six characters, the watcher hands the PIN to a
 * new ConfirmPinFragment in lockContentFrame and empties its own field. Nothing is saved in this
 * step; storing happens only once the PIN is confirmed.
 */
package com.valbevan.securevault.ui.lockscreen.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.valbevan.securevault.R
import com.valbevan.securevault.ui.view.NumericKeyboardListener
import com.valbevan.securevault.ui.view.SVNumericKeyboard
import com.valbevan.securevault.ui.view.SVPinEdit
import com.valbevan.securevault.ui.view.template.TextChangeCallback
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.viewmodel.AuthViewModel

class CreatePinFragment : Fragment(), NumericKeyboardListener {
    private lateinit var svpPin: SVPinEdit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.f_lock_pin, container, false)
        svpPin = view.findViewById(R.id.svpPin)
        val svNumericKeyboard = view.findViewById<SVNumericKeyboard>(R.id.svNumericKeyboard)

        svpPin.setTitle(getString(R.string.create_master_pin))
        svNumericKeyboard.callback = this
        svpPin.setEnabledEditText(false)
        svNumericKeyboard.setBiometricVisible(false)

        svpPin.svTextWatcher = object : TextChangeCallback {
            override fun onTextEntered(text: String, title: String, view: View) {
                // Once six digits are entered, move on to confirming the PIN
                if (text.length == 6) {
                    // The replacement goes on the back stack, so Back returns here to choose a
                    // different PIN. activity!! requires the fragment to be attached.
                    FragmentNavigator.replaceFragmentWithBackStack(
                        activity!!,
                        ConfirmPinFragment.newInstance(svpPin.text),
                        R.id.lockContentFrame
                    )
                    // The field is cleared so that, on returning via Back, entry starts from an
                    // empty PIN.
                    svpPin.text = ""
                }
            }
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the fragment is paused.
        KeyboardHelper.hideKeyboard(activity!!, view)
    }

    override fun onDigitPressed(number: String?) {
        svpPin.text = svpPin.text + number
    }

    override fun onBackspacePressed() {
        // Only shortens a non-empty PIN.
        if (svpPin.text.lastIndex >= 0) {
            svpPin.text = svpPin.text.dropLast(1)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws when the fragment is not attached to an activity.
        ViewModelProviders.of(activity ?: throw Exception("Invalid Activity")).get(
            AuthViewModel::class.java
        )
            ?: throw Exception("Invalid Activity")
    }

    companion object Factory {
        fun newInstance(): CreatePinFragment {
            return CreatePinFragment()
        }
    }

}
