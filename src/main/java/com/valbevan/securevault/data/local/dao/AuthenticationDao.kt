/*
 * Room queries over stored authentication passwords; clearAndInsert deactivates every row before
 * adding a new one, inside one transaction.
 */
package com.valbevan.securevault.data.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.valbevan.securevault.data.local.entity.Authentication

@Dao
interface AuthenticationDao {
    @Query("SELECT EXISTS (SELECT 1 FROM authentication WHERE password=:password)")
    fun hasPassword(password: String): Boolean

    @Query("SELECT EXISTS (SELECT l.authenticationId, l.isActive, l.lastActiveTime, l.sessionDuration, l.sessionExpiry FROM login l)")
    suspend fun isAuthenticationActive(): Boolean

    @Query("SELECT password FROM authentication WHERE isActive=1 LIMIT 1")
    suspend fun getCurrentPassword(): String

    @Query("SELECT EXISTS (SELECT 1 FROM authentication WHERE password=:password)")
    fun observeExists(password: String): LiveData<Boolean>

    @Query("UPDATE authentication SET isActive=0")
    fun clear()
    @Insert
    fun insert(authentication: Authentication)

    @Transaction
    fun clearAndInsert(authentication: Authentication): Boolean {
        if(hasPassword(authentication.password)) {
            return false
        }
        clear() //Setting isActive to 0 for all the previous authentications
        insert(authentication) //And creating the new authentication
        return true
    }
}
