/*
 * Shows the settings screen: a link that opens ChangePasswordActivity and a checkbox that stores
 * the biometric-login flag through SettingsPreferences, hidden when BiometricHelper reports no
 * biometric support. When the fragment is shown again after being hidden, onHiddenChanged resets
 * the title and re-reads the flag. It finds the checkbox through a per-id view cache, which
 * onDestroyView empties so it never keeps views of a destroyed layout.
 */
package com.valbevan.securevault.ui.dashboard.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.ui.changepassword.ChangePasswordActivity
import com.valbevan.securevault.util.BiometricHelper

class SettingsFragment : Fragment() {

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.f_settings, container, false)
        val tvChangePassword: TextView = view.findViewById(R.id.tvChangePassword)
        val cbToggle: CheckBox = view.findViewById<AppCompatCheckBox>(R.id.cbToggleBiometric)
        if (BiometricHelper.isBiometricAvailable(requireActivity())) {
            cbToggle.isChecked = SettingsPreferences.isBiometricEnabled(context)
        } else {
            cbToggle.visibility = View.GONE
        }

        tvChangePassword.setOnClickListener {
            val intent = Intent(activity, ChangePasswordActivity::class.java)
            startActivity(intent)
        }

        // Attached after the initial isChecked above, so that first assignment writes nothing. The
        // reset in onHiddenChanged does fire this listener, which writes back the value just read.
        cbToggle.setOnCheckedChangeListener { _, isChecked ->
            SettingsPreferences.setBiometricEnabled(context, isChecked)
        }
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateTitle()
            val cbToggle: CheckBox = findCachedViewById(R.id.cbToggleBiometric) as AppCompatCheckBox
            cbToggle.isChecked = SettingsPreferences.isBiometricEnabled(context)
        }
    }

    fun updateTitle() {
        // Writes into the host activity's tvTitle, and does nothing if the fragment is detached or
        // the host has no such view.
        activity?.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.settings)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks up a view in the fragment's root view, remembering the result per id.
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        var cachedView = viewCache!![id]
        // A null entry counts as a miss, so an id missing from the layout is searched again on
        // each call.
        if (cachedView == null) {
            // Before onCreateView or after onDestroyView there is no root view, and nothing is
            // cached.
            val rootView = view ?: return null
            cachedView = rootView.findViewById(id)
            viewCache!![id] = cachedView
        }

        return cachedView
    }

    companion object {
        fun newInstance() = SettingsFragment()
    }

}
