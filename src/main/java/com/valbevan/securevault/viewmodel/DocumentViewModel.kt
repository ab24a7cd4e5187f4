/*
 * Builds a SecretRepository over the shared SVDatabase and hands document lists to it: export runs
 * inside a liveData block that emits the result once, while insert is called directly.
 */
package com.valbevan.securevault.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.repository.SecretRepository

class DocumentViewModel(application: Application) : AndroidViewModel(application) {

    private val application = application
    private val repository : SecretRepository

    init {
        val database = SVDatabase.getDatabase(application, viewModelScope)
        repository = SecretRepository(database)
    }

    fun saveActualDocuments(documents: List<Document>): LiveData<Boolean> = liveData {
        emit(repository.exportDocuments(application,documents))
    }

    /**
     * Runs on the calling thread, not in a coroutine, and returns whatever insertDocuments gives
     * back, which may be null.
     */
    fun addDocuments(documents: List<Document>): List<Long>? {
      return repository.insertDocuments(documents)
    }

}
