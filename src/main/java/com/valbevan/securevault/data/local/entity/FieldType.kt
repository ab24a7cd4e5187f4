/*
 * Room entity naming a field type; the name-only constructor leaves id 0 for Room to generate.
 */
package com.valbevan.securevault.data.local.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class FieldType(
        @PrimaryKey(autoGenerate = true)
        var id: Int,
        var name: String) {

    @Ignore
    constructor(name: String) : this(0, name)
}
