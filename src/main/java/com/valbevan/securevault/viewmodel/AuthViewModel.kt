/*
 * Gives screens the password and account checks from AuthenticationService, which is built over
 * the shared database with this view model's scope. Most methods pass straight through.
 * isAccountCreated blocks its caller until a suspend check returns. isPinType answers through a
 * LiveData that stays empty until its coroutine sets the result.
 */
package com.valbevan.securevault.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.entity.Authentication
import com.valbevan.securevault.repository.AuthenticationService
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AuthViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AuthenticationService(SVDatabase.getDatabase(application, viewModelScope))

    fun verifyPassword(password: String): LiveData<Boolean> = repository.observePassword(password)

    fun validateAuthentication(authentication: Authentication): Boolean = repository.isAuthenticationValid(authentication)

    fun saveAuthentication(authentication: Authentication) = repository.saveAuthentication(authentication)

    /**
     * runBlocking holds the calling thread until hasPassword finishes, which lets callers get a
     * plain Boolean.
     */
    fun isAccountCreated(): Boolean = runBlocking { repository.hasPassword() }

    /**
     * A new LiveData is made on each call. viewModelScope runs on the main dispatcher, so setting
     * value from inside the coroutine is allowed.
     */
    fun isPinType(): LiveData<Boolean> = MutableLiveData<Boolean>().also {
        viewModelScope.launch {
            it.value = repository.isPinType()
        }
    }
}
