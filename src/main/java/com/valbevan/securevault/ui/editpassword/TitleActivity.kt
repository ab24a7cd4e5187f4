/*
 * Lets the user pick or type a title for a Secret and hands the chosen secret back through
 * setResult under the "secret" extra. Secret templates are loaded once. Typing filters them by a
 * case-insensitive title prefix into filteredSecret, which is the very list the suggestion adapter
 * displays. Confirming through the title's drawable or tapping a suggestion both end in
 * returnSecret. A secret passed in by the caller takes precedence over any template, and a
 * positive categoryId is applied only to template-based results. View lookups go through
 * findCachedView, which remembers each view after the first search.
 */
package com.valbevan.securevault.ui.editpassword

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.model.CrudAction
import com.valbevan.securevault.ui.view.template.DrawableClickListener
import com.valbevan.securevault.ui.view.template.SVTextEdit
import com.valbevan.securevault.ui.view.template.TextChangeCallback
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.util.SecretTemplateLoader

class TitleActivity : AppCompatActivity(), AdapterView.OnItemClickListener {
    private lateinit var secrets: List<Secret>
    private lateinit var titleSuggestionAdapter: TitleSuggestionAdapter
    /**
     * This is the same ArrayList instance held by TitleSuggestionAdapter, so it is cleared and
     * refilled in place and must never be reassigned.
     */
    private lateinit var filteredSecret: ArrayList<Secret>
    private var currentSecret: Secret? = null
    private var viewCache: HashMap<Int, View>? = null
    private var categoryId: Int = 0

    private val titleCallback = object : DrawableClickListener() {
        override fun onDrawableClick(textView: TextView) {
            // categoryId is applied to the fresh empty template first. If a secret was passed in,
            // it replaces the template, so that secret keeps its own category and only its title
            // changes.
            var tempSecret = SecretTemplateLoader.loadEmptyTemplate(this@TitleActivity)
            if (categoryId > 0) {
                tempSecret.categoryId = categoryId
            }
            if (currentSecret != null) {
                tempSecret = currentSecret as Secret
            }
            tempSecret.title = (findCachedView(R.id.sveTitle) as SVTextEdit).getText().trim()
            returnSecret(tempSecret)
        }
    }
    private val textWatcher = object : TextChangeCallback {
        override fun onTextEntered(text: String, title: String, view: View) {
            // With blank text the confirm action is removed and the disabled icon is shown, so a
            // blank title cannot be returned through the drawable.
            if (text.isBlank()) {
                (findCachedView(R.id.sveTitle) as SVTextEdit).clearCallback()
                (findCachedView(R.id.sveTitle) as SVTextEdit).setCompoundDrawables(R.drawable.ic_title, 0, R.drawable.ic_okay_disabled, 0)
            } else {
                (findCachedView(R.id.sveTitle) as SVTextEdit).setCallback(titleCallback)
                (findCachedView(R.id.sveTitle) as SVTextEdit).setCompoundDrawables(R.drawable.ic_title, 0, R.drawable.ic_okay, 0)
            }
            filteredSecret.clear()
            // The typed text is trimmed before matching, so "  gm" keeps every template whose
            // title starts with "gm" in any case. Blank text matches every template, which
            // restores the full list.
            filteredSecret.addAll(secrets.filter { it.title.startsWith(text.trim(), ignoreCase = true) })
            titleSuggestionAdapter.notifyDataSetChanged()
            (findCachedView(R.id.rvTitleSuggestions) as RecyclerView).scrollToPosition(0)
        }
    }

    /**
     * A READ secret becomes UPDATED so the caller treats it as changed, while any other status is
     * left as it is.
     */
    private fun returnSecret(tempSecret: Secret) {
        if (tempSecret.localStatus == CrudAction.READ) {
            tempSecret.localStatus = CrudAction.UPDATED
        }
        val intent = Intent()
        intent.putExtra("secret", tempSecret)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_title)

        val rvTitleSuggestions = findViewById<RecyclerView>(R.id.rvTitleSuggestions)
        val btnBack = findViewById<ImageView>(R.id.ivToolbarBack)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        val etTitle = findViewById<SVTextEdit>(R.id.sveTitle)
        etTitle.svTextWatcher = textWatcher

        btnBack.setOnClickListener { onBackPressed() }

        // Without a "secret" extra currentSecret stays null. A missing categoryId reads as 0,
        // which the > 0 checks treat as no category.
        currentSecret = intent.getParcelableExtra("secret")
        categoryId = intent.getIntExtra("categoryId", 0)
        secrets = SecretTemplateLoader.loadTemplates(this)
        filteredSecret = ArrayList(secrets)

        titleSuggestionAdapter = TitleSuggestionAdapter(filteredSecret)

        rvTitleSuggestions.layoutManager = GridLayoutManager(this, 5)
        rvTitleSuggestions.adapter = titleSuggestionAdapter

        titleSuggestionAdapter.itemClickListener = this

        currentSecret?.let {
            tvTitle.text = it.title
            // An existing secret's title is shown and prefilled here, while a new one only gets
            // the prompt text in the header.
            etTitle.setTextSilently(it.title, 2)
        } ?: let {
            tvTitle.text = getString(R.string.enter_title)
        }

    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes filteredSecret, which is the adapter's own list, so it matches the
        // tapped tile even after filtering.
        val secret = filteredSecret[position]
        var tempSecret = secret
        if (categoryId > 0) {
            tempSecret.categoryId = categoryId
        }
        // When editing, only the template's title is copied onto the existing secret, and that
        // secret is what gets returned.
        currentSecret?.let {
            it.title = secret.title
            tempSecret = it
        }
        returnSecret(tempSecret)
    }

    override fun onPause() {
        super.onPause()
        KeyboardHelper.hideKeyboard(this, findCachedView(R.id.sveTitle) as SVTextEdit)
    }

    override fun onResume() {
        super.onResume()
        // Focus goes to the title field only when an existing secret is being edited.
        currentSecret?.let {
            (findCachedView(R.id.sveTitle) as SVTextEdit).requestFocus()
        }
    }

    /**
     * The map is created on first use, and each id is searched with findViewById once and then
     * served from the map.
     */
    fun findCachedView(id: Int): View {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!!.getOrPut(id) { findViewById(id) }
    }

}
