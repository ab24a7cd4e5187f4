/*
 * Supplies field templates from FolderRepository. The template list is fetched once in init and
 * reused, while getTemplateDetail goes to the repository again on every call.
 */
package com.valbevan.securevault.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.entity.FieldMaster
import com.valbevan.securevault.data.local.entity.FieldType
import com.valbevan.securevault.repository.FolderRepository

class TemplateViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: FolderRepository
    private val templates: LiveData<List<FieldMaster>>

    init {
        val db = SVDatabase.getDatabase(application, viewModelScope)
        repository= FolderRepository(db)
        // repository must be assigned before this line, because templates is read from it.
        templates = repository.getTemplates()
    }

    fun getTemplates(): LiveData<List<FieldMaster>> {
        return templates
    }

    /**
     * Nothing is cached here. Each call asks the repository again, so an observer should keep the
     * LiveData it gets rather than call again for the same id.
     */
    fun getTemplateDetail(templateId: Int): LiveData<FieldType> {
        return repository.getFieldType(templateId)
    }

}
