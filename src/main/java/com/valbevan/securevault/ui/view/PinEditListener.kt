/*
 * Receives SVPinEdit's taps on its forgot-password link.
 */
package com.valbevan.securevault.ui.view

interface PinEditListener {
    fun onForgotPasswordClicked()
}
