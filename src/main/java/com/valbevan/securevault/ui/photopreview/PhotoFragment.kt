/*
 * Displays one image file in a zoomable SubsamplingScaleImageView. newInstance stores the path in
 * the arguments under "documentPath", and onCreate reads it back into documentPath. onCreateView
 * then reads the file's orientation and scale values and loads the image from the same path. This
 * relies on the framework calling onCreate before onCreateView, so the path is already set when
 * the view is built.
 */
package com.valbevan.securevault.ui.photopreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valbevan.securevault.R
import com.valbevan.securevault.util.ImageOrientationReader
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.io.File

/**
 * Fragment that holds single photo.
 */
class PhotoFragment: Fragment() {

    /**
     * It stays null until onCreate runs. The !! in onCreateView throws if the fragment was made
     * without the arguments that newInstance puts in.
     */
    private var documentPath: String? = null
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        fun newInstance(documentPath: String): PhotoFragment {
            val photoFragment = PhotoFragment()
            val bundle = Bundle()
            // Passing the path in the arguments Bundle lets it survive when the system recreates
            // the fragment, which a constructor parameter would not.
            bundle.putString("documentPath", documentPath)
            photoFragment.arguments = bundle
            return photoFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.f_photo, container, false)
        val ivPhotoPreview = view.findViewById<SubsamplingScaleImageView>(R.id.ivPhotoPreview)
        // ImageOrientationReader reads the orientation and scale values from the file's own
        // metadata.
        val imageProperty = ImageOrientationReader.readImageProperty(File(documentPath!!))
        // Orientation goes to the image view, while scaleX and scaleY are set on the view itself.
        ivPhotoPreview.orientation = imageProperty.orientation
        ivPhotoPreview.scaleX = imageProperty.scaleX
        ivPhotoPreview.scaleY = imageProperty.scaleY
        // The image loads from the same path that the metadata was read from.
        ivPhotoPreview.setImage(ImageSource.uri(documentPath!!))
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            documentPath = it.getString("documentPath")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Clears the cached data for this fragment
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }
}
