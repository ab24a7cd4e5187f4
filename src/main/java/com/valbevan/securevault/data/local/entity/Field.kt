/*
 * Room entity for one labelled value of a secret, also Parcelable and mapped to JSON through Gson
 * names. The foreign key cascades, so deleting a Secret deletes its Field rows. Room stores only
 * the six constructor properties. isPrimaryField, isSharable, isVisible and localStatus are
 * ignored by Room but still carried through parcels and JSON.
 */
package com.valbevan.securevault.data.local.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.valbevan.securevault.model.CrudAction
import com.google.gson.annotations.SerializedName

@Entity(
        foreignKeys = [ForeignKey(
                entity = Secret::class,
                parentColumns = ["id"],
                childColumns = ["secretId"],
                onDelete = ForeignKey.CASCADE
        )]
)
data class Field (
        @PrimaryKey(autoGenerate = true)
        @SerializedName("id")
        val id: Int,
        @ColumnInfo(name = "secretId")
        @SerializedName("secretId")
        var secretId: Int,
        @SerializedName("groupId")
        val groupId: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("value")
        var value: String,
        @SerializedName("fieldType")
        val fieldType: String,
): Parcelable {
        @Ignore
        @SerializedName("isPrimaryField")
        var isPrimaryField: Boolean = false

        @Ignore
        @SerializedName("isSharable")
        var isSharable: Boolean = false

        @SerializedName("isVisible")
        @Ignore
        var isVisible: Boolean = false

        /**
         * Defaults to READ, so fields loaded from the database start as READ until other code
         * changes the value.
         */
        @SerializedName("localStatus")
        @Ignore
        var localStatus: CrudAction = CrudAction.READ

        /**
         * Reads the six constructor values, then the three flag bytes and the status name, in the
         * same order writeToParcel uses. Changing one side without the other shifts every later
         * field.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!) {
                isPrimaryField = parcel.readByte() != 0.toByte()
                isSharable = parcel.readByte() != 0.toByte()
                isVisible = parcel.readByte() != 0.toByte()
                // valueOf throws IllegalArgumentException if the parcel holds a name that is not a
                // CrudAction constant.
                localStatus = CrudAction.valueOf(parcel.readString()!!)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeInt(secretId)
                parcel.writeInt(groupId)
                parcel.writeString(title)
                parcel.writeString(value)
                parcel.writeString(fieldType)
                parcel.writeByte(if (isPrimaryField) 1 else 0)
                parcel.writeByte(if (isSharable) 1 else 0)
                parcel.writeByte(if (isVisible) 1 else 0)
                // The status is written by enum name, not ordinal, so reordering the CrudAction
                // constants does not change what is read back.
                parcel.writeString(localStatus.name)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<Field> {
                override fun createFromParcel(parcel: Parcel): Field {
                        return Field(parcel)
                }

                override fun newArray(size: Int): Array<Field?> {
                        return arrayOfNulls(size)
                }
        }
}
