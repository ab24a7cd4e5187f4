package com.valbevan.securevault.ui.alert

/**
 * Called from BottomAlertDialogFragment.dismiss(), just before the dialog itself is dismissed.
 */
interface DismissListener {
    fun onDismiss()

}
