/*
 * Hosts a grid of gallery images that are loaded from GalleryViewModel into a list shared with
 * GalleryImageAdapter. Taps and long presses go to the view model while selection mode is on;
 * outside selection mode a tap opens PhotoPreviewActivity. Buttons and the toolbar title react to
 * view model LiveData through small observer classes. The activity finishes in two ways: when
 * exitRequestData delivers a value, or when the preview returns RESULT_OK, in which case the
 * preview's data is passed on as this activity's result.
 */
package com.valbevan.securevault.ui.documentselector.gallery

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valbevan.securevault.R
import com.valbevan.securevault.model.ImageItem
import com.valbevan.securevault.ui.photopreview.PhotoPreviewActivity
import com.valbevan.securevault.viewmodel.GalleryViewModel

class GalleryActivity : AppCompatActivity(), AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, View.OnClickListener {

    private lateinit var viewModel: GalleryViewModel
    /**
     * This is the same list instance handed to the adapter, so it must be changed in place and
     * never reassigned.
     */
    private val images: ArrayList<ImageItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gallery)

        viewModel = ViewModelProvider(this).get(GalleryViewModel::class.java)
        val imageAdapter = GalleryImageAdapter(this@GalleryActivity, images)
        val gridView = findViewById<GridView>(R.id.gvGallery)
        val buttonSelect = findViewById<Button>(R.id.buttonSelect)
        val buttonOkay = findViewById<Button>(R.id.buttonOkay)
        val titleView = findViewById<TextView>(R.id.tvTitle)
        val toolbarBack = findViewById<ImageView>(R.id.ivToolbarBack)
        gridView.adapter = imageAdapter
        gridView.onItemClickListener = this@GalleryActivity
        gridView.onItemLongClickListener = this@GalleryActivity
        toolbarBack.setOnClickListener(this@GalleryActivity)
        buttonOkay.setOnClickListener(this@GalleryActivity)
        buttonSelect.setOnClickListener(this@GalleryActivity)

        viewModel.toolbarTitleData.observe(this, TitleObserver(titleView))
        viewModel.hasSelectionData.observe(this, ButtonOkayObserver(buttonOkay))
        viewModel.selectionModeData.observe(this, GalleryRefreshObserver(imageAdapter))
        viewModel.selectButtonVisibleData.observe(this, ButtonSelectObserver(buttonSelect))
        viewModel.getAllImages().observe(this, object : Observer<List<ImageItem>> {
            override fun onChanged(imageItems: List<ImageItem>) {
                // Clearing and refilling the shared list in place, then notifying, keeps the
                // adapter's view of the data current without creating a new adapter.
                images.clear()
                images.addAll(imageItems)
                imageAdapter.notifyDataSetChanged()
            }
        })

        // Observed with a no-op only so that the LiveData is active while this activity is
        // started.
        viewModel.subtitleData.observe(this, NoOpObserver)

        viewModel.exitRequestData.observe(this, object : Observer<Int?> {
            override fun onChanged(exitRequestCode: Int?) {
                // -1 returns the selected items with RESULT_OK and 0 returns RESULT_CANCELED; any
                // other value, including null, sets no result but still finishes below.
                when(exitRequestCode) {
                    -1 -> {
                        val data = Intent()
                        // Only items whose isSelected flag is set are returned, in grid order;
                        // with none selected an empty list is still sent.
                        val result = java.util.ArrayList<ImageItem>()
                        for (item in images) {
                            if (item.isSelected) {
                                result.add(item)
                            }
                        }
                        data.putExtra("images", result)
                        setResult(RESULT_OK, data)
                    }
                    0 -> setResult(RESULT_CANCELED)
                }
                finish()
            }
        })
    }

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        i: Int,
        id: Long
    ) {
        // This expects selectionModeData to already hold a value when an item is tapped; the
        // non-null assertion throws otherwise.
        val selectionMode: Boolean = viewModel.selectionModeData.value!!
        if (selectionMode) {
            viewModel.onItemClick(i)
        } else {
            //Open Image in Preview Activity
            val intent = Intent(this, PhotoPreviewActivity::class.java)
            val data: ArrayList<ImageItem> = ArrayList()
            // The preview gets a one-item list built from the tapped image's path, with id 0 and
            // marked as selected.
            data.add(ImageItem(0, images[i].path, true))
            intent.putExtra("images", data)
            // Request code 102 ties this launch to the check in onActivityResult.
            startActivityForResult(intent, 102)
        }
    }

    override fun onItemLongClick(
        parent: AdapterView<*>?,
        view: View?,
        i: Int,
        id: Long
    ): Boolean {
        viewModel.onItemLongClick(i)
        return true
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the preview closes the gallery, and the preview's Intent becomes
        // this activity's result; other results leave the gallery open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back does not finish directly here; any exit has to come back through the
        // exitRequestData observer.
        viewModel.handleBack()
    }

    override fun onClick(v: View?) {
        val id: Int? = v?.id
        if (id != null) {
            when(id) {
                R.id.ivToolbarBack -> {
                    // The toolbar arrow is routed through onBackPressed so it behaves exactly like
                    // the system back action.
                    onBackPressed()
                }
                R.id.buttonSelect -> {
                    viewModel.enterSelectionMode()
                }
                R.id.buttonOkay -> {
                    // Like back, the Okay button only informs the view model; finishing happens in
                    // the exitRequestData observer.
                    viewModel.resetExitRequest()
                }
            }
        }
    }

    class TitleObserver(private val titleView: TextView) : Observer<String> {
        override fun onChanged(title: String?) {
            titleView.text = title
        }
    }

    class ButtonOkayObserver(private val buttonOkay: Button) : Observer<Boolean> {
        override fun onChanged(visibility: Boolean?) {
            // The non-null assertion requires the LiveData to emit only true or false; GONE also
            // removes the button from layout.
            if (visibility!!) {
                buttonOkay.visibility = View.VISIBLE
            } else {
                buttonOkay.visibility = View.GONE
            }
        }
    }

    class GalleryRefreshObserver(
        private val imageAdapter: GalleryImageAdapter
    ) : Observer<Boolean> {
        override fun onChanged(selectionMode: Boolean?) {
            // The adapter keeps its own selection flag, so it has to be updated before the grid is
            // redrawn.
            imageAdapter.setSelectionMode(selectionMode!!)
            imageAdapter.notifyDataSetChanged()
        }

    }

    class ButtonSelectObserver(private val buttonSelect: Button) : Observer<Boolean> {
        override fun onChanged(visibility: Boolean?) {
            if (visibility!!) {
                buttonSelect.visibility = View.VISIBLE
            } else {
                buttonSelect.visibility = View.GONE
            }
        }
    }


    object NoOpObserver : Observer<String> {
        override fun onChanged(t: String?) {
            //Do Nothing
        }
    }
}
