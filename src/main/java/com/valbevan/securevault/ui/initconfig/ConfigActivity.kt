/*
 * Hosts the first-install configuration steps in contentFrame and picks the first one when the
 * activity is created. When biometrics are unavailable or already enabled, it goes straight to
 * FirstSecretFragment. Otherwise it starts at EnableBiometricFragment, which moves on to
 * FirstSecretFragment by itself.
 */
package com.valbevan.securevault.ui.initconfig

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.ui.initconfig.biometric.EnableBiometricFragment
import com.valbevan.securevault.ui.initconfig.firstsecret.FirstSecretFragment
import com.valbevan.securevault.util.BiometricHelper
import com.valbevan.securevault.util.FragmentNavigator

class ConfigActivity : AppCompatActivity() {
    /**
     * savedInstanceState is not checked, so the first step is chosen and placed again on every
     * creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)
        // Offer to enable biometrics only when the device supports it and it is not enabled yet
        if (BiometricHelper.isBiometricAvailable(this).not() || SettingsPreferences.isBiometricEnabled(this)) {
            FragmentNavigator.replaceFragment(this, FirstSecretFragment.create(), R.id.contentFrame)
        } else FragmentNavigator.replaceFragment(this, EnableBiometricFragment.create(), R.id.contentFrame)
    }
}
