/*
 * Room entity for a stored password with its attempt count, active flag and creation time; an id
 * of 0 lets Room assign the next key.
 */
package com.valbevan.securevault.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity
@Suppress("RoomEntityDefinition")
data class Authentication(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        val password: String,
        @ColumnInfo(name = "noOfAttempts")
        val noOfAttempts: Int,
        @ColumnInfo(name = "isActive")
        val isActive: Boolean,
        @ColumnInfo(name = "createdAt")
        val createdAt: Date?
)
