/*
 * Shows a welcome screen with a fixed image, title, message and button label. Its button opens the
 * PIN creation screen in the lockContentFrame container through FragmentNavigator's back-stack
 * replace. onCreate requires the host activity to supply an AuthViewModel before any view is
 * built. onResume hides the soft keyboard each time the screen comes back to the front.
 */
package com.valbevan.securevault.ui.lockscreen.nocontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.valbevan.securevault.R
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.ui.lockscreen.pin.CreatePinFragment
import com.valbevan.securevault.viewmodel.AuthViewModel

/**
 * No Content Fragment to display the welcome message when no content is available.
 */
class NoContentFragment: Fragment() {

    private var viewCache: HashMap<Int, View>? = null

    companion object {
        fun newInstance(): NoContentFragment = NoContentFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.layout_no_content, container, false)
        val ivNoContent = view.findViewById<ImageView>(R.id.ivNoContent)
        val tvNoContentTitle = view.findViewById<TextView>(R.id.tvNoContentTitle)
        val tvNoContent = view.findViewById<TextView>(R.id.tvNoContent)
        val buttonNoContent = view.findViewById<Button>(R.id.buttonNoContent)
        ivNoContent.setImageResource(R.drawable.ic_splash)
        tvNoContentTitle.text = getString(R.string.no_content_splash_title)
        tvNoContent.text = getString(R.string.no_content_splash)
        buttonNoContent.text = getString(R.string.no_content_splash_button)
        buttonNoContent.setOnClickListener {
            // The activity!! assertion relies on clicks arriving only while the fragment is
            // attached, which holds while its view is shown.
            FragmentNavigator.replaceFragmentWithBackStack(
                activity!!,
                CreatePinFragment.newInstance(),
                R.id.lockContentFrame
            )
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first, so a keyboard left open when the user
        // returns to this screen is dismissed as well.
        KeyboardHelper.hideKeyboard(activity!!, view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(activity) scopes AuthViewModel to the host activity, so fragments
        // of that activity share one instance. The result is not kept here; the call only checks
        // that one can be obtained, and let yields null only when activity is null.
        val authViewModel = activity?.let {
            ViewModelProviders.of(it).get(AuthViewModel::class.java)
        }
        if (authViewModel == null) {
            // Creation fails at once when the fragment is not attached to an activity.
            throw Exception("Invalid Activity")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Clears the cached data for this fragment
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }
}
