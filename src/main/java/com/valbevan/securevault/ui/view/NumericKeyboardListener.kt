/*
 * Receives SVNumericKeyboard key presses; the biometric callback defaults to doing nothing.
 */
package com.valbevan.securevault.ui.view

interface NumericKeyboardListener {
    fun onDigitPressed(digit: String?)
    fun onBiometricPressed() {}
    fun onBackspacePressed()
}
