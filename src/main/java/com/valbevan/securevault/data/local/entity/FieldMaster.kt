/*
 * Room entity for one field template that can be picked, linked through a foreign key to a
 * FieldType row by fieldTypeId. The shorter constructor sets id to 0, so Room generates the key on
 * insert.
 */
package com.valbevan.securevault.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(foreignKeys = [
    ForeignKey(entity = FieldType::class, parentColumns = arrayOf("id"), childColumns = arrayOf("fieldTypeId"))])
data class FieldMaster(
        @PrimaryKey(autoGenerate = true)
        var id: Int,
        var fieldTypeId: Int,
        var title: String,
        var isPredefined: Boolean) {

    @Ignore
    constructor(fieldTypeId: Int, title: String, isPredefined: Boolean) : this(0, fieldTypeId, title, isPredefined)
}
