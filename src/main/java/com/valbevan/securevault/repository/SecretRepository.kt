/*
 * Connects the database's category, secret, field and document tables with the app's document
 * files. Lists of secrets, categories and favourites are requested once at construction and shared
 * by all callers. saveSecret, updateSecret and deleteSecret each run on Dispatchers.IO inside one
 * database transaction, so a secret row, its fields, its documents and the category counts change
 * together. The primary field's id and value are also copied onto the secret row. Document files
 * live under filesDir/documents: exportDocuments moves staged copies there from
 * cacheDir/documents, and deleteDocumentFiles removes them.
 */
package com.valbevan.securevault.repository

import android.content.Context
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.dao.CategoryDao
import com.valbevan.securevault.data.local.dao.DocumentDao
import com.valbevan.securevault.data.local.dao.FieldDao
import com.valbevan.securevault.data.local.dao.SecretDao
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.model.CrudAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class SecretRepository(private val database: SVDatabase) {
    private val categoryDao: CategoryDao = database.getCategoryDao()
    private val secretDao: SecretDao = database.getSecretDao()
    private val fieldDao: FieldDao = database.getFieldDao()
    private val documentDao: DocumentDao = database.getDocumentDao()
    /**
     * These three queries run once here, so every call to their getters returns the same object.
     */
    private val secrets = secretDao.getAll()
    private val categories = categoryDao.getAll()
    private val favoriteSecrets = secretDao.getFavorites()

    fun getCategories() = categories
    fun getCategory(id: Int) = categoryDao.getById(id)
    fun getSecrets() = secrets
    fun getSecret(id: Int) = secretDao.getById(id)
    fun getSecretCount() = secretDao.getCount()
    fun getDocuments(secretId: Int) = documentDao.getBySecretId(secretId)
    fun getFields(secretId: Int) = fieldDao.getBySecretId(secretId)
    fun getFavoriteSecrets() = favoriteSecrets
    fun getSecretsByCategory(id: Int) = secretDao.getByCategoryId(id)
    fun deleteDocumentFile(context: Context, document: Document): Boolean {
        val storageDir = context.filesDir.absolutePath + "/documents"
        // The Boolean from delete() is ignored, so this returns true even when no file existed.
        File(storageDir, document.fileName).delete()
        return true
    }

    fun deleteDocumentFiles(context: Context, documents: List<Document>): Boolean {
        for (document in documents) {
            val storageDir = context.filesDir.absolutePath + "/documents"
            File(storageDir, document.fileName).delete()
        }
        return true
    }

    fun updateDocument(document: Document) = documentDao.update(document)
    fun deleteDocuments(documents: List<Document>) = documentDao.deleteAll(documents)

    /**
     * Fields and documents are deleted before the secret row. The category count is then updated
     * for the secret's category.
     */
    suspend fun deleteSecret(context: Context, secret: Secret): Boolean {
        var success = false
        withContext(Dispatchers.IO) {
            database.runInTransaction(Runnable {
                fieldDao.deleteBySecretId(secret.id)
                documentDao.deleteBySecretId(secret.id)
                secretDao.delete(secret)
                categoryDao.updateCount(secret.categoryId)
                // File deletion is done inside the transaction block, but files removed from disk
                // stay gone if the transaction is rolled back.
                secret.documents?.let { deleteDocumentFiles(context, it) }
                // success becomes true only when the block reaches this last step; an exception
                // thrown earlier propagates instead of reaching the return.
                success = true
            })
        }
        return success
    }

    fun insertDocuments(documents: List<Document>) = documentDao.insertAll(documents)
    fun exportDocuments(context: Context, documents: List<Document>): Boolean {
        for (document in documents) {
            // Each staged copy in cacheDir/documents overwrites any file of the same name in
            // filesDir/documents and is then deleted from the cache.
            val tempDocument = File(context.cacheDir.absolutePath + "/documents", document.fileName)
            tempDocument.copyTo(File(context.filesDir.absolutePath + "/documents", document.fileName), true)
            tempDocument.delete()
        }
        return true
    }

    suspend fun saveSecret(secret: Secret): Boolean {
        var success = false
        withContext(Dispatchers.IO) {
            database.runInTransaction(Runnable {
                // The generated row id is written back onto the secret so its fields and documents
                // can point to it.
                val secretId = secretDao.insert(secret).toInt()
                secret.id = secretId
                categoryDao.updateCount(secret.categoryId)
                secret.fields?.let {
                    var fieldIndex: Int? = null
                    var fieldValue: String? = null
                    // The loop remembers the last primary field's position. For fields [A,
                    // B(primary), C], fieldIndex is 1, and insertAll returns ids in list order, so
                    // fIds[1] is B's new id.
                    for ((index, field) in (it as ArrayList<Field>).withIndex()) {
                        field.secretId = secretId
                        if (field.isPrimaryField) {
                            fieldIndex = index
                            fieldValue = field.value
                        }
                    }

                    val fIds = fieldDao.insertAll(it)
                    if (fieldIndex != null) {
                        secret.primaryFieldId = fIds[fieldIndex].toInt()
                        secret.primaryFieldValue = fieldValue
                        // This second write stores the primary field's id and value on the secret
                        // row that was just inserted.
                        secretDao.update(secret)
                    }
                }
                secret.documents?.let {
                    for (document in it) {
                        document.secretId = secretId
                    }
                    documentDao.insertAll(it)
                }
                success = true
            })
        }
        return success
    }

    suspend fun updateSecret(secret: Secret): Boolean {
        var success = false
        withContext(Dispatchers.IO) {
            database.runInTransaction(Runnable {
                secretDao.update(secret)
                // Counts are refreshed for both the old and the new category, but only when the
                // category changed.
                if (secret.categoryId != secret.prevCategoryId) {
                    categoryDao.updateCount(secret.categoryId)
                    categoryDao.updateCount(secret.prevCategoryId)
                }

                secret.fields?.let {
                    for (field in it) {
                        // Each field's localStatus decides whether it is inserted, updated or
                        // deleted; any other status leaves the row untouched.
                        when(field.localStatus) {
                            CrudAction.CREATED -> {
                                field.secretId = secret.id
                                val fId = fieldDao.insert(field)
                                if (field.isPrimaryField) {
                                    // A newly created primary field gets its id from the insert,
                                    // so the secret row is rewritten with it.
                                    secret.primaryFieldId = fId.toInt()
                                    secret.primaryFieldValue = field.value
                                    secretDao.update(secret)
                                }
                            }
                            CrudAction.UPDATED -> {
                                fieldDao.update(field)
                                if (field.isPrimaryField) {
                                    // An updated field keeps its existing id, which is copied onto
                                    // the secret together with the new value.
                                    secret.primaryFieldId = field.id
                                    secret.primaryFieldValue = field.value
                                    secretDao.update(secret)
                                }
                            }
                            CrudAction.DELETED -> fieldDao.delete(field)
                            else -> {}
                        }
                    }
                }
                success = true
            })
        }
        return success
    }
}
