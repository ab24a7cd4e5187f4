package com.valbevan.securevault.share

/**
 * Handle user clicks on the Fields themselves.
 */
interface FieldSelectionListener {

    /**
     * Called after the field at position has flipped; isSharable is its new state.
     */
    fun onFieldToggled(position: Int, isSharable: Boolean)

}
