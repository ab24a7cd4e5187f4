/*
 * Shows the biometric lock screen by inflating the f_biometric layout, with no behaviour beyond
 * the view itself. The factory stores a boolean under the "recover" key in the arguments bundle,
 * and newInstance is the same as createInstance(false).
 */
package com.valbevan.securevault.ui.lockscreen.biometric

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valbevan.securevault.R

class BiometricFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.f_biometric, container, false)
    }

    companion object Factory {
        fun newInstance(): BiometricFragment {
            return createInstance(false)
        }

        /**
         * Values go into arguments rather than the constructor because Android restores fragment
         * arguments when it recreates the fragment.
         */
        fun createInstance(recover: Boolean): BiometricFragment {
            val fragment = BiometricFragment()
            val bundle = Bundle()
            bundle.putBoolean("recover", recover)
            fragment.arguments = bundle
            return fragment
        }
    }
}
