/*
 * Stores app-wide flags and small values in one private SharedPreferences file named "settings",
 * with a setter and a getter for each key. Each setter opens an editor, writes one key and saves
 * it with apply. That call updates memory at once and writes to disk in the background, so a
 * getter called right afterwards sees the new value. Getters return false or 0 when a key was
 * never written. Through this object, the account-created and configuration-completed flags can
 * only be set to true.
 */
package com.valbevan.securevault.data.local

import android.content.Context

object SettingsPreferences {
    fun setBiometricEnabled(context: Context?, enabled: Boolean) {
        // The first apply is Kotlin's scope function and returns the editor; the trailing apply()
        // is the editor's own save call, and without it the value is never stored.
        context?.getSharedPreferences("settings", Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean("isBiometricEnabled", enabled)
        }?.apply()
    }
    fun isBiometricEnabled(context: Context?): Boolean {
        return context?.getSharedPreferences("settings", Context.MODE_PRIVATE)
            ?.getBoolean("isBiometricEnabled", false)!!
    }
    fun setAccountCreated(context: Context?) {
        context?.getSharedPreferences("settings", Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean("isAccountCreated", true)
        }?.apply()
    }
    fun isAccountCreated(context: Context?) =
        context?.getSharedPreferences("settings", Context.MODE_PRIVATE)
            ?.getBoolean("isAccountCreated", false)!!
    fun setCurrentCategoryId(context: Context?, categoryId: Int) {
        context?.getSharedPreferences("settings", Context.MODE_PRIVATE)?.edit()?.apply {
            putInt("currentCategoryId", categoryId)
        }?.apply()
    }
    fun getCurrentCategoryId(context: Context?): Int? {
        // Returns null only when context is null; a category id that was never saved reads as 0.
        return context?.getSharedPreferences("settings", Context.MODE_PRIVATE)
            ?.getInt("currentCategoryId", 0)
    }
    fun setConfigurationCompleted(context: Context?) {
        context?.getSharedPreferences("settings", Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean("isConfigurationCompleted", true)
        }?.apply()
    }
    fun isConfigurationCompleted(context: Context?): Boolean {
        return context?.getSharedPreferences("settings", Context.MODE_PRIVATE)
            ?.getBoolean("isConfigurationCompleted", false)!!
    }
    fun setNeedFirstSecret(context: Context, status: Boolean) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean("needFirstSecret", status)
        }?.apply()
    }
    fun isNeedFirstSecret(context: Context): Boolean {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("needFirstSecret", false)
    }
    fun setEnabledForId(context: Context, id: Long, status: Boolean) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)?.edit()?.apply {
            // The key is the id's decimal text, so id 42 is stored under "42" in the same file as
            // the named keys.
            putBoolean(id.toString(), status)
        }?.apply()
    }
    fun isEnabledForId(context: Context, id: Long): Boolean {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(id.toString(), false)
    }
    fun setAppVersion(context: Context, version: Int) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)?.edit()?.apply {
            putInt("AppVersion", version)
        }?.apply()
    }
    fun getAppVersion(context: Context): Int {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("AppVersion", 0)
    }
}
