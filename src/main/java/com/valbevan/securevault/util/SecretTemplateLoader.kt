package com.valbevan.securevault.util

import android.content.Context
import com.valbevan.securevault.data.local.entity.Secret
import com.google.gson.Gson
import java.io.IOException

/**
 * Helper class
 * Load secret template data from asset and build [Secret] object accordingly
 *
 */

object SecretTemplateLoader {

    /**
     * Load empty secret template from asset.
     *
     * @param context context to access asset through
     *
     * @return  [Secret] object contain predefined empty template in JSON object inside asset
     */
    fun loadEmptyTemplate(context: Context): Secret {

        // A missing or unreadable asset yields Secret(0, 0, ""), never null. Gson parse errors are
        // not IOException, so they are not caught here.
        return try {
            val inputStream = context.assets.open("data/secret_empty_template.json")
            val size = inputStream.available()

            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            // Decoded with the platform default charset, which is UTF-8 on Android.
            val json = String(buffer)
            Gson().fromJson(json, Secret::class.java)
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            Secret(0, 0, "")
        }
    }

    /**
     * Load template list from asset
     *
     * @param context context to access asset through
     *
     * @return List of [Secret] object contain predefined templates in JSON object inside asset
     */
    fun loadTemplates(context: Context): MutableList<Secret> {
        // If the asset is missing or unreadable, this returns an empty mutable list instead of
        // throwing.
        return try {
            val inputStream = context.assets.open("data/secret_templates.json")
            val size = inputStream.available()

            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val json = String(buffer)
            // The asset is parsed as a JSON array of Secret objects.
            Gson().fromJson(json, Array<Secret>::class.java).toMutableList()
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            mutableListOf()
        }
    }
}
