/*
 * Room access to the fields of a secret, looked up by group or by secret.
 */
package com.valbevan.securevault.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.valbevan.securevault.data.local.entity.Field

@Dao
interface FieldDao {
    /**
     * Returns the new row id assigned by autoGenerate.
     */
    @Insert
    fun insert(field: Field): Long

    @Insert
    fun insertAll(fields: List<Field>): List<Long>

    @Query("SELECT * FROM field WHERE groupId=:groupId")
    fun getByGroupId(groupId: Int): LiveData<List<Field>>

    @Query("SELECT * FROM field WHERE secret_id = :secretId")
    fun getBySecretId(secretId: Int): LiveData<List<Field>>

    @Query("SELECT COUNT(*) FROM field WHERE secretId=:secretId")
    fun countBySecretId(secretId: Int): Int

    @Query("DELETE FROM field WHERE secret_id = :secretId")
    fun deleteBySecretId(secretId: Int): Int

    @Update
    fun update(field: Field): Int

    @Delete
    fun delete(field: Field): Int
}
