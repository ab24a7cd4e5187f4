/*
 * Shows a full-screen, transparent dialog that adds documents from either the camera screen or the
 * gallery screen. Tapping an entry first checks permissions. It then opens the screen, or asks for
 * permission through an explanatory alert or the system prompt. onRequestPermissionsResult turns
 * the answer into opening the screen, asking again, or sending the user to app settings.
 * onActivityResult copies each returned image into a documents folder under the cache directory
 * and builds a Document for it. With a positive secretId the batch goes to the shared
 * DocumentViewModel; otherwise the listener receives it.
 */
package com.valbevan.securevault.picker

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.valbevan.securevault.R
import com.valbevan.securevault.alert.AlertDialogFragment
import com.valbevan.securevault.alert.AlertListener
import com.valbevan.securevault.model.ImageItem
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.viewmodel.DocumentViewModel
import com.valbevan.securevault.ui.documentselector.camera.CameraXActivity
import com.valbevan.securevault.ui.documentselector.gallery.GalleryActivity
import java.io.File
import java.util.Date
import kotlin.io.copyTo

class DocumentPickerDialog : DialogFragment(), View.OnClickListener {

    /**
     * Only receives documents when they are not saved through the view model.
     */
    private var listener: DocumentSelectionListener? = null
    /**
     * Read from the "secretId" argument in onCreateDialog; newInstance stores -1, and only values
     * above 0 take the view-model save path.
     */
    private var secretId = -1
    /**
     * Taken from the host activity's ViewModel store in onCreate, so the instance is shared with
     * that activity.
     */
    private lateinit var viewModel: DocumentViewModel

    /*
    *  Check for storage and camera permissions, then open the camera
    * */
    private fun requestCameraPermissions() {
        // The camera opens directly only when both storage and camera are already granted; any
        // other case falls through to a request.
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                openCamera()
                return
            }
        }
        // Alert 1 is shown only when a rationale is due for both permissions; if just one needs
        // it, the system prompt is shown directly.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        ) {
            val alertDialog = AlertDialogFragment.FACTORY.newInstance(1)
            alertDialog.show(
                fragmentManager!!, AlertDialogFragment::class
                    .simpleName
            )
            // On a positive click both permissions are asked for again; a negative click does
            // nothing and leaves this picker open.
            alertDialog.listener = object : AlertListener {
                override fun onPositiveClick() {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ), REQUEST_PERMISSION_CAMERA_ACCESS
                    )
                }

                override fun onNegativeClick() {}
            }
        } else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), REQUEST_PERMISSION_CAMERA_ACCESS
            )
        }
    }

    /*
    *  Open Camera Activity
    * */
    private fun openCamera() {
        Log.d(DocumentPickerDialog::class.simpleName, "CAMERA ACCESS")
        startActivityForResult(
            Intent(
                activity,
                CameraXActivity::class.java
            ), CAMERA_REQUEST
        )
    }

    /*
    * Open gallery activity
    * */
    private fun openGallery() {
        Log.d(DocumentPickerDialog::class.simpleName, "PHOTO GALLERY")
        startActivityForResult(
            Intent(
                activity,
                GalleryActivity::class.java
            ), GALLERY_REQUEST
        )
    }

    /**
     * Opens this app's system details page, the only place left to grant a permission the user has
     * denied for good; a null context throws here.
     */
    private fun openAppSettings(context: Activity?) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.fromParts("package", context!!.packageName, null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        context.startActivity(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers the storage request made by pickFromGallery or by alert 2.
        if (requestCode == REQUEST_PERMISSION_READ_STORAGE) {
            // Every entry must be granted; an empty grantResults leaves allGranted true, so the
            // gallery opens.
            var allGranted = true
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                }
            }
            if (allGranted) {
                openGallery()
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A denial with no rationale due means the system will not ask again, so alert 5
                // offers the settings page instead.
                val alertDialog = AlertDialogFragment.FACTORY.newInstance(5)
                alertDialog.show(
                    fragmentManager!!, AlertDialogFragment::class.simpleName
                )
                alertDialog.listener = object : AlertListener {
                    override fun onPositiveClick() {
                        openAppSettings(activity!!)
                    }

                    override fun onNegativeClick() {}
                }
            } else {
                // A denial with a rationale due: alert 2 explains and retries the storage request.
                val alertDialog = AlertDialogFragment.FACTORY.newInstance(2)
                alertDialog.show(
                    fragmentManager!!, AlertDialogFragment::class.simpleName
                )
                alertDialog.listener = object : AlertListener {
                    override fun onPositiveClick() {
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_PERMISSION_READ_STORAGE
                        )
                    }

                    override fun onNegativeClick() {}
                }
            }
        }
        if (requestCode == REQUEST_PERMISSION_CAMERA_ACCESS) {
            var allGranted = true
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                }
            }
            if (allGranted) {
                openCamera()
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            ) {
                // Both permissions still allow a rationale, so alert 1 explains and asks for both
                // again.
                val alertDialog = AlertDialogFragment.FACTORY.newInstance(1)
                alertDialog.show(
                    fragmentManager!!, AlertDialogFragment::class
                        .simpleName
                )
                alertDialog.listener = object : AlertListener {
                    override fun onPositiveClick() {
                        requestPermissions(
                            arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                            ), REQUEST_PERMISSION_CAMERA_ACCESS
                        )
                    }

                    override fun onNegativeClick() {}
                }
            } else {
                // Any other denial, including one where only one permission allows a rationale,
                // leads to alert 4 and the settings page.
                val alertDialog = AlertDialogFragment.FACTORY.newInstance(4)
                alertDialog.show(
                    fragmentManager!!, AlertDialogFragment::class.simpleName
                )
                alertDialog.listener = object : AlertListener {
                    override fun onPositiveClick() {
                        openAppSettings(activity!!)
                    }

                    override fun onNegativeClick() {}
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The window is stretched to the whole screen on each resume, so taps beside the card land
        // on clOutside and dismiss the dialog.
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.let {
            it.window!!.setLayout(width, height)
            it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        // Must run before setContentView; the platform rejects window features requested after
        // content is added.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val view: View = activity!!.layoutInflater
            .inflate(R.layout.df_document_picker, null)
        val layout = view.findViewById<ConstraintLayout>(R.id.clOutside)
        layout.setOnClickListener {
            dismiss()
        }
        dialog.setContentView(view)
        // Throws if the fragment has no arguments; a bundle without the key gives 0, which takes
        // the listener path.
        secretId = arguments?.getInt("secretId")!!
        val tvCamera = view.findViewById<TextView>(R.id.tvCamera)
        val tvGallery = view.findViewById<TextView>(R.id.tvGallery)
        val btCancel = view.findViewById<Button>(R.id.buttonCancel)
        tvCamera.setOnClickListener(this)
        tvGallery.setOnClickListener(this)
        btCancel.setOnClickListener(this)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Same pattern as the camera flow but for storage alone; a granted result returns through
     * request code 201 and opens the gallery.
     */
    fun pickFromGallery() {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            openGallery()
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val dialog = AlertDialogFragment.FACTORY.newInstance(2)
                dialog.show(
                    fragmentManager!!, AlertDialogFragment::class
                        .simpleName
                )
                dialog.listener = object : AlertListener {
                    override fun onPositiveClick() {
                        requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_PERMISSION_READ_STORAGE
                        )
                    }

                    override fun onNegativeClick() {}
                }
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_READ_STORAGE
                )
            }
        }
    }

    fun setListener(listener: DocumentSelectionListener?) {
        this.listener = listener
    }

    override fun onClick(view: View?) {
        // A null view or an unknown id matches no branch and is ignored.
        when (view?.id) {
            R.id.tvCamera -> {
                requestCameraPermissions()
            }
            R.id.tvGallery -> {
                pickFromGallery()
            }
            R.id.buttonCancel -> {
                dialog?.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // && binds tighter than ||, so this returns on any non-OK result or on a request code that
        // is neither gallery nor camera.
        if (resultCode != Activity.RESULT_OK || requestCode != GALLERY_REQUEST && requestCode != CAMERA_REQUEST) return

        // An OK result with no intent throws; a missing "images" extra skips the block and leaves
        // the dialog open.
        val images = data!!.getParcelableArrayListExtra<ImageItem>("images")
        val documents = ArrayList<Document>()
        images?.let {
            for ((index, item) in images.withIndex()) {
                // Takes the text after the last dot, or "jpg" if there is none, e.g. "/a/b.png"
                // gives "png".
                val ext = item.path!!.substringAfterLast('.', "jpg")
                // The index is appended as text, not added, e.g. time 5000 and index 2 give
                // "50002.png".
                val fileName: String = Date().time.toString() + index + "." + ext
                val cacheFile = File(
                    context?.cacheDir!!
                        .absolutePath + "/documents", fileName
                ) // Temporary Copy from Cache Directory
                // Kotlin's copyTo creates the missing documents folder and, with overwrite true,
                // replaces a file of the same name.
                File(item.path!!).copyTo(cacheFile, true)
                // Carries the current secretId, which is -1 when the dialog was built with
                // newInstance.
                documents.add(Document(0 ,secretId, fileName, ext, Date()))
            }

            // Short-circuit means addDocuments runs only for a positive secretId; a null or empty
            // result falls back to the listener.
            if(secretId > 0
                && viewModel.addDocuments(documents)?.isNotEmpty() == true) {
                // Dismisses on the first emission whatever its value, observed with this fragment
                // as the lifecycle owner.
                viewModel.saveActualDocuments(documents).observe(this, { success ->
                    dismiss()
                })
            } else {
                // With no listener set, the cached copies stay on disk and the dialog still
                // closes.
                listener?.onDocumentsSaved(documents)
                this.dismiss()
            }
        }
    }

    companion object {
        /**
         * The 10x codes tag activity results and the 20x codes tag permission results; each
         * callback checks only its own pair.
         */
        private const val CAMERA_REQUEST = 101
        private const val GALLERY_REQUEST = 103
        private const val REQUEST_PERMISSION_READ_STORAGE = 201
        private const val REQUEST_PERMISSION_CAMERA_ACCESS = 202

        /**
         * A secretId of -1 always routes the picked documents to the listener.
         */
        fun newInstance(): DocumentPickerDialog {
            return newInstanceWithSecretId(-1)
        }

        /**
         * The id travels in the arguments bundle, which the fragment manager restores when the
         * fragment is recreated.
         */
        fun newInstanceWithSecretId(secretId: Int): DocumentPickerDialog {
            val bundle = Bundle()
            bundle.putInt("secretId", secretId)
            val fragment = DocumentPickerDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the fragment is not attached to an activity, since the view model is scoped
        // to it.
        this.viewModel = activity?.let {
            ViewModelProviders.of(it).get(DocumentViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
    }
}
