package com.valbevan.securevault.customfield

import com.valbevan.securevault.data.local.entity.FieldMaster

/**
 * Receives the FieldMaster row a user tapped in a FieldAdapter.
 */
interface FieldPickListener {
    fun onFieldPicked(fieldMaster: FieldMaster)
}
