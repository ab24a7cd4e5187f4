/*
 * Room access to documents attached to secrets; the write methods return the generated row ids or
 * the number of rows changed.
 */
package com.valbevan.securevault.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.valbevan.securevault.data.local.entity.Document

@Dao
interface DocumentDao {
    @Insert
    fun insertAll(documents: List<Document>): List<Long>

    @Query("SELECT * FROM document WHERE secretId=:secretId")
    fun getBySecretId(secretId: Int): LiveData<List<Document>>

    @Query("SELECT COUNT(*) FROM document WHERE secretId=:secretId")
    fun countBySecretId(secretId: Int): Int

    @Query("DELETE FROM document WHERE secret_id = :secretId")
    fun deleteBySecretId(secretId: Int): Int

    @Update
    fun update(document: Document): Int

    @Delete
    fun deleteAll(documents: List<Document>): Int
}
