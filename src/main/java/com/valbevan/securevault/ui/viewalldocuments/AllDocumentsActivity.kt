/*
 * Shows the documents passed in the launching intent as a four-column grid and lets the user
 * either preview them or select and delete them. One ArrayList is handed both to
 * DocumentGridAdapter and to DocumentSelectionViewModel. LiveData observers on the view model then
 * drive button visibility, the toolbar title and the adapter's selection mode. A tap outside
 * select mode opens PhotoPreviewActivity with request code 102; inside select mode the tap goes to
 * the view model. The activity returns the list as the "documents" extra with RESULT_OK and
 * finishes when the preview leaves the list empty, when the view model's document list becomes
 * empty, or when the selected count reaches zero.
 */
package com.valbevan.securevault.ui.viewalldocuments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.alert.AlertDialogFragment
import com.valbevan.securevault.alert.AlertListener
import com.valbevan.securevault.ui.photopreview.PhotoPreviewActivity
import com.valbevan.securevault.viewmodel.DocumentSelectionViewModel

class AllDocumentsActivity : AppCompatActivity(), AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * The same list object is given to the adapter, so refilling it in place changes what the grid
     * shows.
     */
    private lateinit var documents: ArrayList<Document>
    private lateinit var allDocumentsAdapter: DocumentGridAdapter
    private lateinit var viewModel: DocumentSelectionViewModel

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the preview started under request code 102 are handled; a cancelled
        // preview leaves the list untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            // The preview's result becomes this activity's result at once, so the caller gets it
            // even if the screen is left later by back or toolbar.
            setResult(Activity.RESULT_OK, data)
            // The list is cleared and refilled rather than replaced because the adapter holds this
            // exact object. The extra is force-unwrapped, so a RESULT_OK without "documents"
            // throws.
            documents.clear()
            documents.addAll(
                data?.getParcelableArrayListExtra<Document>(
                    "documents"
                )!!
            )
            allDocumentsAdapter.notifyDataSetChanged()
            // If the preview left no documents, the empty list is returned and the screen closes.
            if (documents.isEmpty()) {
                val intent = Intent()
                intent.putExtra("documents", documents)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Back is overridden to call cancelSelection only; this method never finishes the activity
     * itself.
     */
    override fun onBackPressed() {
        viewModel.cancelSelection()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buttonSelect -> viewModel.showTapHint()
            R.id.buttonSelectAll -> viewModel.selectAll()
            R.id.layoutDelete -> {
                // Deletion waits for confirmation: deleteSelected runs only on the positive
                // button, and the negative button does nothing.
                val alertDialogFragment = AlertDialogFragment.FACTORY.newInstance(3)
                alertDialogFragment.show(supportFragmentManager, AlertDialogFragment::class.simpleName)
                alertDialogFragment.listener = object : AlertListener {
                    override fun onPositiveClick() {
                        viewModel.deleteSelected()
                    }
                    override fun onNegativeClick() {}
                }
            }
            // The toolbar arrow behaves exactly like the system back button.
            R.id.ivToolbarBack -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_documents)

        viewModel = ViewModelProvider(this).get(DocumentSelectionViewModel::class.java)

        // The launching intent must carry "documents"; without it the force-unwrap throws during
        // creation.
        documents = intent.getParcelableArrayListExtra<Document>("documents")!!

        viewModel.setDocuments(documents);

        val tvToolbarTitle = findViewById<TextView>(R.id.tvTitle)
        val rvAllDocuments = findViewById<RecyclerView>(R.id.rvAllDocuments)
        val buttonSelectAll = findViewById<TextView>(R.id.buttonSelectAll)
        val buttonSelect = findViewById<TextView>(R.id.buttonSelect)
        val layoutDelete = findViewById<LinearLayout>(R.id.layoutDelete)
        val ivToolbarBack = findViewById<ImageView>(R.id.ivToolbarBack)

        allDocumentsAdapter = DocumentGridAdapter(documents)
        with(rvAllDocuments) {
            layoutManager = GridLayoutManager(this@AllDocumentsActivity, 4)
            // The adapter forwards cell taps and long presses to this activity's onItemClick and
            // onItemLongClick.
            allDocumentsAdapter.itemClickListener = this@AllDocumentsActivity
            allDocumentsAdapter.itemLongClickListener = this@AllDocumentsActivity
            adapter = allDocumentsAdapter
        }

        buttonSelect.setOnClickListener(this)
        buttonSelectAll.setOnClickListener(this)
        layoutDelete.setOnClickListener(this)
        ivToolbarBack.setOnClickListener(this)

        // Set title
        tvToolbarTitle.text = getString(R.string.all_photos)

        // Set up View Model observers.

        viewModel.getDeleteEnabled().observe(this, object : Observer<Boolean> {
            override fun onChanged(deleteEnabled: Boolean) {
                layoutDelete.visibility = if (deleteEnabled) View.VISIBLE else View.GONE
            }
        })

        viewModel.getBrowseMode().observe(this, object : Observer<Boolean> {
            override fun onChanged(browseMode: Boolean) {
                buttonSelect.visibility = if (browseMode) View.VISIBLE else View.GONE
            }
        })

        // Every cell is rebound on a mode change so the adapter can show or hide its checkbox and
        // overlay.
        viewModel.getSelectMode().observe(this, object : Observer<Boolean> {
            override fun onChanged(selectMode: Boolean) {
                allDocumentsAdapter.selectionMode = selectMode
                allDocumentsAdapter.notifyDataSetChanged()
                buttonSelectAll.visibility = if (selectMode) View.VISIBLE else View.GONE
            }
        })

        viewModel.getHint().observe(this, object : Observer<String?> {
            override fun onChanged(hint: String?) {
                // Hints are not displayed on this screen.
            }
        })

        viewModel.getTitle().observe(this, object : Observer<String?> {
            override fun onChanged(title: String?) {
                tvToolbarTitle.text = title
            }
        })

        viewModel.getSelectAllLabel().observe(this, object : Observer<String?> {
            override fun onChanged(selectLabel: String?) {
                buttonSelectAll.text = selectLabel
            }
        })

        // When the view model reports no documents, the activity returns its own list field, not
        // the list from the observer, and closes.
        viewModel.getDocuments().observe(this, object : Observer<List<Document>> {
            override fun onChanged(documents: List<Document>) {
                if (documents.isEmpty()) {
                    val intent = Intent()
                    intent.putExtra(
                        "documents", this@AllDocumentsActivity.documents
                    )
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        // Null and -1 leave the screen open, zero returns the list and finishes, and positive
        // counts change nothing here.
        viewModel.getSelectedCount().observe(this, object : Observer<Int?> {
            override fun onChanged(selectedCount: Int?) {
                if (selectedCount != null) {
                    if (selectedCount == -1) {
                        // -1 is ignored.
                    } else if (selectedCount == 0) {
                        val intent = Intent()
                        intent.putExtra(
                            "documents", this@AllDocumentsActivity.documents
                        )
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        })
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The select-mode LiveData must already hold a value; a null value throws here.
        if (viewModel.getSelectMode().value!!) {
            viewModel.onItemClick(position)
        } else {
            // The preview gets the whole list plus the tapped index, and its reply is handled in
            // onActivityResult under 102.
            val intent = Intent(this, PhotoPreviewActivity::class.java)
            intent.putExtra("documents", documents)
            intent.putExtra("index", position)
            startActivityForResult(intent, 102)
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        viewModel.onItemLongClick(position)
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
