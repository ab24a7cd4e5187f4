/*
 * Decides how the user unlocks the app and drives first-install setup. onCreate gets the
 * AuthViewModel, records configuration as complete when the view model already has an account, and
 * then shows one screen in lockContentFrame. That screen is a biometric prompt, a PIN or password
 * unlock chosen by the view model, or a no-content screen when no account exists. Unlocking goes
 * through openConfigOrExit, which either starts ConfigActivity with request code 301 or finishes.
 * Shared state sits in SettingsPreferences flags and SVApplication.
 */
package com.valbevan.securevault.ui.lockscreen

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.valbevan.securevault.R
import com.valbevan.securevault.SVApplication
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.ui.initconfig.ConfigActivity
import com.valbevan.securevault.ui.lockscreen.biometric.BiometricFragment
import com.valbevan.securevault.ui.lockscreen.nocontent.NoContentFragment
import com.valbevan.securevault.ui.lockscreen.unlock.PasswordUnlockFragment
import com.valbevan.securevault.ui.lockscreen.unlock.PinUnlockFragment
import com.valbevan.securevault.util.BiometricHelper
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.viewmodel.AuthViewModel
import com.google.firebase.analytics.FirebaseAnalytics

class LockActivity : AppCompatActivity() {

    /**
     * Set in onCreate before setupFirstInstall and showInitialScreen, which both read it.
     */
    private lateinit var viewModel: AuthViewModel
    private var analytics: FirebaseAnalytics? = null
    private fun setupFirstInstall() {
        // Acts only while configuration is incomplete and the view model reports an account. The
        // biometric flag then follows device support; for example, no available biometrics gives
        // false. On a fresh install nothing is set, so showInitialScreen reaches the no-content
        // screen.
        if (!SettingsPreferences.isConfigurationCompleted(this)) {
            if (viewModel.isAccountCreated()) {
                SettingsPreferences.setAccountCreated(this)
                SettingsPreferences.setConfigurationCompleted(this)
                if (BiometricHelper.isBiometricAvailable(this)) SettingsPreferences.setBiometricEnabled(
                    this,
                    true
                )
                else SettingsPreferences.setBiometricEnabled(this, false)
            }
        }
    }

    private fun showInitialScreen() {
        val ivToolbarBack = findViewById<ImageView>(R.id.ivToolbarBack)
        ivToolbarBack.visibility = View.INVISIBLE
        if (SettingsPreferences.isAccountCreated(this)) {
            // Both checks are needed: the flag can be true while biometrics are unavailable, and
            // then PIN or password is used instead.
            if (SettingsPreferences.isBiometricEnabled(this) && BiometricHelper.isBiometricAvailable(this)) {
                FragmentNavigator.replaceFragment(this, BiometricFragment.newInstance(), R.id.lockContentFrame)
                BiometricHelper.showPromptForActivity(this, biometricCallback)
            } else viewModel.isPinType().observe(this, Observer {
                if (it) {
                    FragmentNavigator.replaceFragment(this, PinUnlockFragment.newInstance(), R.id.lockContentFrame)
                } else {
                    FragmentNavigator.replaceFragment(this, PasswordUnlockFragment.newInstance(), R.id.lockContentFrame)
                }
            })
        } else {
            FragmentNavigator.replaceFragment(this, NoContentFragment.newInstance(), R.id.lockContentFrame)
        }
    }

    /**
     * With the default false, as in the biometric success path, the activity just finishes.
     */
    fun openConfigOrExit(isFirstInstall: Boolean = false) {
        // 301 is the request code of the first-install configuration flow
        if (isFirstInstall) startActivityForResult(Intent(this, ConfigActivity::class.java), 301) else finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for 301 completes configuration, marks the app unlocked and finishes; only
        // RESULT_OK from the first-secret button also sets the need-first-secret flag.
        if (requestCode == 301) {
            SettingsPreferences.setConfigurationCompleted(this)
            // The PIN was created on this lock screen, so the app stays unlocked behind it.
            (application as SVApplication).markUnlocked()
            if (resultCode == RESULT_OK) {
                SettingsPreferences.setNeedFirstSecret(this, true)
            }
            finish()
        }
    }

    override fun onBackPressed() {
        // With an empty fragment back stack, back calls finishAffinity, which closes this activity
        // and the ones below it in the task that share its affinity, not just this one.
        if (supportFragmentManager.backStackEntryCount == 0) finishAffinity() else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
        analytics = FirebaseAnalytics.getInstance(this)
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        setupFirstInstall()
        showInitialScreen()
    }

    override fun onDestroy() {
        // Runs on every destroy, unlocked or not, including recreation after a configuration
        // change.
        super.onDestroy()
        (application as SVApplication).onLockScreenClosed()
    }

    override fun onStop() {
        super.onStop()
        val bundle = Bundle()
        // Logged on every stop with fixed item values, whether or not the user unlocked.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "event_1")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Login")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LockActivity onStop()")
        analytics?.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
    }

    private val biometricCallback = object : BiometricPrompt.AuthenticationCallback() {
        // Any error code, including the user cancelling, switches to PIN or password. Single
        // failed attempts are not overridden and leave the prompt open.
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            Log.d("BIOMETRIC", "$errString $errorCode")
            // Fall back to PIN or password unlock
            Handler(Looper.getMainLooper()).post {
                // this@LockActivity is required because a plain this here refers to the callback
                // object, which is not a LifecycleOwner.
                viewModel.isPinType().observe(this@LockActivity, Observer {
                    if (it) {
                        FragmentNavigator.replaceFragment(
                            this@LockActivity,
                            PinUnlockFragment.newInstance(),
                            R.id.lockContentFrame
                        )
                    } else {
                        FragmentNavigator.replaceFragment(
                            this@LockActivity,
                            PasswordUnlockFragment.newInstance(),
                            R.id.lockContentFrame
                        )
                    }
                })
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            Log.d("BIOMETRIC", "SUCCESS")
            // The prompt calls back on BiometricHelper's executor, so the unlock is posted to the
            // main thread.
            Handler(Looper.getMainLooper()).post {
                (application as SVApplication).onUnlocked()
                // Runs after onUnlocked with the default argument, so the activity finishes.
                openConfigOrExit()
            }
        }
    }
}
