/*
 * Room entity for a file attached to a secret, also Parcelable so it can be passed between
 * components. The foreign key cascades, so deleting a Secret deletes its Document rows. createdAt
 * is a stored column declared in the class body, while isUploaded and isEncrypted exist only in
 * memory and in parcels.
 */
package com.valbevan.securevault.data.local.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Date

@Entity(
    foreignKeys = [ForeignKey(
        entity = Secret::class,
        parentColumns = ["id"],
        childColumns = ["secretId"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class Document(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "secretId")
    var secretId: Int,
    @ColumnInfo(name = "documentFileName")
    val fileName: String,
    @ColumnInfo(name = "documentType")
    val documentType: String,
) : Parcelable {
    /**
     * Lets callers set createdAt at construction time, because it is not a primary-constructor
     * parameter.
     */
    constructor(
        id: Int,
        secretId: Int,
        fileName: String,
        documentType: String,
        createdAt: Date
    ) : this(id, secretId, fileName, documentType) {
        this.createdAt = createdAt
    }

    @ColumnInfo(name = "createdAt")
    var createdAt: Date? = null

    @Ignore
    var isUploaded: Boolean = false

    @Ignore
    var isEncrypted: Boolean = false
        /**
         * Outside the class, this value can only change when the object is read from a parcel.
         */
        private set

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
        // writeToParcel writes 0 for a null date, so any value of 0 or below reads back as null; a
        // real time such as 1000 ms becomes Date(1000).
        createdAt = parcel.readLong().takeIf { it > 0 }?.let { Date(it) }
        isEncrypted = parcel.readByte() != 0.toByte()
        isUploaded = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(secretId)
        parcel.writeString(fileName)
        parcel.writeString(documentType)
        parcel.writeLong(createdAt?.time ?: 0)
        parcel.writeByte(if (isEncrypted) 1 else 0)
        parcel.writeByte(if (isUploaded) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Document> {
        override fun createFromParcel(parcel: Parcel): Document {
            return Document(parcel)
        }

        override fun newArray(size: Int): Array<Document?> {
            return arrayOfNulls(size)
        }
    }
}
