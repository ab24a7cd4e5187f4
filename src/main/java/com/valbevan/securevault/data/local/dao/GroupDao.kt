/*
 * Room access to FieldMaster rows in the groupfieldmaster table; getAll leaves out deleted rows
 * and orders the rest by displayOrder, lowest first.
 */
package com.valbevan.securevault.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.valbevan.securevault.data.local.entity.FieldMaster

@Dao
interface GroupDao {
    @Insert
    fun insertAll(fieldMasters: List<FieldMaster>): List<Long>

    @Query("SELECT * FROM groupfieldmaster WHERE isDeleted=false ORDER BY displayOrder ASC")
    fun getAll(): LiveData<List<FieldMaster>>
}
