package com.valbevan.securevault.repository

import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.dao.FileDao
import com.valbevan.securevault.data.local.dao.GroupDao

class FolderRepository(database: SVDatabase) {
    private val folderDao: FileDao = database.getFieldTypeDao()
    private val itemDao: GroupDao = database.getFieldMasterDao()
    /**
     * Fetched once at construction, so every getItems() call returns this same object.
     */
    private val items = itemDao.getAll()

    fun getItems() = items
    fun getFolder(id: Int) = folderDao.getById(id)
}
