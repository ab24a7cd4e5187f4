package com.valbevan.securevault.ui.alert

/**
 * Called from BottomAlertDialogFragment.dismiss() and onCancel(), just before the dialog itself is
 * dismissed.
 */
interface DismissListener {
    fun onDismiss()

}
