/*
 * Hosts the change-credential flow in the single frame frameChangePassword. A true "recover" extra
 * opens the recovery screen. Otherwise the authentication type reported by AuthViewModel chooses
 * between the current-PIN screen and the current-password screen.
 */
package com.valbevan.securevault.ui.changepassword

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.valbevan.securevault.R
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.viewmodel.AuthViewModel

class ChangePasswordActivity : AppCompatActivity() {

    private lateinit var viewModel: AuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        viewModel = ViewModelProvider(this)[AuthViewModel::class.java]

        val recovery = intent.getBooleanExtra("recover",false)
        findViewById<ImageView>(R.id.ivToolbarBack).setOnClickListener{ onBackPressed() }

        if (recovery) {
            FragmentNavigator.replaceFragment(this, RecoveryScreenFactory.newInstance(),R.id.frameChangePassword)
        } else {
            // This observer runs on every emission, so each new value replaces the fragment in the
            // frame again.
            viewModel.isPinType().observe(this) {
                if (it) {
                    FragmentNavigator.replaceFragment(this, CurrentPinScreenFactory.newInstance(),R.id.frameChangePassword)
                } else
                    FragmentNavigator.replaceFragment(this, CurrentPasswordFragment.newInstance(),R.id.frameChangePassword)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume, so the title is applied again each time the activity returns to the
        // foreground, with the same text on every branch.
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.change_master_pin)
    }
}
