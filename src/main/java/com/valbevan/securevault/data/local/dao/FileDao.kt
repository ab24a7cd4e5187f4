/*
 * Room access to FieldType rows in the filetype table; getById emits a row only while its
 * isDeleted flag is false.
 */
package com.valbevan.securevault.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.valbevan.securevault.data.local.entity.FieldType

@Dao
interface FileDao {
    @Insert
    fun insertAll(fieldTypes: List<FieldType>): List<Long>

    @Query("SELECT * FROM filetype where id=:id AND isDeleted=false")
    fun getById(id: Int): LiveData<FieldType>
}
