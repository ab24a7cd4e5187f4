/*
 * Holds the category list from SecretRepository as LiveData. It is fetched once when the view
 * model is created and then returned by every getFolders call.
 */
package com.valbevan.securevault.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.repository.SecretRepository

class FolderViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = SecretRepository(SVDatabase.getDatabase(application, viewModelScope))
    /**
     * Property initialisers run in order, so repository already exists when getCategories is
     * called.
     */
    private val folders: LiveData<List<Category>> = repository.getCategories()

    fun getFolders(): LiveData<List<Category>> {
        return folders
    }

}
