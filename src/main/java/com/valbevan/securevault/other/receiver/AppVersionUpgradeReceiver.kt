/*
 * When it receives a broadcast, this receiver reads the stored app version, immediately saves the
 * fixed value 34, and only when the stored value was below 30 runs a one-time document migration.
 * The migration finds document rows whose type is 'jpgjpg', renames each file under
 * filesDir/documents, and rewrites the row. Because the version is saved before the migration
 * runs, a migration that stops partway is not repeated on later broadcasts.
 */
package com.valbevan.securevault.other.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.SettingsPreferences
import kotlinx.coroutines.GlobalScope
import java.io.File

class AppVersionUpgradeReceiver : BroadcastReceiver() {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context?, intent: Intent?) {
        val currentVersion = SettingsPreferences.getAppVersion(context!!)
        val latestVersion = 34
        Log.d("VERSION_UPGRADE", "From $currentVersion to $latestVersion")
        SettingsPreferences.setAppVersion(context,latestVersion)
        if (currentVersion < 30) {
            // alter document db to remove double extension
           val db = SVDatabase.getDatabase(context, GlobalScope)
            // LIKE with no wildcards matches only the exact type 'jpgjpg', ignoring ASCII case in
            // SQLite.
            val cursor = db.query("SELECT id, file_name FROM document WHERE document_type LIKE 'jpgjpg'", null)
            while(cursor.moveToNext()){
                val id = cursor.getString(cursor.getColumnIndexOrThrow("id"))
                val file = cursor.getString(cursor.getColumnIndexOrThrow("file_name"))
                // replace changes every occurrence, so for example "scan.jpgjpg" becomes
                // "scan.jpg".
                val newFile = file.replace("jpgjpg","jpg")

                val success = File(context.filesDir, "documents/$file")
                    .renameTo(File(context.filesDir, "documents/$newFile"))

                // The row is updated only after the rename succeeds, so the stored name keeps
                // pointing at a file on disk; a failed rename leaves both the file and the row as
                // they were.
                if(success){
                    val update = "UPDATE document SET file_name = ?, document_type = 'jpg' WHERE id = ?"
                    db.openHelper.writableDatabase.execSQL(update, arrayOf<Any?>(newFile, id))
                }
            }
            cursor.close()
        }
    }
}
