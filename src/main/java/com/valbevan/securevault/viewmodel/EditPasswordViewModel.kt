/*
 * Backs a secret edit screen. It builds a SecretRepository from the shared database and exposes
 * LiveData lookups of a secret's category, documents and fields. It wraps save, update, delete and
 * export calls in liveData blocks that each emit the repository result once. Before a save,
 * applyFields decides which field value the secret shows as primary.
 */
package com.valbevan.securevault.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.valbevan.securevault.SVApplication
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.model.InputType
import com.valbevan.securevault.repository.SecretRepository
import java.util.Date

class EditPasswordViewModel(application: Application) : AndroidViewModel(application) {

    var vaultApplication: SVApplication
        private set
    private val repository : SecretRepository

    init {
        vaultApplication = application as SVApplication
        val database = SVDatabase.getDatabase(application, viewModelScope)
        repository = SecretRepository(database)
        // Both results are thrown away, so these calls matter only for what they do inside the
        // repository.
        repository.getCategories()
        repository.getFavoriteSecrets()
    }

    fun getCategory(categoryId : Int) : LiveData<Category> {
        return repository.getCategory(categoryId)
    }

    fun getSecret(secretId : Int): LiveData<Secret> {
        return repository.getSecret(secretId)
    }

    fun getDocuments(secretId : Int ): LiveData<List<Document>> {
        return repository.getDocuments(secretId)
    }

    fun getFields(secretId: Int): LiveData<List<Field>> {
        return repository.getFields(secretId)
    }

    fun saveActualDocuments(documents: List<Document>): LiveData<Boolean> = liveData {
        emit(repository.exportDocuments(vaultApplication,documents))
    }

    fun saveSecret(secret: Secret): LiveData<Boolean> {
        // Two separate Date() calls run before the coroutine starts, so createdAt and modifiedAt
        // can differ by a few milliseconds.
        secret.createdAt = Date()
        secret.modifiedAt = Date()
        return liveData {
                emit(repository.saveSecret(secret))
        }
    }

    /**
     * With a nonzero primaryFieldId, this copies that field's current value into primaryFieldValue
     * and leaves the value unchanged if no field has that id. With id 0, linkFieldToSecret picks
     * the field instead.
     */
    fun applyFields(secret: Secret, fields: ArrayList<Field>) {
        if(secret.primaryFieldId != 0){
            val primaryField = fields.firstOrNull{field -> field.id ==  secret.primaryFieldId}
            if (primaryField != null) {
                secret.primaryFieldValue = primaryField.value
            }
        }else{
            linkFieldToSecret(secret,fields)
        }
    }

    /**
     * Only Text, URL, Email, Phone and Number fields qualify, and they keep their list order. For
     * example, fields [Password, Email, URL] give [Email, URL], so Email is chosen.
     */
    private fun linkFieldToSecret(secret: Secret, fields: ArrayList<Field>) {
        val filteredFields = ArrayList<Field>()
        for(field in fields){
            if(field.fieldType == InputType.Text.name
                || field.fieldType == InputType.URL.name
                || field.fieldType == InputType.Email.name
                || field.fieldType == InputType.Phone.name
                || field.fieldType == InputType.Number.name){
                filteredFields.add(field)
            }
        }

        if (filteredFields.isNotEmpty()) {
            // A field with id 0 has no id to link. Instead, the first field in the full list with
            // the same title and value is flagged isPrimaryField, and the secret itself is left
            // unchanged.
            if (filteredFields[0].id == 0) {
                fields.firstOrNull { field ->
                    filteredFields[0].title == field.title
                            && filteredFields[0].value == field.value
                }?.isPrimaryField = true
            } else {
                secret.primaryFieldId = filteredFields[0].id
                secret.primaryFieldValue = filteredFields[0].value
            }
        }
    }

    fun updateSecret(secret: Secret): LiveData<Boolean> {
        // Only modifiedAt is refreshed, so createdAt keeps the value it already had.
        secret.modifiedAt = Date()
        return liveData {
            emit(repository.updateSecret(secret))
        }
    }

    fun deleteSecret(secret: Secret): LiveData<Boolean> {
        return liveData {
            emit(repository.deleteSecret(vaultApplication,secret))
        }
    }

}
