/*
 * Tells the host that a new field was requested or a field was chosen.
 */
package com.valbevan.securevault.customfield

import androidx.fragment.app.DialogFragment
import com.valbevan.securevault.data.local.entity.Field

interface AddFieldListener {

    fun onNewFieldClicked()
    fun onFieldChosen(field: Field, parentFragment: DialogFragment)
}
