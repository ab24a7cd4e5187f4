/*
 * Room access to secrets. Each read query builds an inner derived table that joins every secret to
 * its category and adds a document count and total document size. It then joins the secret's
 * USERNAME field to fill username. Results are LiveData, so observers receive new data when the
 * queried tables change. Insert, update and delete work on single Secret rows matched by primary
 * key.
 */
package com.valbevan.securevault.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.valbevan.securevault.data.local.entity.Secret

@Dao
interface SecretDao {
    @Insert
    fun insert(secret: Secret): Long

    @Update
    fun update(secret: Secret): Int

    @Delete
    fun delete(secret: Secret): Int

    /**
     * The inner join on a USERNAME field leaves out a secret with no such field and lists a secret
     * with two of them twice. documentSize is the summed blob bytes divided by 1,048,576 and
     * rounded to two places, so 1,572,864 bytes gives 1.5. With no documents, SUM returns NULL, so
     * documentSize is NULL.
     */
    @Query("SELECT secret.*, field.value as username FROM (SELECT secret.*, category.name as categoryName, category.isLocked, category.isPredefined, (SELECT COUNT(*) from document WHERE document.secretId = secret.id) as documentCount, (SELECT ROUND(SUM(LENGTH(document.documentBlob))/(1024.0 * 1024.0), 2) FROM document WHERE document.secretId = secret.id) as documentSize FROM secret INNER JOIN category ON secret.categoryId = category.id) secret INNER JOIN field ON field.secretId = secret.id  WHERE isDeleted=false AND field.fieldType = 'USERNAME' ORDER BY secret.sortOrder ASC")
    fun getAll(): LiveData<List<Secret>>

    @Query("SELECT secret.*, field.value as username FROM (SELECT secret.*, category.name as categoryName, category.isLocked, category.isPredefined, (SELECT COUNT(*) from document WHERE document.secretId = secret.id) as documentCount, (SELECT ROUND(SUM(LENGTH(document.documentBlob))/(1024.0 * 1024.0), 2) FROM document WHERE document.secretId = secret.id) as documentSize FROM secret INNER JOIN category ON secret.categoryId = category.id) secret INNER JOIN field ON field.secretId = secret.id WHERE isDeleted=false AND categoryId = :categoryId AND field.fieldType = 'USERNAME' ORDER BY secret.sortOrder ASC")
    fun getByCategoryId(categoryId: Int): LiveData<List<Secret>>

    /**
     * Uses the same join as getAll, but keeps only rows whose isArchived is true.
     */
    @Query("SELECT secret.*, field.value as username FROM (SELECT secret.*, category.name as categoryName, category.isLocked, category.isPredefined, (SELECT COUNT(*) from document WHERE document.secretId = secret.id) as documentCount, ((SELECT ROUND(SUM(LENGTH(document.documentBlob))/(1024.0 * 1024.0), 2) FROM document WHERE document.secretId = secret.id)) as documentSize FROM secret INNER JOIN category ON secret.categoryId = category.id) secret INNER JOIN field ON field.secretId = secret.id WHERE isDeleted=false AND isArchived=true AND field.fieldType = 'USERNAME' ORDER BY secret.sortOrder ASC")
    fun getFavorites(): LiveData<List<Secret>>

    /**
     * Counts every secret row, with no filter on deletion or archive state.
     */
    @Query("SELECT COUNT(*) FROM secret")
    fun getCount(): LiveData<Int>

    /**
     * Does not filter on isDeleted, so a deleted secret is still returned by its id.
     */
    @Query("SELECT secret.*, field.value as username FROM (SELECT secret.*, category.name as categoryName, category.isLocked, category.isPredefined, (SELECT COUNT(*) from document WHERE document.secretId = secret.id) as documentCount, (SELECT ROUND(SUM(LENGTH(document.documentBlob))/(1024.0 * 1024.0), 2) FROM document WHERE document.secretId = secret.id) as documentSize FROM secret INNER JOIN category ON secret.categoryId = category.id) secret INNER JOIN field ON field.secretId = secret.id WHERE secret.id = :secretId AND field.fieldType = 'USERNAME' ORDER BY secret.sortOrder ASC")
    fun getById(secretId: Int): LiveData<Secret>
}
