package com.valbevan.securevault.repository

import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.dao.FieldMasterDao
import com.valbevan.securevault.data.local.dao.FieldTypeDao

class TemplateRepository(database: SVDatabase) {
    private val fieldTypeDao: FieldTypeDao = database.getFieldTypeDao()
    private val fieldMasterDao: FieldMasterDao = database.getFieldMasterDao()
    /**
     * Fetched once at construction, so every getTemplates() call returns this same object.
     */
    private val templates = fieldMasterDao.getAll()

    fun getTemplates() = templates
    fun getFieldType(id: Int) = fieldTypeDao.getById(id)
}
