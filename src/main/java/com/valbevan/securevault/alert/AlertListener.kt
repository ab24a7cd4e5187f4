/*
 * Callbacks for the positive and negative buttons of AlertDialogFragment.
 */
package com.valbevan.securevault.alert

interface AlertListener {
    fun onPositiveClick()
    fun onNegativeClick()
}
