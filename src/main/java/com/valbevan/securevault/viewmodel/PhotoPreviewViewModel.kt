/*
 * Lets the UI delete a single document, with each delete returned as a LiveData that emits one
 * result. Both calls go through a SecretRepository built on the app database. deleteActualDocument
 * uses the repository's file deletion, and deleteDocument deletes the record by passing a
 * one-element list.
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

class PhotoPreviewViewModel(private val application: Application) : AndroidViewModel(application) {

    private val repository = SecretRepository(SVDatabase.getDatabase(application, viewModelScope))

    fun deleteActualDocument(document: Document) = liveData {
        emit(repository.deleteDocumentFile(application, document))
    }

    fun deleteDocument(document: Document): LiveData<Int> = liveData {
        emit(repository.deleteDocuments(listOf(document)))
    }


}
