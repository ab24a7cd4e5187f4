/*
 * Provides the view screen for one secret with LiveData over that secret, its category, documents
 * and fields, plus the total secret count, all read through SecretRepository. updateSecret stamps
 * the modification time and then runs the repository update inside a liveData builder.
 * deleteCachedDocument removes the documents folder under the cache directory. The builder-based
 * methods do their work only once the returned LiveData has an active observer.
 */
package com.valbevan.securevault.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.repository.SecretRepository
import java.io.File
import java.util.Date

class ViewPasswordViewModel(private val application: Application): AndroidViewModel(application) {

    private val mutableMessage = MutableLiveData<String>()
    /**
     * The database is created with this view model's scope.
     */
    private val repository: SecretRepository = SecretRepository(SVDatabase.getDatabase(application, viewModelScope))

    val message: LiveData<String>
        get() = mutableMessage

    fun getCategory(categoryId: Int): LiveData<Category> = repository.getCategory(categoryId)
    fun getSecret(secretId: Int): LiveData<Secret> = repository.getSecret(secretId)
    fun getSecretCount(): LiveData<Int> = repository.getSecretCount()
    fun getDocuments(secretId: Int): LiveData<List<Document>> = repository.getDocuments(secretId)
    fun getFields(secretId: Int): LiveData<List<Field>> = repository.getFields(secretId)

    fun updateSecret(secret: Secret): LiveData<Boolean> {
        // The timestamp is written to the caller's object before the update runs, so it stays
        // changed even if the update reports failure.
        secret.modifiedAt = Date()
        return liveData { emit(repository.updateSecret(secret)) }
    }

    private fun clearDocumentCache(): Boolean{
        // The target is cacheDir/documents, which is separate from the filesDir/documents files
        // that the version-upgrade migration renames.
        val directory = application.cacheDir.absolutePath + "/documents"
        val cache = File(directory)
        // deleteRecursively returns true when the folder is gone afterwards, which includes the
        // case where it never existed.
        return cache.deleteRecursively()
    }

    /**
     * The deletion runs inside the builder, off the caller, once an observer subscribes, and the
     * result is emitted as a single Boolean.
     */
    fun deleteCachedDocument(): LiveData<Boolean> = liveData { emit(clearDocumentCache()) }

}
