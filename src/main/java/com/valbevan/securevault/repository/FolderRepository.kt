package com.valbevan.securevault.repository

import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.dao.FileDao
import com.valbevan.securevault.data.local.dao.GroupDao

class FolderRepository(database: SVDatabase) {
    private val fieldTypeDao: FileDao = database.getFieldTypeDao()
    private val fieldMasterDao: GroupDao = database.getFieldMasterDao()
    /**
     * Fetched once at construction, so every getTemplates() call returns this same object.
     */
    private val templates = fieldMasterDao.getAll()

    fun getTemplates() = templates
    fun getFieldType(id: Int) = fieldTypeDao.getById(id)
}
