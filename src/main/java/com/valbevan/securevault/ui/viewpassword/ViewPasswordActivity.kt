/*
 * Shows one secret passed in the intent: its title, icon, category, subtitle, custom fields and
 * attached documents. It keeps them current by observing LiveData from ViewPasswordViewModel. The
 * observers in onCreate refill the fields and documents lists in place. Both lists are shared by
 * reference with their adapters and with the secret, so each refill is followed by
 * notifyDataSetChanged. Clicks go through onClick to the edit, share, document picker, all
 * documents and subtitle screens. The subtitle dialog and the document adapter call back through
 * the listener interfaces this activity implements.
 */
package com.valbevan.securevault.ui.viewpassword

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.valbevan.securevault.R
import com.valbevan.securevault.model.InputType
import com.valbevan.securevault.util.DateFormatter
import com.valbevan.securevault.data.local.IconProvider
import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.ui.alert.BottomAlertDialogFragment
import com.valbevan.securevault.customfield.AddFieldFragment
import com.valbevan.securevault.picker.DocumentPickerDialog
import com.valbevan.securevault.picker.DocumentSelectionListener
import com.valbevan.securevault.share.ShareFieldsDialog
import com.valbevan.securevault.subtitle.SubtitleDialogFragment
import com.valbevan.securevault.subtitle.SubtitleListener
import com.valbevan.securevault.ui.editpassword.EditPasswordActivity
import com.valbevan.securevault.ui.photopreview.PhotoPreviewActivity
import com.valbevan.securevault.ui.viewalldocuments.AllDocumentsActivity
import com.valbevan.securevault.viewmodel.ViewPasswordViewModel

import kotlinx.android.synthetic.main.activity_view_password.*

class ViewPasswordActivity : AppCompatActivity(), View.OnClickListener, DocumentSelectionListener,
    SubtitleListener {

    private lateinit var viewModel: ViewPasswordViewModel
    // Built from the intent. The observers write the latest title, category, fields and documents
    // into it, so the edit and share screens get current values.
    private lateinit var secret: Secret
    // The same list instance the field adapter reads. It is cleared and refilled, never replaced.
    private lateinit var fields: ArrayList<Field>
    // The same list instance DocumentAdapter reads and hands back on a tap. It is cleared and
    // refilled, never replaced.
    private lateinit var documents: ArrayList<Document>
    private lateinit var documentRecyclerAdapter: DocumentAdapter
    // Set only by showFieldPicker, so onSubtitleClick expects the picker to have been shown first.
    private lateinit var dialogFragment: BottomAlertDialogFragment
    // The category LiveData observed at the moment, kept so that a new categoryId can detach it.
    private var categoryData: LiveData<Category>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_password)

        // The secret extra is required. Without it the non-null assertion throws and the screen
        // does not open.
        secret = intent.getParcelableExtra("secret")!!
        viewModel = ViewModelProvider(this).get(ViewPasswordViewModel::class.java)
        fields = arrayListOf()
        documents = arrayListOf()
        // The adapters start with empty lists and show data only after the observers below fill
        // them.
        val fieldAdapter = PasswordFieldAdapter(fields)
        documentRecyclerAdapter = DocumentAdapter(documents, this)

        val toolbarBackButton: ImageView = findViewById(R.id.ivToolbarBack)
        val editButton: Button = findViewById(R.id.buttonEdit)
        val seeAllDocumentButton: Button = findViewById(R.id.buttonSeeAll)
        val tvFirstLetter: TextView = findViewById(R.id.tvFirstLetter)
        val ivTitle: ImageView = findViewById(R.id.ivTitle)
        val tvPasswordTitle: TextView = findViewById(R.id.tvPasswordTitle)
        val tvCategory: TextView = findViewById(R.id.tvCategory)
        val tvCreatedAt: TextView = findViewById(R.id.tvCreatedAt)
        val tvDocumentsCount: TextView = findViewById(R.id.tvDocumentsCount)
        val addDocument: TextView = findViewById(R.id.buttonAddDocument)
        val categoryIcon: ImageView = findViewById(R.id.ivCategory)
        val ivShare: ImageView = findViewById(R.id.ivShare)
        val rvFields: RecyclerView = findViewById(R.id.recyclerViewFields)
        val rvDocuments: RecyclerView = findViewById(R.id.recyclerViewDocuments)
        val layoutDocumentTitle: ConstraintLayout = findViewById(R.id.layoutDocumentTitle)
        val layoutSubTitle: ConstraintLayout = findViewById(R.id.layoutSubTitle)
        val tvSubTitle: TextView = findViewById(R.id.tvSubTitle)
        val tvTitle: TextView = findViewById(R.id.tvTitle)

        rvFields.isNestedScrollingEnabled = true
        rvFields.adapter = fieldAdapter
        rvDocuments.adapter = documentRecyclerAdapter

        editButton.setOnClickListener(this)
        seeAllDocumentButton.setOnClickListener(this)
        addDocument.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        toolbarBackButton.setOnClickListener(this)
        layoutSubTitle.setOnClickListener(this)

        // Each emission copies title and categoryId into the local secret, then redraws the header
        // from the new values.
        viewModel.getSecret(secret.id)
            .observe(this) { updatedSecret: Secret? ->
                if (updatedSecret != null) {
                    secret.title = updatedSecret.title
                    secret.categoryId = updatedSecret.categoryId
                    tvPasswordTitle.text = updatedSecret.title
                    tvTitle.text = updatedSecret.title
                    // A primaryFieldId of 0 or less means no field was chosen as subtitle, so the
                    // placeholder string is shown.
                    if (updatedSecret.primaryFieldId > 0) {
                        tvSubTitle.text = updatedSecret.primaryFieldValue
                    } else {
                        tvSubTitle.text = getString(R.string.none)
                    }

                    // The icon map is keyed by the exact title. A title with no entry shows its
                    // first character in a letter tile instead of an image.
                    val baseDrawable =
                        IconProvider.titleIcons[updatedSecret.title]
                    if (baseDrawable == null) {
                        ivTitle.visibility = View.INVISIBLE
                        tvFirstLetter.visibility = View.VISIBLE
                        tvFirstLetter.text = updatedSecret.title[0].toString()
                    } else {
                        ivTitle.visibility = View.VISIBLE
                        tvFirstLetter.visibility = View.INVISIBLE
                        ivTitle.setImageResource(
                            IconProvider.titleIcons[secret.title] ?: R.drawable.ic_title_gmail
                        )
                    }

                    // Without a modified date, the date text keeps whatever it showed before.
                    updatedSecret.modifiedAt?.let { modifiedAt ->
                        tvCreatedAt.text =
                            "Last modified at ${
                                DateFormatter.formatDate("dd MMM yyyy", modifiedAt)
                            }"
                    }

                    // Only the category of the latest update is observed, so an earlier one can
                    // no longer overwrite it.
                    categoryData?.removeObservers(this)
                    viewModel.getCategory(updatedSecret.categoryId)
                        .also { categoryData = it }
                        .observe(this) { category: Category? ->
                            if (category != null) {
                                // Records the category being shown on the secret, so it travels
                                // with the secret to the edit screen.
                                secret.prevCategoryId = category.id
                                tvCategory.text = category.name

                                categoryIcon.setImageResource(
                                    IconProvider.categoryIcons[category.name]
                                        ?: R.drawable.ic_category
                                )
                                // The tint is chosen by the category's displayOrder and falls back
                                // to the first category colour when the map has no entry.
                                categoryIcon.backgroundTintList = ContextCompat.getColorStateList(
                                    this,
                                    IconProvider.categoryColors[category.displayOrder]
                                        ?: R.color.categoryColor1
                                )
                            }
                        }
                } else {
                    // A null secret means nothing is stored for this id any more, so the screen
                    // closes.
                    finish()
                }
            }

        // Clearing and refilling keeps the list that the adapter and secret.fields already hold,
        // so notifyDataSetChanged is enough to redraw.
        viewModel.getFields(secret.id).observe(this) { listFields: List<Field>? ->
            if (listFields != null) {
                fields.clear()
                fields.addAll(listFields)
                secret.fields = fields
                fieldAdapter.notifyDataSetChanged()
            }
        }

        // Same in-place refill as the fields. The count text and the section layout are then
        // updated from the new size.
        viewModel.getDocuments(secret.id).observe(this) { listDocuments: List<Document>? ->
            if (listDocuments != null) {
                documents.clear()
                documents.addAll(listDocuments)
                secret.documents = documents
                tvDocumentsCount.text = documents.size.toString()
                documentRecyclerAdapter.notifyDataSetChanged()
                // Converts dp to pixels, rounded to nearest. At density 2.0, 20dp gives 40.5 and
                // 32dp gives 64.5, which truncate to 40 and 64 pixels.
                val scale: Float = resources.displayMetrics.density
                val padding20 = (20 * scale + 0.5f).toInt()
                val padding32 = (32 * scale + 0.5f).toInt()
                // With no documents, the header and list are hidden and the add button gets 20dp
                // top padding. Otherwise its top padding is 0, so it sits directly under the list.
                if (documents.isEmpty()) {
                    layoutDocumentTitle.visibility = View.GONE
                    rvDocuments.visibility = View.GONE
                    addDocument.setPadding(padding32, padding20, padding32, padding20)
                } else {
                    layoutDocumentTitle.visibility = View.VISIBLE
                    rvDocuments.visibility = View.VISIBLE
                    addDocument.setPadding(padding32, 0, padding32, padding20)
                }
            }
        }

        // Each non-null message is sent as plain text through the system share chooser.
        viewModel.message.observe(this) {
            it?.let {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, it)
                    type = "text/plain"
                    // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older versions get
                    // the other two flags without it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    } else {
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    }
                }
                startActivity(Intent.createChooser(sendIntent, "Send this details to"))
            }
        }
    }

    // Views are told apart by id. A null view or an id not listed here does nothing.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.buttonEdit -> {
                Intent(this, EditPasswordActivity::class.java).also {
                    // The secret carries the values the observers have written into it, including
                    // fields, documents and prevCategoryId.
                    it.putExtra("secret", secret)
                    startActivity(it)
                }
            }
            R.id.ivShare -> {
                ShareFieldsDialog.newInstance(secret, fields)
                    .show(supportFragmentManager, ShareFieldsDialog::class.simpleName)

            }
            R.id.buttonAddDocument -> {
                // The picker gets the secret id and this activity as its listener, which receives
                // onDocumentsSaved.
                val documentPicker = DocumentPickerDialog.newInstanceWithSecretId(secret.id)
                documentPicker.setListener(this)
                documentPicker.show(supportFragmentManager, DocumentPickerDialog::class.java.name)
            }
            R.id.ivToolbarBack -> {
                onBackPressed()
            }
            R.id.buttonSeeAll -> {
                Intent(this, AllDocumentsActivity::class.java).also {
                    // Passes the whole current list, including encrypted entries that
                    // DocumentAdapter hides.
                    it.putExtra("documents", documents)
                    startActivity(it)
                }
            }
            R.id.layoutSubTitle -> {
                showFieldPicker()
            }
        }
    }

    // Offers as subtitle choices only fields whose type is not password, numeric password,
    // multiline, card or date. For example, a secret whose fields are one TextPassword and one
    // Card gets an empty list of choices.
    private fun showFieldPicker() {
        val validFields: ArrayList<Field> = ArrayList()
        fields.forEach {
            if (!(it.fieldType == InputType.TextPassword.name
                        || it.fieldType == InputType.NumericPassword.name
                        || it.fieldType == InputType.TextMultiline.name
                        || it.fieldType == InputType.Card.name
                        || it.fieldType == InputType.Date.name)) {
                validFields.add(it)
            }
        }
        val subtitleDialog = SubtitleDialogFragment.newInstance(secret.primaryFieldId, validFields)
        subtitleDialog.setListener(this)
        // The subtitle dialog is shown as content inside the bottom sheet. The sheet's reference
        // is kept so that onSubtitleClick can dismiss it.
        dialogFragment =
            BottomAlertDialogFragment.newInstance()
        dialogFragment.show(supportFragmentManager, AddFieldFragment::class.java.name)
        dialogFragment.showContent(subtitleDialog)
    }

    // Stores the chosen field's id and value as the secret's subtitle and saves the secret. The
    // value of the returned LiveData is not used.
    override fun onSubtitleClick(field: Field, position: Int) {
        dialogFragment.dismiss()
        secret.primaryFieldId = field.id
        secret.primaryFieldValue = field.value
        viewModel.updateSecret(secret).observe(this) { }
    }

    // Shows or hides the document header from the activity's own list, not from the argument. That
    // list is kept current by the documents observer.
    override fun onDocumentsSaved(documents: List<Document>) {
        if (this.documents.isEmpty()) {
            layoutDocumentTitle.visibility = View.GONE
        } else {
            layoutDocumentTitle.visibility = View.VISIBLE
        }
    }

    // Called by DocumentAdapter on a tap with the full list and the tapped index, so the preview
    // can open at that document. The preview is started for a result with request code 102.
    override fun onDocumentsSelected(documents: ArrayList<Document>, selectedIndex: Int) {
        val intent: Intent = Intent(this, PhotoPreviewActivity::class.java).apply {
            putExtra("documents", documents)
            putExtra("index", selectedIndex)

        }
        startActivityForResult(intent, 102)
    }
}
