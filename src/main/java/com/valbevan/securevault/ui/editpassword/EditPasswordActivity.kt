/*
 * Runs the screen for creating or editing a secret: its title, its list of fields, its attached
 * documents and its category. With a secret in the intent, onCreate observes that secret's title,
 * fields, documents and category from EditPasswordViewModel. With no secret, it first opens
 * TitleActivity and waits for it to return one under request 104. The fields and documents lists
 * are given to the two adapters at creation and later changed in place, and most changes are
 * followed by notifyDataSetChanged. Save runs validateFields, which may open the category picker
 * and re-trigger save once a category is chosen, then either updates the secret or, when its id is
 * 0, inserts it and then its documents.
 */
package com.valbevan.securevault.ui.editpassword

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.model.CrudAction
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.util.ToastHelper
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.alert.AlertDialogFragment
import com.valbevan.securevault.alert.AlertListener
import com.valbevan.securevault.ui.alert.BottomAlertDialogFragment
import com.valbevan.securevault.ui.category.CategoryPickerFragment
import com.valbevan.securevault.ui.category.CategorySelectionListener
import com.valbevan.securevault.picker.DocumentPickerDialog
import com.valbevan.securevault.picker.DocumentSelectionListener
import com.valbevan.securevault.customfield.AddCustomFieldFragment
import com.valbevan.securevault.customfield.AddFieldFragment
import com.valbevan.securevault.customfield.AddFieldListener
import com.valbevan.securevault.ui.photopreview.PhotoPreviewActivity
import com.valbevan.securevault.ui.viewalldocuments.AllDocumentsActivity
import com.valbevan.securevault.ui.viewpassword.DocumentAdapter
import com.valbevan.securevault.viewmodel.EditPasswordViewModel

/**
 * Implements the picker listener interfaces itself, so the field, document and category pickers it
 * opens call back into it; onClick is also invoked directly from handleBackPress and
 * onCategoryChosen to reuse the save path.
 */
class EditPasswordActivity : AppCompatActivity(), View.OnClickListener, AddFieldListener,
    DocumentSelectionListener, CategorySelectionListener {

    private lateinit var editPasswordAdapter: PasswordFieldAdapter
    private lateinit var documentRecyclerAdapter: DocumentAdapter

    /**
     * Working list of the secret's fields: onFieldChosen appends entries with CREATED status,
     * validateFields marks blank existing entries DELETED and drops blank new ones, and
     * hasUnsavedChanges scans it for any status other than READ.
     */
    private lateinit var fields: ArrayList<Field>
    /**
     * Documents shown in the documents section; replaced wholesale by the getDocuments observer
     * and by results 102 and 105, and prepended to by onDocumentsSaved only while the secret's id
     * is 0.
     */
    private lateinit var documents: ArrayList<Document>
    private lateinit var recyclerViewAll: RecyclerView
    /**
     * Holds the most recently created bottom sheet; onCategoryChosen dismisses it and
     * onNewFieldClicked swaps its content, so both rely on showCategoryPicker or the add-field
     * click having assigned it first, otherwise the lateinit access throws.
     */
    private lateinit var dialogFragment: BottomAlertDialogFragment
    /**
     * Null only until TitleActivity returns one for a new entry; an id of 0 selects the insert
     * branch on save instead of the update branch.
     */
    private var secret: Secret? = null
    private lateinit var viewModel: EditPasswordViewModel

    /**
     * True when the secret or any field has a status other than READ. Documents are not checked,
     * so attaching or removing documents alone does not bring up the discard prompt.
     */
    private fun hasUnsavedChanges(): Boolean {
        if (secret != null && secret?.localStatus != CrudAction.READ) return true
        for (field in fields) {
            if (field.localStatus != CrudAction.READ) return true
        }
        return false
    }

    /**
     * Refreshes the screen from a secret returned by TitleActivity: replaces the field list when
     * the secret carries fields, shows either a mapped title icon or the title's first character,
     * and shows its category or the none label. Indexing title[0] throws on an empty title.
     */
    private fun bindSecret(secret: Secret) {
        secret.fields?.let { fields ->
            this.fields.clear()
            this.fields.addAll(fields)
            editPasswordAdapter.notifyDataSetChanged()
        }
        // A title with no entry in IconProvider.titleIcons falls back to a letter avatar; for
        // example a title "Work mail" shows "W".
        if (IconProvider.titleIcons[secret.title] == null) {
            findViewById<ImageView>(R.id.ivTitle).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvFirstLetter).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvFirstLetter).text = secret.title[0].toString()
        } else {
            findViewById<ImageView>(R.id.ivTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvFirstLetter).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.ivTitle)
                .setImageResource(IconProvider.titleIcons[secret.title] ?: R.drawable.ic_title_gmail)
        }
        findViewById<TextView>(R.id.tvPasswordTitle).text = secret.title
        // Category ids above 0 are looked up through the view model; 0 or below shows the none
        // label and hides the icon.
        if (secret.categoryId > 0) {
            viewModel.getCategory(secret.categoryId).observe(this, object : Observer<Category> {
                override fun onChanged(category: Category?) {
                    findViewById<TextView>(R.id.tvCategoryButton).text = category!!.name
                    val ivCat = findViewById<ImageView>(R.id.ivCategory)
                    ivCat.visibility = View.VISIBLE
                    // The !! throws if the category name has no icon entry; the tint falls back to
                    // categoryColor1 when displayOrder has no colour mapped.
                    ivCat.setImageResource(IconProvider.categoryIcons[category.name]!!)
                    ivCat.backgroundTintList = ContextCompat.getColorStateList(
                        this@EditPasswordActivity,
                        IconProvider.categoryColors[category.displayOrder] ?: R.color.categoryColor1
                    )
                }
            })
        } else {
            findViewById<TextView>(R.id.tvCategoryButton).text = getString(R.string.none)
            findViewById<ImageView>(R.id.ivCategory).visibility = View.GONE
        }
    }

    /**
     * Opens CategoryPickerFragment in a new bottom sheet with the secret's current category
     * preselected, so secret must be non-null. shouldSave comes back as shouldClick in
     * onCategoryChosen, where true re-runs save.
     */
    private fun showCategoryPicker(shouldSave: Boolean) {
        val fragment = CategoryPickerFragment.newInstance(
            secret!!.categoryId,
            shouldSave
        )
        fragment.setSelectionListener(this)
        dialogFragment = BottomAlertDialogFragment.newInstance()
        // The sheet is tagged with the AddFieldFragment class name, the same tag the add-field
        // sheet uses.
        dialogFragment.show(supportFragmentManager, AddFieldFragment::class.java.name)
        dialogFragment.showContent(fragment)
    }

    /**
     * With pending changes, shows an alert whose positive choice runs the save path through
     * onClick and whose negative choice leaves through onBackPressed; with none, leaves at once.
     */
    private fun handleBackPress() {
        if (hasUnsavedChanges()) {
            val alertDialog = AlertDialogFragment.newInstance(6)
            alertDialog.show(supportFragmentManager, AlertDialogFragment::class.simpleName)
            alertDialog.listener = object : AlertListener {
                override fun onPositiveClick() {
                    onClick(findViewById<Button>(R.id.buttonSave))
                }

                override fun onNegativeClick() {
                    onBackPressed()
                }
            }
        } else {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_password)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Present when editing. When absent, categoryId from the intent, defaulting to 0, is
        // forwarded to TitleActivity.
        secret = intent.getParcelableExtra<Secret>("secret")
        val categoryId = intent.getIntExtra("categoryId", 0)
        viewModel = ViewModelProvider(this).get(EditPasswordViewModel::class.java)
        fields = ArrayList<Field>()
        documents = ArrayList<Document>()
        editPasswordAdapter = PasswordFieldAdapter(fields)
        documentRecyclerAdapter = DocumentAdapter(documents, this)
        recyclerViewAll = findViewById<RecyclerView>(R.id.rvFields)
        val recyclerViewDocuments = findViewById<RecyclerView>(R.id.recyclerViewDocuments)
        val tvLabelDocumentsCount = findViewById<TextView>(R.id.tvLabelDocumentsCount)
        val buttonAddField = findViewById<TextView>(R.id.buttonAddField)
        val buttonAddDocument = findViewById<TextView>(R.id.buttonAddDocument)
        val buttonSave = findViewById<Button>(R.id.buttonSave)
        val buttonSeeAll = findViewById<Button>(R.id.buttonSeeAll)
        val llCategoryButton = findViewById<LinearLayout>(R.id.llCategoryButton)
        val layoutDocumentTitle = findViewById<ConstraintLayout>(R.id.layoutDocumentTitle)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val tvPasswordTitle = findViewById<TextView>(R.id.tvPasswordTitle)
        val ivCategory = findViewById<ImageView>(R.id.ivCategory)
        val ivToolbarBack = findViewById<ImageView>(R.id.ivToolbarBack)
        val tvDelete = findViewById<TextView>(R.id.tvDelete)
        val layoutTitle = findViewById<ConstraintLayout>(R.id.layoutTitle)
        recyclerViewAll.setAdapter(editPasswordAdapter)
        recyclerViewDocuments.setAdapter(documentRecyclerAdapter)
        buttonAddField.setOnClickListener(this)
        buttonAddDocument.setOnClickListener(this)
        buttonSave?.setOnClickListener(this)
        buttonSeeAll?.setOnClickListener(this)
        ivToolbarBack.setOnClickListener(this)
        tvDelete.setOnClickListener(this)
        llCategoryButton.setOnClickListener(this)
        layoutTitle.setOnClickListener(this)
        // Editing: the four observers below keep title, fields, documents and category in step
        // with stored data, and each emission of fields or documents overwrites the local list,
        // including unsaved edits to it.
        secret?.let { s ->
            tvTitle.text = getString(R.string.edit_password)
            viewModel.getSecret(s.id).observe(this, object : Observer<Secret> {
                override fun onChanged(updated: Secret?) {
                    updated?.let {
                        // Copies the stored category into prevCategoryId on the intent's secret
                        // object, so the object sent on save carries the loaded category alongside
                        // any newly chosen categoryId.
                        s.prevCategoryId = updated.categoryId
                        tvPasswordTitle.text = updated.title
                        if (IconProvider.titleIcons[updated.title] == null) {
                            findViewById<ImageView>(R.id.ivTitle).visibility = View.INVISIBLE
                            findViewById<TextView>(R.id.tvFirstLetter).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvFirstLetter).text = updated.title[0].toString()
                        } else {
                            findViewById<ImageView>(R.id.ivTitle).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvFirstLetter).visibility = View.INVISIBLE
                            findViewById<ImageView>(R.id.ivTitle)
                                .setImageResource(IconProvider.titleIcons[updated.title] ?: R.drawable.ic_title_gmail)
                        }
                    }
                }
            })
            viewModel.getFields(s.id).observe(this, object : Observer<List<Field>> {
                override fun onChanged(fields: List<Field>?) {
                    fields?.let {
                        this@EditPasswordActivity.fields.clear()
                        this@EditPasswordActivity.fields.addAll(it)
                        this@EditPasswordActivity.editPasswordAdapter.notifyDataSetChanged()
                    }
                }
            })
            viewModel.getDocuments(s.id).observe(this, object : Observer<List<Document>> {
                override fun onChanged(docs: List<Document>?) {
                    docs?.let { documents ->
                        this@EditPasswordActivity.documents.clear()
                        this@EditPasswordActivity.documents.addAll(documents)
                        // The count label is refreshed here before the visibility and padding of
                        // the section are adjusted below.
                        tvLabelDocumentsCount.text = this@EditPasswordActivity.documents.size.toString()
                        this@EditPasswordActivity.documentRecyclerAdapter.notifyDataSetChanged()
                        // Converts dp to pixels with rounding; at density 2.0, 20dp gives (40 +
                        // 0.5).toInt() = 40 and 32dp gives 64.
                        val density = resources.displayMetrics.density
                        val padding20dp = (20 * density + 0.5f).toInt()
                        val padding32dp = (32 * density + 0.5f).toInt()
                        // With no documents, the header and list are hidden and the add button
                        // gets top padding of its own; otherwise its top padding is dropped so it
                        // sits under the list.
                        if (this@EditPasswordActivity.documents.isEmpty()) {
                            layoutDocumentTitle.visibility = View.GONE
                            recyclerViewDocuments.visibility = View.GONE
                            buttonAddDocument.setPadding(padding32dp, padding20dp, padding32dp, padding20dp)
                        } else {
                            layoutDocumentTitle.visibility = View.VISIBLE
                            recyclerViewDocuments.visibility = View.VISIBLE
                            buttonAddDocument.setPadding(padding32dp, 0, padding32dp, padding20dp)
                        }
                    }
                }
            })
            // Unlike bindSecret, this queries even when categoryId is 0 and ignores a null
            // category, leaving the button text unchanged.
            viewModel.getCategory(s.categoryId).observe(this, object : Observer<Category> {
                override fun onChanged(category: Category?) {
                    category?.let {
                        findViewById<TextView>(R.id.tvCategoryButton).text = category.name
                        ivCategory.visibility = View.VISIBLE
                        ivCategory.setImageResource(IconProvider.categoryIcons[category.name]!!)
                        ivCategory.backgroundTintList = ContextCompat.getColorStateList(
                            this@EditPasswordActivity,
                            IconProvider.categoryColors[category.displayOrder] ?: R.color.categoryColor1
                        )
                    }
                }
            })
        } ?: run {
            // New entry: nothing is loaded yet, so TitleActivity is opened under request 104; if
            // that is cancelled while secret is still null, onActivityResult finishes this screen.
            tvTitle.text = getString(R.string.new_password)
            tvLabelDocumentsCount.text = documents.size.toString()
            tvDelete.visibility = View.GONE
            val intent = Intent(this, TitleActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            startActivityForResult(intent, 104)
        }
    }

    override fun onClick(view: View?) {
        // Hides the soft keyboard on every click, including the direct calls from handleBackPress
        // and onCategoryChosen.
        KeyboardHelper.hideKeyboard(this, view)
        when (view?.id) {
            R.id.ivToolbarBack -> handleBackPress()
            // Passes the current fields to AddFieldFragment as arguments; a chosen field returns
            // through onFieldChosen, and asking for a custom field goes through onNewFieldClicked,
            // which reuses this same sheet.
            R.id.buttonAddField -> {
                val addFieldFragment =
                    AddFieldFragment.newInstance()
                val bundle = Bundle()
                bundle.putParcelableArrayList("fields", fields)
                addFieldFragment.arguments = bundle
                addFieldFragment.listener = this
                dialogFragment = BottomAlertDialogFragment.newInstance()
                dialogFragment.show(supportFragmentManager, AddFieldFragment::class.java.name)
                dialogFragment.showContent(addFieldFragment)
            }

            // Reopens TitleActivity with the current secret; the result arrives as request 104 and
            // is applied by bindSecret.
            R.id.layoutTitle -> {
                val intent = Intent(this, TitleActivity::class.java)
                intent.putExtra("secret", secret)
                startActivityForResult(intent, 104)
            }

            R.id.buttonAddDocument -> {
                // The picker is scoped to the secret's id when a secret exists; results come back
                // through onDocumentsSaved and onDocumentsSelected.
                val current = secret
                val fragment =
                    if (current != null) DocumentPickerDialog.newInstanceWithSecretId(current.id)
                    else DocumentPickerDialog.newInstance()
                fragment!!.setListener(this)
                fragment.show(supportFragmentManager, DocumentPickerDialog::class.java.name)
            }

            // After confirmation, deletes the secret and finishes as soon as the deletion LiveData
            // emits, whatever Boolean it carries; requires secret to be non-null.
            R.id.tvDelete -> {
                val alertDialog = AlertDialogFragment.newInstance(3)
                alertDialog.show(supportFragmentManager, AlertDialogFragment::class.simpleName)
                alertDialog.listener = object : AlertListener {
                    override fun onPositiveClick() {
                        viewModel.deleteSecret(secret!!)
                            .observe(this@EditPasswordActivity, object : Observer<Boolean> {
                                override fun onChanged(deleted: Boolean?) {
                                    ToastHelper.showToast(
                                        this@EditPasswordActivity, getString(
                                            R.string.secret_deleted
                                        )
                                    )
                                    finish()
                                }
                            })
                    }

                    override fun onNegativeClick() {
                    }
                }
            }

            R.id.llCategoryButton -> showCategoryPicker(false)
            // Validation can fail only to open the category picker, and choosing a category then
            // runs this branch again via callOnClick. Field statuses are applied through the view
            // model, and both lists are attached to the secret before it is stored.
            R.id.buttonSave -> {
                if (!validateFields()) return
                viewModel.applyFields(secret!!, fields)
                secret!!.fields = fields
                secret!!.documents = documents
                // A non-zero id means the secret already exists and is updated; id 0 means it is
                // inserted, then its documents are saved, then RESULT_OK is returned to the
                // caller.
                if (secret == null || secret!!.id != 0) {
                    viewModel.updateSecret(secret!!).observe(this, object : Observer<Boolean> {
                        override fun onChanged(updated: Boolean?) {
                            ToastHelper.showToast(
                                this@EditPasswordActivity,
                                getString(R.string.secret_updated)
                            )
                            finish()
                        }
                    })
                } else {
                    viewModel.saveSecret(secret!!).observe(this, object : Observer<Boolean> {
                        override fun onChanged(saved: Boolean?) {
                            // Documents are saved only after the secret save emits, which is why
                            // the second observer is nested inside the first.
                            viewModel.saveActualDocuments(documents)
                                .observe(this@EditPasswordActivity, object : Observer<Boolean> {
                                    override fun onChanged(documentsSaved: Boolean?) {
                                        ToastHelper.showToast(
                                            this@EditPasswordActivity,
                                            getString(R.string.secret_created)
                                        )
                                        setResult(RESULT_OK)
                                        finish()
                                    }
                                })
                        }
                    })
                }
            }

            // For an unsaved secret (id 0) the list may be changed in AllDocumentsActivity and
            // comes back as request 105; for a stored secret the screen opens without expecting a
            // result. Requires secret to be non-null.
            R.id.buttonSeeAll -> {
                val intent = Intent(this, AllDocumentsActivity::class.java)
                intent.putExtra("documents", documents)
                if (secret!!.id == 0) {
                    startActivityForResult(intent, 105)
                } else {
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Rejects when every value is blank, including an empty list, since all on an empty list is
     * true. Otherwise blank fields are cleaned up, and a category is then required: with
     * categoryId 0 or below, the picker opens with save pending and false is returned. The cleanup
     * stays in place even when the category check fails.
     */
    private fun validateFields(): Boolean {
        when {
            fields.all { it.value.isBlank() } -> {
                ToastHelper.showToast(this, "Add atleast 1 input", -1)
                return false
            }

            else -> {
                // With values ["a", ""], a blank field loaded as READ becomes DELETED so storage
                // can remove it, while a blank one that is CREATED is removed below and never
                // stored.
                fields.forEach {
                    if (it.value.isBlank()) {
                        if (it.localStatus != CrudAction.CREATED) {
                            it.localStatus = CrudAction.DELETED
                        }
                    }
                }
                // removes the newly added items that were left blank
                fields.removeAll {
                    it.localStatus == CrudAction.CREATED && it.value.isBlank()
                }

                if (secret!!.categoryId > 0) {
                    return true
                } else {
                    showCategoryPicker(true)
                    return false
                }
            }
        }
    }

    /**
     * Stores the chosen id on the secret (nothing happens while secret is null), updates the
     * category button and closes the sheet; shouldClick is true only when the picker was opened by
     * validateFields, and it resumes the save.
     */
    override fun onCategoryChosen(category: Category, shouldClick: Boolean) {
        secret?.categoryId = category.id
        findViewById<TextView>(R.id.tvCategoryButton).setText(category.name)
        val ivCat = findViewById<ImageView>(R.id.ivCategory)
        ivCat.visibility = View.VISIBLE
        ivCat.setImageResource(IconProvider.categoryIcons[category.name]!!)
        ivCat.backgroundTintList = ContextCompat.getColorStateList(
            this,
            IconProvider.categoryColors[category.displayOrder]
                ?: R.color.categoryColor1
        )
        dialogFragment.dismiss()
        if (shouldClick) {
            findViewById<Button>(R.id.buttonSave).callOnClick()
        }
    }

    override fun onPositionSelected(position: Int) {
        super<CategorySelectionListener>.onPositionSelected(position)
    }

    /**
     * Marks the picked field CREATED so save treats it as new and hasUnsavedChanges reports it,
     * appends it, and has the adapter focus the last row; with 3 existing fields the pending focus
     * position becomes 3.
     */
    override fun onFieldChosen(field: Field, dialogFragment: DialogFragment) {
        field.localStatus = CrudAction.CREATED
        fields.add(field)
        editPasswordAdapter.pendingFocusPosition = fields.size - 1
        editPasswordAdapter.notifyDataSetChanged()
        dialogFragment.dismiss()
    }

    /**
     * Only for an unsaved secret (id 0) are the picker's documents added here, at the front of the
     * list; for a stored secret the list is left to the getDocuments observer. The header
     * visibility is updated either way.
     */
    override fun onDocumentsSaved(documents: List<Document>) {
        if (secret != null && secret!!.id == 0) {
            this.documents.addAll(0, documents)
            documentRecyclerAdapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tvLabelDocumentsCount).text = this.documents.size.toString()
        }
        if (this.documents.isEmpty()) {
            findViewById<ConstraintLayout>(R.id.layoutDocumentTitle).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.layoutDocumentTitle).visibility = View.VISIBLE
        }
    }

    /**
     * Opens a full preview at selectedIndex; the possibly changed list returns as request 102.
     */
    override fun onDocumentsSelected(documents: ArrayList<Document>, selectedIndex: Int) {
        val intent = Intent(this, PhotoPreviewActivity::class.java)
        intent.putParcelableArrayListExtra("documents", documents)
        intent.putExtra("index", selectedIndex)
        startActivityForResult(intent, 102)
    }

    /**
     * Replaces the content of the already open bottom sheet with the custom field form, which also
     * has this activity as its listener.
     */
    override fun onNewFieldClicked() {
        val createNewFragment = AddCustomFieldFragment.newInstance()
        createNewFragment.arguments = Bundle()
        createNewFragment.listener = this
        dialogFragment.showContent(createNewFragment)
    }

    /**
     * Requests 102 and 105 both replace the documents with the list returned under "documents" and
     * refresh the count and header; 104 swaps in the secret from TitleActivity. A result other
     * than OK for 104 closes the screen only when no secret exists yet, that is, when naming a new
     * entry was abandoned.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                102 -> {
                    documents.clear()
                    documents.addAll(data!!.getParcelableArrayListExtra<Document>("documents")!!)
                    findViewById<TextView>(R.id.tvLabelDocumentsCount).text = documents.size.toString()
                    documentRecyclerAdapter.notifyDataSetChanged()
                    if (documents.isEmpty()) findViewById<ConstraintLayout>(R.id.layoutDocumentTitle).visibility =
                        View.GONE
                    else findViewById<ConstraintLayout>(R.id.layoutDocumentTitle).visibility = View.VISIBLE
                }

                105 -> {
                    documents.clear()
                    documents.addAll(data!!.getParcelableArrayListExtra<Document>("documents")!!)
                    findViewById<TextView>(R.id.tvLabelDocumentsCount).text = documents.size.toString()
                    documentRecyclerAdapter.notifyDataSetChanged()
                    if (documents.isEmpty()) findViewById<ConstraintLayout>(R.id.layoutDocumentTitle).visibility =
                        View.GONE
                    else findViewById<ConstraintLayout>(R.id.layoutDocumentTitle).visibility = View.VISIBLE
                }

                104 -> {
                    val returnedSecret = data?.getParcelableExtra<Secret>("secret")
                    returnedSecret?.let {
                        secret = it
                        bindSecret(it)
                    }
                }
            }
        } else {
            when (requestCode) {
                104 -> if (secret == null) finish()
            }
        }
    }
}
