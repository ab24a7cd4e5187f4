/*
 * Wraps the authentication DAO taken from the database at construction and passes password
 * observation, credential writes and the active-password check straight to it. isPinType reads the
 * stored password twice and treats it as a PIN only when it both parses as a number and is six
 * characters long.
 */
package com.valbevan.securevault.repository

import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.dao.AuthenticationDao
import com.valbevan.securevault.data.local.entity.Authentication

class AuthenticationService(database: SVDatabase) {
    private val authenticationDao: AuthenticationDao = database.getAuthenticationDao()

    fun observePassword(password: String) = authenticationDao.observeExists(password)

    fun isAuthenticationValid(authentication: Authentication) =
        authenticationDao.clearAndInsert(authentication)

    fun saveAuthentication(authentication: Authentication) {
        authenticationDao.insert(authentication)
    }

    suspend fun hasPassword(): Boolean {
        return authenticationDao.isAuthenticationActive()
    }

    // A PIN is a numeric password of length six
    suspend fun isPinType(): Boolean {
        return try {
            // The parsed value is discarded; parsing only serves to jump to the catch for
            // non-numeric text, so "12ab56" gives false.
            authenticationDao.getCurrentPassword().toLong()
            authenticationDao.getCurrentPassword().length == 6
        } catch (e: NumberFormatException) {
            false
        }
    }
}
