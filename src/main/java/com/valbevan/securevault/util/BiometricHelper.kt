package com.valbevan.securevault.util

import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.Executors

/**
 * helper provides utility methods for eased access to BiometricManager
 */
object BiometricHelper {

    /**
     * One thread, shared by every prompt, runs the callbacks.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Check if biometric authentication can be used right now
     */
    fun isBiometricAvailable(context: Context): Boolean {
        // Below API 23 this is always false. Otherwise it is true only when canAuthenticate()
        // reports success.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = BiometricManager.from(context)
            manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        } else false
    }

    /**
     * Check if the device has biometric hardware that is present and available
     */
    fun isBiometricUsable(context: Context): Boolean {
        // Only missing or unavailable hardware makes this false. Any other status, such as nothing
        // enrolled, still counts as usable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manager = BiometricManager.from(context)
            val androidBiometricStatus = manager.canAuthenticate()

            return androidBiometricStatus != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                    && androidBiometricStatus != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
        }
        return false
    }

    /**
     * Callbacks run on the helper's single-thread executor, not the main thread, so UI work inside
     * them must be posted back.
     */
    fun showPromptForFragment(
        fragment: Fragment,
        authenticationCallback: BiometricPrompt.AuthenticationCallback,
        negativeButton: String = "Use Password"
    ) {
        val biometricPrompt = BiometricPrompt(fragment, executor, authenticationCallback)

        // setup prompt info
        val builder = BiometricPrompt.PromptInfo.Builder()
        builder.setTitle("Secure Vault")
        builder.setSubtitle("")
        builder.setDescription("Identify yourself by Biometrics")
        // build() throws if this text is empty, because device credentials are not allowed as the
        // fallback.
        builder.setNegativeButtonText(negativeButton)
        val promptInfo: BiometricPrompt.PromptInfo = builder.build()
        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Same prompt as showPromptForFragment, hosted by an activity.
     */
    fun showPromptForActivity(
        fragmentActivity: FragmentActivity,
        authenticationCallback: BiometricPrompt.AuthenticationCallback,
        negativeButton: String = "Use Password"
    ) {
        val biometricPrompt = BiometricPrompt(fragmentActivity, executor, authenticationCallback)

        // setup prompt info
        val builder = BiometricPrompt.PromptInfo.Builder()
        builder.setTitle("Secure Vault")
        builder.setSubtitle("")
        builder.setDescription("Identify yourself by Biometrics")
        builder.setNegativeButtonText(negativeButton)
        val promptInfo: BiometricPrompt.PromptInfo = builder.build()
        biometricPrompt.authenticate(promptInfo)
    }
}
