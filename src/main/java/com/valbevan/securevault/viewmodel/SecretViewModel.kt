/*
 * Gives secret screens LiveData streams of categories, all secrets and favourites, all taken from
 * a SecretRepository built on the app database. These streams are fetched once, when the view
 * model is built, and are shared by every observer of it. It also returns single-result LiveData
 * for favourite toggles and deletes.
 */
package com.valbevan.securevault.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.repository.SecretRepository

class SecretViewModel(private val application: Application) : AndroidViewModel(application) {

    private val repository = SecretRepository(SVDatabase.getDatabase(application, viewModelScope))
    val categories = repository.getCategories()
    val allSecrets = repository.getSecrets()
    val favouriteSecrets = repository.getFavoriteSecrets()

    fun getSecretsByCategory(categoryId: Int) = repository.getSecretsByCategory(categoryId)

    /**
     * Flips isFav on the passed object right away. The liveData block, which runs the update,
     * starts only once something observes the returned LiveData.
     */
    fun toggleFavourite(secret: Secret): LiveData<Boolean> {
        secret.isFav = !secret.isFav
        return liveData {
            emit(repository.updateSecret(secret))
        }
    }

    fun deleteSecret(secret: Secret) = liveData {
        emit(repository.deleteSecret(application, secret))
    }
}
