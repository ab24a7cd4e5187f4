package com.valbevan.securevault.ui.documentselector.camera

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.valbevan.securevault.R

/**
 * This [Fragment] requests permissions and, once granted, it will navigate to the next fragment
 */
class PermissionsFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the permission is already granted, this navigates straight to the camera from
        // onCreate and no prompt is shown.
        if (!hasPermissions(requireContext())) {
            // Request camera-related permissions
            requestPermissions(CameraPermissions.getRequiredPermissions(), REQUEST_CODE_PERMISSIONS)
        } else {
            // Otherwise, permission is granted -> navigate to camera fragment. The activity's
            // layout is still inflating here, so the controller comes from the host fragment.
            NavHostFragment.findNavController(this).navigate(PermissionsFragmentDirections
                .actionPermissionsToCamera())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results for other request codes are ignored; 10 is the code sent from onCreate.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Only the first result is checked, which covers all because a single permission is
            // requested. An empty array, as when the request is interrupted, counts as denied.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission request granted", Toast.LENGTH_LONG).show()
                Navigation.findNavController(requireActivity(), R.id.fragment_container).navigate(PermissionsFragmentDirections
                    .actionPermissionsToCamera())
            } else {
                // On denial no navigation happens and the request is not repeated here.
                Toast.makeText(context, "Permission request denied", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {

        private const val REQUEST_CODE_PERMISSIONS = 10

        /** Convenience method used to check if all permissions required by this app are granted */
        fun hasPermissions(context: Context) = CameraPermissions.getRequiredPermissions().all {
            // True only when every listed permission is granted; an empty list would count as
            // granted.
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
