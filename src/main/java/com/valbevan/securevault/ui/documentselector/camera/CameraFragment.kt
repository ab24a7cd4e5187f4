/*
 * Launches the system camera to write one photo to a fixed file in the app cache, then hands that
 * file back to the host activity as its result and finishes it. The capture starts only on first
 * creation, and the outcome is read in onActivityResult. That step reports a single selected
 * ImageItem, or cancels when no camera app exists, the capture fails or the file stays empty.
 */
package com.valbevan.securevault.ui.documentselector.camera

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.valbevan.securevault.model.ImageItem
import java.io.File

/**
 * Takes one photo through the device's camera app (the system capture intent), written to
 * cache/camera/photo.jpg, and ends CameraXActivity with it as the "images" result.
 */
class CameraFragment : Fragment() {

    /**
     * A new File on each access but always the same path; it needs the fragment attached, since
     * requireContext throws otherwise.
     */
    private val photoFile: File
        get() = File(requireContext().cacheDir, "camera/photo.jpg")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; a recreated fragment waits for the pending result.
        if (savedInstanceState == null) {
            photoFile.parentFile?.mkdirs()
            // Removing an old photo first lets the size check in onActivityResult tell whether
            // this capture actually wrote the file.
            photoFile.delete()
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws.
            val uri = FileProvider.getUriForFile(
                requireContext(), requireContext().packageName + ".fileprovider", photoFile
            )
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            try {
                startActivityForResult(intent, CAPTURE_REQUEST)
            } catch (e: ActivityNotFoundException) {
                // With no app to take the intent, the flow ends cancelled instead of waiting for a
                // result that never comes.
                finishWith(Activity.RESULT_CANCELED, null)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CAPTURE_REQUEST) return
        // Both RESULT_OK and a non-empty file are needed, since a camera app can report success
        // without writing.
        if (resultCode == Activity.RESULT_OK && photoFile.length() > 0) {
            val images = arrayListOf(ImageItem(0, photoFile.path, true))
            finishWith(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("images", images))
        } else {
            finishWith(Activity.RESULT_CANCELED, null)
        }
    }

    private fun finishWith(resultCode: Int, data: Intent?) {
        requireActivity().setResult(resultCode, data)
        requireActivity().finish()
    }

    companion object {
        private const val CAPTURE_REQUEST = 301
    }
}
