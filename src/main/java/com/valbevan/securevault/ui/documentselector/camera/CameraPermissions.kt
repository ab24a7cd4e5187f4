package com.valbevan.securevault.ui.documentselector.camera

import android.Manifest

/**
 * Holds the permissions required by the camera screen. These permissions must be
 * requested at runtime.
 */
internal object CameraPermissions {

    /** Returns the permissions that have to be granted at run time */
    fun getRequiredPermissions(): Array<String> {
        // Returns the same array instance on every call, so callers must not modify it.
        return REQUIRED_PERMISSIONS
    }

    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
}
