/*
 * Room entity for a secret category that can also be passed between Android components as a
 * Parcelable. Room stores id, name, isPredefined, count and displayOrder. The locked flag exists
 * only in memory and in parcels.
 */
package com.valbevan.securevault.data.local.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class Category(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        val name: String,
        @ColumnInfo(name = "isPredefined", defaultValue = "0")
        val isPredefined: Boolean,
        val count: Int,
        @ColumnInfo(name = "displayOrder", defaultValue = "0")
        val displayOrder: Int
) : Parcelable {
        /**
         * For new categories, id 0 lets Room generate the key, and count starts at 0.
         */
        @Ignore
        constructor(name: String, isPredefined: Boolean, displayOrder: Int): this(0,name, isPredefined, 0, displayOrder)

        /**
         * Reads the fields in exactly the order writeToParcel writes them; locked is read last and
         * set after the primary constructor has run.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readByte() != 0.toByte(),
                parcel.readInt(),
                parcel.readInt()) {
                locked = parcel.readByte() != 0.toByte()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(name)
                parcel.writeByte(if (isPredefined) 1 else 0)
                parcel.writeInt(count)
                parcel.writeInt(displayOrder)
                parcel.writeByte(if (locked) 1 else 0)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<Category> {
                override fun createFromParcel(parcel: Parcel): Category {
                        return Category(parcel)
                }

                override fun newArray(size: Int): Array<Category?> {
                        return arrayOfNulls(size)
                }
        }

        /**
         * Room ignores this field, so it is false on every row loaded from the database.
         */
        @Ignore
        private var locked: Boolean = false
}
