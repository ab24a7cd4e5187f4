/*
 * Supplies the argument-free navigation action from the permissions screen to the camera screen;
 * the private constructor leaves only the companion's factory.
 */
package com.valbevan.securevault.ui.documentselector.camera

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.valbevan.securevault.R

class PermissionsFragmentDirections private constructor() {
    companion object {
        fun actionPermissionsToCamera(): NavDirections =
            ActionOnlyNavDirections(R.id.action_permissions_to_camera)
    }
}
