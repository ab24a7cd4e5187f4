package com.valbevan.securevault.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Helper class, using the attached view of input to perform keyboard effect
 */
object KeyboardHelper {

    /**
     * Cause the keyboard to hide, depend on current attached window token
     */
    fun hideKeyboard(context: Context, view: View?) {
        // A null view does nothing. The view's window token selects the window whose keyboard is
        // hidden.
        view?.let {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * Cause the keyboard to toggle between on and off
     */
    fun toggleKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Shows the keyboard if it is hidden. Otherwise it hides it only if it was shown
        // implicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}
