/*
 * Builds the password lock screen: a password field whose end icon toggles masking, a login
 * button, a biometric row and a "forgot password" recovery link. The host activity's AuthViewModel
 * is fetched in onCreate, before the view exists, and onCreateView then wires the listeners. A
 * login click passes the typed text to verifyPassword and observes the result; a true result or a
 * successful biometric prompt calls markUnlocked on the application and openConfigOrExit on
 * LockActivity. A false result resets the field and shows the error. biometricAvailable is set in
 * onCreateView and read by setForgotPasswordVisibility, so the recovery link's visibility depends
 * on it.
 */
package com.valbevan.securevault.ui.lockscreen.unlock

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valbevan.securevault.R
import com.valbevan.securevault.SVApplication
import com.valbevan.securevault.ui.changepassword.ChangePasswordActivity
import com.valbevan.securevault.ui.lockscreen.LockActivity
import com.valbevan.securevault.ui.view.template.DrawableClickListener
import com.valbevan.securevault.util.BiometricHelper
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.util.ToastHelper
import com.valbevan.securevault.util.VibrationHelper
import com.valbevan.securevault.viewmodel.AuthViewModel

class PasswordUnlockFragment : Fragment() {

    private lateinit var viewModel: AuthViewModel
    /**
     * Stays false until onCreateView sets it from isBiometricUsable; until then
     * setForgotPasswordVisibility always hides the recovery link.
     */
    private var biometricAvailable = false

    companion object {
        fun newInstance() = PasswordUnlockFragment()
    }

    /**
     * Suppresses the lint warning caused by setting a touch listener on the password field.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.f_lock_password, container, false)

        val etPassword = view.findViewById<EditText>(R.id.etPassword)
        val btnLogin = view.findViewById<Button>(R.id.buttonLogin)
        val llBiometric = view.findViewById<LinearLayout>(R.id.llBiometric)
        val tvError = view.findViewById<TextView>(R.id.tvError)
        val tvForgotPassword = view.findViewById<TextView>(R.id.tvForgotPassword)

        etPassword.addTextChangedListener(passwordWatcher)
        // The DrawableClickListener subclass receives touches on the field and calls
        // onDrawableClick, which switches between masked and clear text.
        etPassword.setOnTouchListener(visibilityToggle)

        // Starts with the same icon pair the toggle sets when masking is switched back on: a
        // tinted start icon and the "view" eye at the end.
        applyPasswordIcons(R.drawable.ic_field_password, 0, R.drawable.ic_eye_view_password, 0, etPassword)

        // Two different checks are used: isBiometricUsable controls the recovery link's
        // visibility, while isBiometricAvailable controls the biometric row and whether a tap on
        // the link starts recovery.
        biometricAvailable = BiometricHelper.isBiometricUsable(requireActivity())
        setForgotPasswordVisibility(true, tvForgotPassword)

        // Recovery opens ChangePasswordActivity with the "recover" extra set to true only when
        // biometrics are available; otherwise it shows a toast telling the user to enroll.
        tvForgotPassword.setOnClickListener {
            if (BiometricHelper.isBiometricAvailable(requireActivity())) {
                val intent = Intent(activity, ChangePasswordActivity::class.java)
                intent.putExtra("recover", true)
                startActivity(intent)
            } else {
                ToastHelper.showToast(requireActivity(), "Enroll biometric from phone settings to reset password")
            }
        }

        // The listener keeps references to the views so that the observer it creates can reset
        // them after a failed attempt.
        btnLogin.setOnClickListener(PasswordLoginClickListener(this, etPassword, tvForgotPassword, tvError))

        llBiometric.setOnClickListener {
            BiometricHelper.showPromptForFragment(this, biometricCallback)
        }

        if (BiometricHelper.isBiometricAvailable(requireActivity())) {
            llBiometric.visibility = View.VISIBLE
        } else {
            llBiometric.visibility = View.GONE
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the keyboard is hidden again each time the screen comes back to
        // the foreground.
        KeyboardHelper.hideKeyboard(requireActivity(), view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the host activity, so the instance outlives this fragment; a null activity
        // throws instead of continuing without a ViewModel.
        this.viewModel = activity?.let { ViewModelProviders.of(it).get(AuthViewModel::class.java) }
                ?: throw Exception("Invalid Activity")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * On every edit it hides the error, shows the recovery link again (still subject to
     * biometricAvailable) and enables login only at four or more characters: "abc" leaves the
     * button disabled, "abcd" enables it. Views are looked up through requireView on each call.
     */
    private val passwordWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            requireView().findViewById<TextView>(R.id.tvError).visibility = View.GONE
            val tvForgotPassword = requireView().findViewById<TextView>(R.id.tvForgotPassword)
            setForgotPasswordVisibility(true, tvForgotPassword)
            requireView().findViewById<Button>(R.id.buttonLogin).isEnabled = s.toString().length >= 4
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private val visibilityToggle = object : DrawableClickListener() {
        override fun onDrawableClick(target: TextView) {
            // A null transformation shows the text in clear. The end icon is swapped so it matches
            // the current visibility state, and the start icon keeps its tint.
            if (requireView().findViewById<EditText>(R.id.etPassword).transformationMethod is PasswordTransformationMethod) {
                requireView().findViewById<EditText>(R.id.etPassword).transformationMethod = null
                applyPasswordIcons(R.drawable.ic_field_password, 0, R.drawable.ic_eye_hide_password, 0,
                        requireView().findViewById<EditText>(R.id.etPassword))
            } else {
                requireView().findViewById<EditText>(R.id.etPassword).transformationMethod = PasswordTransformationMethod()
                applyPasswordIcons(R.drawable.ic_field_password, 0, R.drawable.ic_eye_view_password, 0,
                        requireView().findViewById<EditText>(R.id.etPassword))
            }
        }
    }

    /**
     * Only success is overridden; errors and failed matches fall through to
     * AuthenticationCallback's default empty handlers, so the screen stays as it is.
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

    /**
     * Handles the LiveData returned by verifyPassword: only true unlocks, while false or null both
     * take the failure path.
     */
    private class PasswordLoginObserver(private val listener: PasswordLoginClickListener) : Observer<Boolean> {
        override fun onChanged(result: Boolean?) {
            if (result == true) {
                (listener.fragment.activity!!.application as SVApplication).markUnlocked()
                (listener.fragment.activity as LockActivity).openConfigOrExit()
            } else {
                // Order matters here: setText("") fires passwordWatcher, which hides the error and
                // shows the recovery link again. The next two lines must run afterwards to hide
                // the link and show the error.
                listener.passwordField.setText("")
                listener.fragment.setForgotPasswordVisibility(false, listener.forgotPassword)
                listener.errorView.visibility = View.VISIBLE
                VibrationHelper.vibrate(listener.fragment.requireActivity())
                KeyboardHelper.hideKeyboard(listener.fragment.requireActivity(), listener.errorView)
            }
        }
    }

    /**
     * Only the start and end slots are filled, and a resource id of 0 means no icon. The start
     * icon is mutated before tinting so the colorPrimary tint does not reach other drawables
     * loaded from the same resource; the end icon is left untinted.
     */
    private fun applyPasswordIcons(startRes: Int, topRes: Int, endRes: Int, bottomRes: Int, editText: TextView) {
        var icon: Drawable? = null
        if (startRes != 0) {
            icon = ContextCompat.getDrawable(editText.context, startRes)
            icon?.mutate()
            icon?.let {
                DrawableCompat.setTint(it, ContextCompat.getColor(editText.context, R.color.colorPrimary))
                DrawableCompat.setTintMode(it, PorterDuff.Mode.SRC_IN)
            }
        }
        val end = if (endRes != 0) ContextCompat.getDrawable(editText.context, endRes) else null
        editText.setCompoundDrawablesWithIntrinsicBounds(icon, null, end, null)
    }

    /**
     * Shown only when asked for and biometrics were usable at view creation; for example, a
     * request to show with biometricAvailable false still gives GONE.
     */
    private fun setForgotPasswordVisibility(visibility: Boolean, tvForgotPassword: TextView) {
        if (visibility && biometricAvailable) tvForgotPassword.visibility = View.VISIBLE
        else tvForgotPassword.visibility = View.GONE
    }

    private class PasswordLoginClickListener(
        val fragment: PasswordUnlockFragment,
        val passwordField: EditText,
        val forgotPassword: TextView,
        val errorView: TextView
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Each click starts a new verification whose result is observed with the fragment as
            // lifecycle owner, so no updates are delivered after the fragment is destroyed.
            fragment.viewModel.verifyPassword(passwordField.text.toString()).observe(fragment, PasswordLoginObserver(this))
        }
    }
}
