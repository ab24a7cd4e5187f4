/*
 * Stores a secret as a Room entity that can also be serialized with Gson and passed in a Parcel.
 * Only the constructor properties are Room columns. The @Ignore properties (status, previous
 * category, timestamps, fields, documents) are not stored by Room but do travel in the parcel.
 * equals, hashCode and toString use only the constructor properties. The Parcel constructor must
 * read values in exactly the order writeToParcel writes them.
 */
package com.valbevan.securevault.data.local.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.valbevan.securevault.model.CrudAction
import com.google.gson.annotations.SerializedName
import java.util.Date

@Entity(foreignKeys = [
    ForeignKey(entity = Category::class, parentColumns = arrayOf("catId"), childColumns = arrayOf("categoryId"))])
class Secret(
        @PrimaryKey(autoGenerate = true)
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("categoryId")
        var categoryId: Int = 0,
        @SerializedName("title")
        var title: String,
        @SerializedName("primaryFieldId")
        var primaryFieldId: Int = 0,
        @SerializedName("primaryFieldValue")
        var primaryFieldValue: String? = null,
        @SerializedName("isFav")
        var isFav: Boolean = false,
        @SerializedName("favDisplayOrder")
        var favDisplayOrder: Int = 0) : Parcelable {


    @Ignore
    @SerializedName("localStatus")
    var localStatus = CrudAction.READ
    @Ignore
    @SerializedName("prevCategoryId")
    var prevCategoryId: Int = categoryId

    @Ignore
    @SerializedName("createdAt")
    var createdAt: Date? = null
    @Ignore
    @SerializedName("modifiedAt")
    var modifiedAt: Date? = null

    @Ignore
    @SerializedName("fields")
    var fields: List<Field>? = null

    @Ignore
    @SerializedName("documents")
    var documents: List<Document>? = null


    @Ignore
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readValue(Int::class.java.classLoader) as Int,
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt()) {
        val createdAtTime = parcel.readLong()
        val modifiedAtTime = parcel.readLong()
        // A stored 0 becomes null. A Date at or before the epoch is written as 0 or less, so it
        // also comes back as null.
        createdAt = if (createdAtTime > 0)
            Date(createdAtTime)
        else
            null
        modifiedAt = if (modifiedAtTime > 0)
            Date(modifiedAtTime)
        else
            null
        // The companions of Field and Document act as their Parcelable creators; a null list
        // written by writeTypedList comes back as null.
        fields = parcel.createTypedArrayList(Field)
        documents = parcel.createTypedArrayList(Document)
        // The enum is rebuilt from its name, so an unknown name throws here.
        localStatus = CrudAction.valueOf(parcel.readString()!!)
        prevCategoryId = parcel.readInt()
    }

    // Fields, documents, dates, localStatus and prevCategoryId are ignored, so two Secrets that
    // differ only in those are equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Secret) return false

        if (id != other.id) return false
        if (categoryId != other.categoryId) return false
        if (title != other.title) return false
        if (primaryFieldId != other.primaryFieldId) return false
        if (primaryFieldValue != other.primaryFieldValue) return false
        if (isFav != other.isFav) return false
        if (favDisplayOrder != other.favDisplayOrder) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same properties that equals compares, in the same order, so equal Secrets get
        // equal hash codes.
        var result = id
        result = 31 * result + categoryId
        result = 31 * result + title.hashCode()
        result = 31 * result + primaryFieldId
        result = 31 * result + (primaryFieldValue?.hashCode() ?: 0)
        result = 31 * result + (if (isFav) 1 else 0)
        result = 31 * result + favDisplayOrder
        return result
    }

    override fun toString(): String {
        return "Secret(id=$id, categoryId=$categoryId, title=$title, primaryFieldId=$primaryFieldId, primaryFieldValue=$primaryFieldValue, isFav=$isFav, favDisplayOrder=$favDisplayOrder)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(categoryId)
        parcel.writeString(title)
        parcel.writeValue(primaryFieldId)
        parcel.writeString(primaryFieldValue)
        parcel.writeByte(if (isFav) 1 else 0)
        parcel.writeInt(favDisplayOrder)
        // A null Date is written as 0L, which the Parcel constructor turns back into null.
        parcel.writeLong(createdAt?.time ?: 0L)
        parcel.writeLong(modifiedAt?.time ?: 0L)
        parcel.writeTypedList(fields)
        parcel.writeTypedList(documents)
        parcel.writeString(localStatus.name)
        parcel.writeInt(prevCategoryId)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Android looks up the static CREATOR field to rebuild Secrets from a Parcel; naming the
    // companion CREATOR provides it.
    companion object CREATOR : Parcelable.Creator<Secret> {
        override fun createFromParcel(parcel: Parcel): Secret {
            return Secret(parcel)
        }

        override fun newArray(size: Int): Array<Secret?> {
            return arrayOfNulls(size)
        }
    }
}
