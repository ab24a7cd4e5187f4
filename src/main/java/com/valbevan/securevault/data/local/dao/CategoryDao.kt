/*
 * Room access to categories, where each category's count is the number of its secrets with
 * isArchived = 0.
 */
package com.valbevan.securevault.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.valbevan.securevault.data.local.entity.Category

@Dao
interface CategoryDao {
    @Insert
    fun insertAll(categories: List<Category>)

    /**
     * Here count is computed live by the subquery, not read from the stored column; updateCount
     * writes the same number into that column.
     */
    @Query("SELECT category.*, (SELECT COUNT(*) FROM secret WHERE secret.categoryId=category.id AND secret.isArchived = 0) as count FROM category")
    fun getAll(): LiveData<List<Category>>

    @Query("SELECT category.*, (SELECT COUNT(*) FROM secret WHERE secret.categoryId=:id AND secret.isArchived = 0) as count FROM category WHERE id=:id")
    fun getById(id: Int): LiveData<Category>

    @Query("DELETE FROM category WHERE id=:id")
    fun deleteById(id: Int)

    @Query("UPDATE category SET count=(SELECT COUNT(*) FROM secret WHERE categoryId=:id AND secret.isArchived = 0) WHERE id=:id")
    fun updateCount(id: Int)
}
