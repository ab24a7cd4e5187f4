/*
 * Asks the user to re-enter the current master password before they can choose a new PIN, then
 * hands the entered text on to NewPinFragment. Typing goes through passwordWatcher, which controls
 * the login button. Pressing the button asks the activity-scoped AuthViewModel to verify the text
 * and observes the Boolean result: true navigates on, false clears the field and shows an error.
 * When biometrics are enabled in settings, a prompt opens as soon as the view is built, and
 * success navigates with whatever the password field holds at that moment. The view model is
 * obtained in onCreate, which runs before any click can reach it.
 */
package com.valbevan.securevault.ui.changepassword

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valbevan.securevault.R
import com.valbevan.securevault.util.BiometricHelper
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.ui.view.template.DrawableClickListener
import com.valbevan.securevault.ui.view.template.TextChangeCallback
import com.valbevan.securevault.viewmodel.AuthViewModel

class CurrentPasswordFragment : Fragment(), TextChangeCallback {
    /**
     * Set from BiometricHelper.isBiometricUsable when the view is built; the forgot-password link
     * can appear only while this is true.
     */
    private var forgotPasswordEnabled = false
    private lateinit var viewModel: AuthViewModel
    /**
     * Runs after every edit: it hides any earlier wrong-password error and enables the button once
     * the text has at least 4 characters, so "abc" leaves it disabled and "abcd" enables it.
     */
    private val passwordWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val tvError = requireView().findViewById<TextView>(R.id.tvError)
            tvError.visibility = View.GONE
            val buttonLogin = requireView().findViewById<Button>(R.id.buttonLogin)
            buttonLogin.isEnabled = s.toString().length >= 4
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.f_lock_password, container, false)
        val etPassword: EditText = view.findViewById(R.id.etPassword)
        val buttonLogin: Button = view.findViewById(R.id.buttonLogin)
        val llBiometric: LinearLayout = view.findViewById(R.id.llBiometric)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvError: TextView = view.findViewById(R.id.tvError)
        val tvForgotPassword: TextView = view.findViewById(R.id.tvForgotPassword)
        tvTitle.text = getString(R.string.currentMasterPassword)
        etPassword.addTextChangedListener(passwordWatcher)
        // Touches on the trailing eye icon switch the password between masked and plain text; see
        // eyeToggleListener.
        etPassword.setOnTouchListener(eyeToggleListener)
        // Passing 0 for top and bottom leaves those positions empty.
        styleCompoundDrawables(
            R.drawable.ic_field_password,
            0,
            R.drawable.ic_eye_view_password,
            0,
            etPassword
        )
        forgotPasswordEnabled = BiometricHelper.isBiometricUsable(requireActivity())
        // Starts hidden; see setForgotPasswordVisibility for when it can show.
        setForgotPasswordVisibility(false, tvForgotPassword)

        buttonLogin.setOnClickListener {
            // The result is observed with this fragment as lifecycle owner, so the callback is
            // removed once the fragment is destroyed.
            viewModel.verifyPassword(
                etPassword.text.toString()
            ).observe(this, {
                if (it) {
                    // The entered text becomes the old value, so NewPinFragment can reject a new
                    // PIN that equals it.
                    FragmentNavigator.replaceFragment(
                        requireActivity(),
                        NewPinFragment.Factory.newInstance(
                            etPassword.text.toString()
                        ),
                        R.id.frameChangePassword
                    )
                } else {
                    // Clearing the text fires passwordWatcher, which disables the button and hides
                    // tvError, so tvError must be made visible after this line, not before.
                    etPassword.setText("")
                    setForgotPasswordVisibility(false, tvForgotPassword)
                    tvError.visibility = View.VISIBLE
                    KeyboardHelper.hideKeyboard(requireActivity(), tvError)
                }
            })
        }
        // Biometric login depends on the app's own setting, not only on device support.
        if (SettingsPreferences.isBiometricEnabled(requireActivity())) {
            llBiometric.visibility = View.VISIBLE
            llBiometric.setOnClickListener {
                BiometricHelper.showPromptForFragment(
                    this,
                    biometricCallback
                )
            }
            // Opens the prompt right away on first display; the row click above lets the user open
            // it again later.
            BiometricHelper.showPromptForFragment(
                this,
                biometricCallback
            )
        } else {
            llBiometric.visibility = View.GONE
        }
        return view
    }

    // Only the start and end drawables are set; the start one is tinted with the primary colour.
    private fun styleCompoundDrawables(
        start: Int,
        top: Int,
        end: Int,
        bottom: Int,
        tvField: TextView
    ) {
        val drawable =
            if (start != 0) ContextCompat.getDrawable(
                tvField.context,
                start
            ) else null
        // mutate() gives this drawable its own state, so the tint does not change other users of
        // the same resource.
        drawable?.mutate()
        drawable?.let { it1 ->
            DrawableCompat.setTint(
                it1,
                ContextCompat.getColor(tvField.context, R.color.colorPrimary)
            )
            // SRC_IN keeps the icon's shape and replaces its colours with the tint.
            DrawableCompat.setTintMode(it1, PorterDuff.Mode.SRC_IN)
        }
        val endDrawable =
            if (end != 0) ContextCompat.getDrawable(
                tvField.context,
                end
            ) else null
        tvField.setCompoundDrawablesWithIntrinsicBounds(
            drawable,
            null,
            endDrawable,
            null
        )
    }

    /**
     * Shows the link only when the caller asks for it and biometrics were usable at view creation;
     * every other case sets GONE, so the link takes no space.
     */
    private fun setForgotPasswordVisibility(enable: Boolean, tvForgotPassword: TextView) {
        if (enable && forgotPasswordEnabled) {
            tvForgotPassword.visibility = View.VISIBLE
        } else {
            tvForgotPassword.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Closes any soft keyboard each time the screen comes back to the foreground.
        KeyboardHelper.hideKeyboard(requireActivity(), view)
    }

    /**
     * Hides tvAlertMessage and enables buttonNext from a 4-character minimum, the same threshold
     * that passwordWatcher uses.
     */
    override fun onTextEntered(text: String, title: String, view: View) {
        val tvAlertMessage = requireView().findViewById<TextView>(R.id.tvAlertMessage)
        tvAlertMessage.visibility = View.GONE
        val buttonNext = requireView().findViewById<Button>(R.id.buttonNext)
        buttonNext.isEnabled = text.length >= 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the same AuthViewModel instance is shared with other
        // fragments in that activity; a fragment with no activity throws instead.
        viewModel = this.activity?.let {
            ViewModelProvider(it).get(AuthViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The eye icon shows what the next tap will do: the "view" eye while masked, the "hide" eye
     * while the text is plain.
     */
    private val eyeToggleListener = object : DrawableClickListener() {
        override fun onDrawableClick(textView: TextView) {
            val etPassword = requireView().findViewById<EditText>(R.id.etPassword)
            // A null transformation method shows the characters as typed.
            if (etPassword.transformationMethod is PasswordTransformationMethod) {
                etPassword.transformationMethod = null
                etPassword.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_field_password,
                    0,
                    R.drawable.ic_eye_hide_password,
                    0
                )
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod()
                etPassword.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_field_password,
                    0,
                    R.drawable.ic_eye_view_password,
                    0
                )
            }
        }
    }

    private val biometricCallback: BiometricPrompt.AuthenticationCallback =
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                Log.d("BIOMETRIC", "SUCCESS")
                // Posts the work to the main thread, where view lookup and fragment transactions
                // have to run; requireView throws if the view is gone by the time it runs.
                Handler(Looper.getMainLooper()).post {
                    val activity = requireActivity()
                    val etPassword = requireView().findViewById<EditText>(R.id.etPassword)
                    FragmentNavigator.replaceFragment(
                        activity,
                        NewPinFragment.Factory.newInstance(etPassword.text.toString()),
                        R.id.frameChangePassword
                    )
                }
            }
        }

    /**
     * Starts with an empty arguments bundle; this fragment reads no arguments itself.
     */
    companion object Factory {
        fun newInstance(): CurrentPasswordFragment {
            return CurrentPasswordFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
