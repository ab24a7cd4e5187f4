package com.valbevan.securevault.repository

import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.dao.FieldMasterDao
import com.valbevan.securevault.data.local.dao.FieldTypeDao

class FolderRepository(database: SVDatabase) {
    private val folderDao: FieldTypeDao = database.getFieldTypeDao()
    private val itemDao: FieldMasterDao = database.getFieldMasterDao()
    /**
     * Fetched once at construction, so every getItems() call returns this same object.
     */
    private val items = itemDao.getAll()

    fun getItems() = items
    fun getFolder(id: Int) = folderDao.getById(id)
}
