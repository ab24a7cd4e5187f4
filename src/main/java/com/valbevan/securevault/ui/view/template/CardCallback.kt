package com.valbevan.securevault.ui.view.template

/**
 * Taps on SVCardView's values or labels.
 */
interface CardCallback {
    fun onCardNumberClick()
    fun onExpiryOnClick()
    fun onHolderNameClick()
    fun onCvvClick()
    fun onPinClick()
}
