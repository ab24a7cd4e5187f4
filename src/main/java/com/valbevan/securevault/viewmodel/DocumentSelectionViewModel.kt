/*
 * Drives a photo grid's selection mode. Each Document's isUploaded flag serves as its selection
 * mark, and selectedIndices mirrors which positions are marked. Clicks and long clicks toggle
 * single items, and selectAll toggles every item. cancelSelection and deleteSelected clear the
 * marks and restore browse mode. Every change updates LiveData flags, a title and a select-all
 * label for the UI to observe. Because items are changed in place, the list is reassigned to its
 * own LiveData so that observers redraw.
 */
package com.valbevan.securevault.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.SVDatabase
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.repository.SecretRepository

class DocumentSelectionViewModel(application: Application) : AndroidViewModel(application) {

    private val documents: MutableLiveData<List<Document>> = MutableLiveData()

    private val browseMode: MutableLiveData<Boolean> = MutableLiveData()
    private val deleteEnabled: MutableLiveData<Boolean> = MutableLiveData()
    private val selectMode: MutableLiveData<Boolean> = MutableLiveData()
    private val selectedCount: MutableLiveData<Int> = MutableLiveData()
    private val title: MutableLiveData<String> = MutableLiveData()
    private val selectAllLabel: MutableLiveData<String> = MutableLiveData()
    private val hint: MutableLiveData<String> = MutableLiveData()

    // Positions of the documents currently marked as selected
    private val selectedIndices = arrayListOf<Int>()
    private val repository: SecretRepository

    init {
        val db = SVDatabase.getDatabase(application, viewModelScope)
        repository= SecretRepository(db)
        browseMode.value = true
        deleteEnabled.value = false
        selectMode.value = false
        title.value = application.getString(R.string.all_photos)
        selectAllLabel.value = application.getString(R.string.select_all)
        documents.value = arrayListOf<Document>()
    }

    fun getSelectAllLabel(): LiveData<String> {
        return selectAllLabel
    }

    fun getDocuments(): MutableLiveData<List<Document>> {
        return documents
    }

    fun getHint(): LiveData<String> {
        return hint
    }

    fun getTitle(): LiveData<String> {
        return title
    }

    fun getBrowseMode(): LiveData<Boolean> {
        return browseMode
    }

    fun getDeleteEnabled(): LiveData<Boolean> {
        return deleteEnabled
    }

    fun getSelectMode(): LiveData<Boolean> {
        return selectMode
    }

    fun getSelectedCount(): LiveData<Int> {
        return selectedCount
    }

    /**
     * Counts the isUploaded flags in the list, not the size of selectedIndices. The assertion
     * holds because init and setDocuments only store non-null lists.
     */
    private fun countSelected(): Int {
        return documents.value!!.count { it.isUploaded }
    }

    private fun resetSelectionState() {
        selectMode.value = false
        title.value = getApplication<Application>().getString(R.string.all_photos)
        browseMode.value = true
        deleteEnabled.value = false
    }

    /**
     * Example with 3 documents: if all 3 are marked, the count equals the size and everything is
     * cleared. If 2 are marked, all 3 are flagged and only the missing position is added. An empty
     * list counts 0 == 0 and takes the clearing branch.
     */
    private fun toggleSelectAll() {
        if (countSelected() == documents.value?.size) {
            selectAllLabel.value = getApplication<Application>().getString(R.string.select_all)
            resetSelectionState()
            documents.value!!.let { images ->
                for (i in selectedIndices) {
                    images[i].isUploaded = false
                }
            }
            selectedIndices.clear()
            // Setting the same list again is what notifies observers of the flags changed above.
            documents.value = documents.value
        } else {
            selectAllLabel.value = getApplication<Application>().getString(R.string.cancel)

            documents.value!!.let { images ->
                for (i in images.indices) {
                    val image = images[i]
                    image.isUploaded = true
                    if (!selectedIndices.contains(i)) {
                        selectedIndices.add(i)
                    }
                }
            }
            browseMode.value = false
            selectMode.value = true
            deleteEnabled.value = countSelected() !== 0
            // With 2 marked items the title reads "2 Selected".
            title.value = "${countSelected()} Selected"
        }
    }

    /**
     * position must index into the current list. The flag is flipped and published first, then
     * selectedIndices is updated. If the count drops to 0, showTapHint keeps select mode on with
     * delete disabled.
     */
    private fun toggleItem(position: Int) {
        val selectImage = documents.value!![position]
        selectImage.isUploaded =
            !selectImage.isUploaded
        documents.value = documents.value

        if (selectedIndices.contains(position)) {
            selectedIndices.remove(position)
        } else {
            selectedIndices.add(position)
        }
        if (countSelected() !== 0) {
            title.value = "${countSelected()} Selected"
            deleteEnabled.value = true
            browseMode.value = false
            selectMode.value = true
            if (countSelected() == documents.value?.size ?: false) {
                // The label changes to cancel only when every item is marked, so the next
                // selectAll clears them.
                selectAllLabel.value = getApplication<Application>().getString(R.string.cancel)
            } else {
                selectAllLabel.value = getApplication<Application>().getString(R.string.select_all)
            }
        } else {
            showTapHint()
        }
    }

    /**
     * Relies on selectMode having a value, which init gives it. Outside select mode the method
     * only sets selectedCount to 0.
     */
    fun cancelSelection() {
        if (selectMode.value!!) {
            resetSelectionState()
            documents.value!!.let { images ->
                for (i in selectedIndices) {
                    val image = images[i]
                    image.isUploaded = false
                }
            }
            selectedIndices.clear()
            documents.value = documents.value
        } else {
           selectedCount.value = 0
        }
    }

    fun deleteSelected() {
        // The cast holds because init and setDocuments both store ArrayLists.
        val images = documents.value as ArrayList<Document>
        val removedImages = documents.value!!.filter { it.isUploaded }
        // Files are removed only when the repository reports at least one deleted row. The
        // in-memory list is pruned either way.
        if (repository.deleteDocuments(removedImages) > 0) {
            repository.deleteDocumentFiles(getApplication(), removedImages)
        }
        // -1 is set before the list changes, and cancelSelection sets 0 instead.
        selectedCount.value = -1
        images.removeAll(images.filter { it.isUploaded })
        selectedIndices.clear()
        documents.value = images
        selectMode.setValue(false)
        deleteEnabled.value = false
        resetSelectionState()
    }

    fun onItemClick(position: Int) {
        toggleItem(position)
    }

    /**
     * Enters select mode before toggling. deleteEnabled is computed before the toggle, and
     * toggleItem then updates it from the new count.
     */
    fun onItemLongClick(position: Int) {
        if (!selectMode.value!!) {
            browseMode.setValue(false)
            deleteEnabled.value = countSelected() !== 0
            selectMode.setValue(true)
        }
        toggleItem(position)
    }

    fun selectAll() {
        toggleSelectAll()
    }

    /**
     * Leaves the grid in select mode with nothing marked and delete off, showing a fixed prompt as
     * the title.
     */
    fun showTapHint() {
        browseMode.value = false
        deleteEnabled.value = false
        selectMode.value = true
        title.value = "Tap photo to select"
    }

    /**
     * selectedIndices is left as it is, so its positions then refer to the new list.
     */
    fun setDocuments(documents: ArrayList<Document>) {
        this.documents.value = documents
    }
}
