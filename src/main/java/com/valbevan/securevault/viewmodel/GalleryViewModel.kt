/*
 * Drives a gallery screen's image list and its selection mode through LiveData that the UI
 * observes. getAllImages starts a coroutine that queries the device's images, newest first, on the
 * IO dispatcher. Then, on the main thread, it carries the current selection over to the new list
 * and publishes it. Click, long-click and back calls flip ImageItem.isSelected in place and keep
 * selectedPositions in step with those flags. They also update the title, select-button and
 * selection-mode values together. Back outside selection mode posts an exit request, which the
 * observer clears with resetExitRequest.
 */
package com.valbevan.securevault.viewmodel

import android.app.Application
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valbevan.securevault.R
import com.valbevan.securevault.model.ImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * Set to an empty list in init, so the many !! reads below rely on init having run first.
     */
    private val imagePaths = MutableLiveData<List<ImageItem>>()
    private val selectButtonVisible = MutableLiveData<Boolean>()
    val selectButtonVisibleData: LiveData<Boolean> get() = selectButtonVisible
    private val hasSelection = MutableLiveData<Boolean>()
    val hasSelectionData: LiveData<Boolean> get() = hasSelection
    /**
     * 0 means an exit was requested and -1 means it was handled, so an observer can tell a new
     * request from one already acted on.
     */
    private val exitRequest = MutableLiveData<Int>()
    val exitRequestData: LiveData<Int> get() = exitRequest
    private val toolbarTitle = MutableLiveData<String>()
    val toolbarTitleData: LiveData<String> get() = toolbarTitle
    private val subtitle = MutableLiveData<String>()
    val subtitleData: LiveData<String> get() = subtitle
    private var selectionMode = MutableLiveData<Boolean>()
    val selectionModeData: LiveData<Boolean> get() = selectionMode
    /**
     * Indices into the current imagePaths list of the selected items; they mirror the isSelected
     * flags and must be remapped whenever the list is replaced.
     */
    private val selectedPositions = ArrayList<Int>()

    init {
        selectButtonVisible.value = true
        hasSelection.value = false
        selectionMode.value = false
        toolbarTitle.value = application.getString(R.string.gallery)
        imagePaths.value = ArrayList()
    }

    /**
     * Counts the isSelected flags on the current list rather than trusting selectedPositions; for
     * example, three flagged items give 3.
     */
    private fun countSelected(): Int {
        var count = 0
        for (image in imagePaths.value!!) {
            if (image.isSelected) {
                count++
            }
        }
        return count
    }

    private fun exitSelectionMode() {
        selectionMode.value = false
        toolbarTitle.value = application.getString(R.string.gallery)
        selectButtonVisible.value = true
        hasSelection.value = false
    }

    private fun toggleSelection(position: Int) {
        // The item is changed in place, so the next line reassigns the same list only to make
        // LiveData notify its observers.
        imagePaths.value!![position].isSelected = !imagePaths.value!![position].isSelected
        imagePaths.value = imagePaths.value
        if (selectedPositions.contains(position))
            selectedPositions.remove(position)
        else
            selectedPositions.add(position)
        // Deselecting the last item keeps selection mode on with the prompt title; for example,
        // two selected shows "2 Selected", and deselecting both shows "Tap photo to select".
        if (countSelected() == 0) {
            enterSelectionMode()
        } else {
            toolbarTitle.value = "${countSelected()} Selected"
            hasSelection.value = true
            selectButtonVisible.value = false
            selectionMode.value = true
        }
    }

    /**
     * Returns the LiveData at once, still holding the previous list (empty at first) until the
     * query finishes; each call starts a new load.
     */
    fun getAllImages(): LiveData<List<ImageItem>> {
        viewModelScope.launch {
            loadAllImages()
        }
        return imagePaths
    }

    private suspend fun loadAllImages() {
        withContext(Dispatchers.IO) {
            val images = ArrayList<ImageItem>()
            // A null cursor leaves images empty, and that empty list still replaces the current
            // one below.
            val cursor = application.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Files.FileColumns.MIME_TYPE
                ),
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )
            cursor?.apply {
                val id = getColumnIndex(MediaStore.Images.Media._ID)
                val data = getColumnIndex(MediaStore.Images.Media.DATA)
                val type = getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)
                // moveToFirst runs only when rows exist, so the do-while reads at least one valid
                // row before moveToNext ends the loop.
                if (count > 0) {
                    moveToFirst()
                    do {
                        Log.d("TEST", "MIME - ${cursor.getString(type)}")
                        images.add(ImageItem(cursor.getInt(id), cursor.getString(data)))
                    } while (moveToNext())
                }
                close()
                Log.d("TEST", "WITH CONTEXT IO")
            }
            // LiveData.value must be set on the main thread, which also keeps every change to
            // selectedPositions on one thread.
            withContext(Dispatchers.Main) {
                // Keep the current selection on the reloaded list, matched by image id, since
                // images added or deleted meanwhile shift the positions
                val selectedIds = selectedPositions.map { imagePaths.value!![it].imageId }
                selectedPositions.clear()
                for ((index, image) in images.withIndex()) {
                    if (image.imageId in selectedIds) {
                        image.isSelected = true
                        selectedPositions.add(index)
                    }
                }
                imagePaths.value = images
            }
        }
        Log.d("TEST", "WITH CONTEXT MAIN2")
    }

    fun handleBack() {
        // In selection mode, back clears every flag and the selection instead of leaving the
        // screen.
        if (selectionMode.value!!) {
            exitSelectionMode()
            for (index in selectedPositions) {
                imagePaths.value!![index].isSelected = false
            }
            selectedPositions.clear()
            imagePaths.value = imagePaths.value
        } else {
            exitRequest.value = 0
        }
    }

    fun resetExitRequest() {
        exitRequest.value = -1
    }

    fun onItemClick(position: Int) {
        toggleSelection(position)
    }

    fun onItemLongClick(position: Int) {
        // The first long press turns selection mode on without the prompt title; toggleSelection
        // then sets the count title for the pressed item.
        if (!selectionMode.value!!) {
            selectButtonVisible.value = false
            hasSelection.value = countSelected() != 0
            selectionMode.value = true
        }
        toggleSelection(position)
    }

    /**
     * Public so the UI can start selection before any item is tapped; it is also reused when the
     * selection becomes empty.
     */
    fun enterSelectionMode() {
        selectButtonVisible.value = false
        hasSelection.value = false
        selectionMode.value = true
        toolbarTitle.value = "Tap photo to select"
    }

}
