package com.valbevan.securevault.core.card

/**
 * Values shown by SVCardView.setValue; a null property shows its placeholder.
 */
data class CardData(
    var cardNumber: String? = null,
    var expiryOn: String? = null,
    var cardHolderName: String? = null,
    var cvv: String? = null,
    var pin: String? = null
)
