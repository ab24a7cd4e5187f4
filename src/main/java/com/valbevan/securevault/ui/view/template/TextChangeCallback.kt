/*
 * Receives each SVTextEdit text change with the field's title and edit view.
 */
package com.valbevan.securevault.ui.view.template

import android.view.View

interface TextChangeCallback {
    fun onTextEntered(text: String, title: String, view: View)
}
