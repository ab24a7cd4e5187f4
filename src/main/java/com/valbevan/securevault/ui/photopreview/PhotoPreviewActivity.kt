/*
 * Shows photos full screen in a pager, in one of two modes chosen by the launching intent. If an
 * "images" extra is present, it previews picked ImageItems, and Done returns them with RESULT_OK.
 * Otherwise it browses stored Documents, and Delete removes the current one and returns the rest.
 * The path list is built once in onCreate and handed to ImagePagerAdapter. currentIndex starts
 * from the "index" extra, follows page scrolling and tells the delete confirmation which document
 * to remove. The system back button and the toolbar back button both return RESULT_CANCELED.
 */
package com.valbevan.securevault.ui.photopreview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.valbevan.securevault.R
import com.valbevan.securevault.alert.AlertDialogFragment
import com.valbevan.securevault.alert.AlertListener
import com.valbevan.securevault.model.ImageItem
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.viewmodel.PhotoPreviewViewModel
import java.io.File

class PhotoPreviewActivity: AppCompatActivity(), ViewPager.OnPageChangeListener {

    private lateinit var viewModel: PhotoPreviewViewModel
    private var currentIndex = 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // While scrolling, position is the first visible page; once the pager settles, it is the
        // shown page. For example, settling on page 2 reports position 2 with offset 0.
        currentIndex = position
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onBackPressed() {
        // The explicit cancel tells the caller that nothing changed.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_preview)
        val vpPhotos = findViewById<ViewPager>(R.id.vpPhotos)
        val documents = intent.getParcelableArrayListExtra<Document>("documents")
        val selectedImages = intent.getParcelableArrayListExtra<ImageItem>("images")
        currentIndex = intent.getIntExtra("index", 0)
        viewModel = ViewModelProviders.of(this).get(PhotoPreviewViewModel::class.java)
        val photos = ArrayList<String>()
        // The "images" extra alone selects the mode, so if both lists are passed the documents
        // stay unshown.
        if (selectedImages != null) {
            findViewById<Button>(R.id.ivToolbarDone).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivToolbarDelete).visibility = View.GONE
            for (selectedImage in selectedImages) {
                // Every selected item is assumed to carry a path.
                photos.add(selectedImage.path!!)
            }
        } else {
            findViewById<Button>(R.id.ivToolbarDone).visibility = View.GONE
            findViewById<ImageView>(R.id.ivToolbarDelete).visibility = View.VISIBLE
            if (documents != null) {
                for (document in documents) {
                    // A document with id greater than 0 is read from filesDir, and any other from
                    // cacheDir. For example, id 5 with fileName a.jpg gives
                    // <filesDir>/documents/a.jpg.
                    val storagePath =
                        if (document.id > 0) filesDir?.absolutePath else cacheDir?.absolutePath
                    val filePath = "$storagePath/documents"
                    photos.add(File(filePath, document.fileName).path)
                }
            }
        }
        val pagerAdapter = ImagePagerAdapter(supportFragmentManager, photos)
        vpPhotos.adapter = pagerAdapter
        // With smoothScroll false, the pager opens directly on the chosen photo. The listener is
        // added only afterwards, so this jump sends no callbacks; currentIndex was already set
        // from the extra.
        vpPhotos.setCurrentItem(currentIndex, false)
        vpPhotos.addOnPageChangeListener(this)
        findViewById<Button>(R.id.ivToolbarDone).setOnClickListener {
            val intent = Intent().apply {
                // The selected list goes back as it was received.
                putExtra("images", selectedImages)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<ImageView>(R.id.ivToolbarDelete).setOnClickListener(DeleteClickListener(documents))
        findViewById<ImageView>(R.id.ivToolbarBack).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private inner class DeleteClickListener(private val documents: ArrayList<Document>?): View.OnClickListener {
        override fun onClick(v: View?) {
            // The listener is set after show, which still works because a confirmation click can
            // only come later from the user.
            val deleteConfirmation = AlertDialogFragment.FACTORY.newInstance(3)
            deleteConfirmation.show(supportFragmentManager, AlertDialogFragment::class.simpleName)
            deleteConfirmation.listener = DeleteConfirmationCallback()
        }

        private inner class DeleteConfirmationCallback: AlertListener {
            override fun onPositiveClick() {
                // This relies on the "documents" extra, which the Delete button needs since it is
                // shown only in document mode.
                val document = documents!![currentIndex]
                // A nonzero id first goes through deleteDocument, then deleteActualDocument once
                // the first LiveData emits. Only then is the list trimmed and the activity
                // finished, so both steps finish before the result is sent.
                if (document.id != 0) {
                    viewModel.deleteDocument(document)
                        .observe(this@PhotoPreviewActivity, Observer {
                            viewModel.deleteActualDocument(document)
                                .observe(this@PhotoPreviewActivity, Observer {
                                    // The item at currentIndex is removed when this callback runs,
                                    // and the remaining list is returned under "documents".
                                    documents.removeAt(currentIndex)
                                    val intent = Intent().apply {
                                        putExtra("documents", documents)
                                    }
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                })
                        })
                } else {
                    // With id 0, only the entry in the returned list is removed, with no view
                    // model call.
                    documents.removeAt(currentIndex)
                    val intent = Intent().apply {
                        putExtra("documents", documents)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            override fun onNegativeClick() {}
        }
    }
}
