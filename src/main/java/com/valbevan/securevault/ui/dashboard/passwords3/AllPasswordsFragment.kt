/*
 * Lists the user's secrets and narrows them by a case-insensitive match on title as the user types
 * into the search box. Data flows from the activity-scoped SecretViewModel's allSecrets into
 * SecretsObserver, which refills the full list and reruns SearchTextWatcher's filter. The watcher
 * copies the matches into the list SecretAdapter holds, then shows either the list or a no-results
 * layout. The two ArrayLists made in onCreateView are shared by reference between watcher,
 * observer and adapter. Showing the fragment clears the search, focuses it and opens the keyboard,
 * while hiding it closes the keyboard.
 */
package com.valbevan.securevault.ui.dashboard.passwords3

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.ui.dashboard.MainActivity
import com.valbevan.securevault.ui.dashboard.passwords2.PasswordActionListener
import com.valbevan.securevault.ui.view.template.DrawableClickListener
import com.valbevan.securevault.ui.viewpassword.ViewPasswordActivity
import com.valbevan.securevault.util.KeyboardHelper
import com.valbevan.securevault.util.ToastHelper
import com.valbevan.securevault.viewmodel.SecretViewModel
import kotlinx.android.synthetic.main.f_all_passwords.*

class AllPasswordsFragment : Fragment(), PasswordActionListener {

    // Set in onCreate from the host activity's ViewModelProvider, so it outlives this fragment's
    // view; onCreateView reads it, so onCreate must have run first.
    private lateinit var viewModel: SecretViewModel

    // Touch listener for the search field; clearing the text fires the watcher with an empty key,
    // and since every title contains "" every secret is shown again.
    private val clearSearchListener = object : DrawableClickListener() {
        override fun onDrawableClick(textView: TextView) {
            etSearch.text.clear()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.f_all_passwords, container, false)

        // displaySecrets is the adapter's backing list and is changed in place; allSecrets is the
        // unfiltered copy used as the filter source. Both stay empty until the first observer
        // update.
        val displaySecrets = ArrayList<Secret>()
        val allSecrets = ArrayList<Secret>()

        val adapterAll = SecretAdapter(displaySecrets)

        val etSearch = root.findViewById<EditText>(R.id.etSearch)
        val recyclerViewAll = root.findViewById<RecyclerView>(R.id.recyclerViewAll)
        val layoutNoContent = root.findViewById<ConstraintLayout>(R.id.layoutNoContent)

        val ivNoContent = root.findViewById<ImageView>(R.id.ivNoContent)
        val tvNoContentTitle = root.findViewById<TextView>(R.id.tvNoContentTitle)
        val tvNoContent = root.findViewById<TextView>(R.id.tvNoContent)
        val buttonNoContent = root.findViewById<Button>(R.id.buttonNoContent)

        // The shared no-content layout is filled with search-specific image and text here, so it
        // reads as a "no results" state.
        ivNoContent.setImageResource(R.drawable.ic_no_search)
        tvNoContentTitle.text = getString(R.string.no_content_search_title)
        tvNoContent.text = getString(R.string.no_content_search)
        buttonNoContent.text = getString(R.string.no_content_search_button)

        buttonNoContent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only acts when hosted by MainActivity: it selects the llNew nav item and then
                // performs a back press.
                if (requireActivity() is MainActivity) {
                    (activity as MainActivity).clickNavItem(R.id.llNew)
                    requireActivity().onBackPressed()
                }
            }
        })

        recyclerViewAll.adapter = adapterAll
        adapterAll.listener = this

        // The backing list is still empty here, so this only makes the empty list visible.
        adapterAll.notifyDataSetChanged()

        etSearch.visibility = View.VISIBLE
        etSearch.setOnTouchListener(clearSearchListener)
        val searchTextWatcher = SearchTextWatcher(etSearch, allSecrets, layoutNoContent, recyclerViewAll, displaySecrets, adapterAll)
        etSearch.addTextChangedListener(searchTextWatcher)

        // Each update refills the full set, and the current search text is applied to it again.
        viewModel.allSecrets.observe(viewLifecycleOwner, SecretsObserver(allSecrets, etSearch, searchTextWatcher))

        return root
    }

    companion object Factory {
        fun create(): AllPasswordsFragment {
            return AllPasswordsFragment()
        }
    }

    // Filters allSecrets into displayedSecrets and swaps the list and the no-results layout. It is
    // driven both by text edits and directly by SecretsObserver.
    class SearchTextWatcher(private val editText: EditText,
                            private val allSecrets: ArrayList<Secret>,
                            private val layoutNoContent: ConstraintLayout,
                            private val recyclerViewAll : RecyclerView,
                            private val displayedSecrets : ArrayList<Secret>,
                            private val adapter: SecretAdapter
    ) : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            val updatedSearchString = editable.toString()

            updateSearchDrawable(editText, updatedSearchString)
            filterSearchResults(updatedSearchString)

        }

        /**
         * Builds the result in a fresh list first. For example, the key "mail" keeps the titles
         * "Gmail" and "MAIL" and drops "Bank".
         */
        private fun filterSearchResults(updatedSearchKey: String) {

            val updatedSecretList = ArrayList<Secret>()

            for (secret in allSecrets) {
                if (secret.title.contains(updatedSearchKey, ignoreCase = true)) {
                    updatedSecretList.add(secret)
                }
            }

            // An empty result covers both no match and no secrets at all, and either way the
            // no-results layout replaces the list.
            if (updatedSecretList.isEmpty()) {
                layoutNoContent.visibility = View.VISIBLE
                recyclerViewAll.visibility = View.GONE
            } else {
                layoutNoContent.visibility = View.GONE
                recyclerViewAll.visibility = View.VISIBLE
            }

            // The list is cleared and refilled rather than replaced, because the adapter holds
            // this exact object and would keep showing the old one.
            displayedSecrets.clear()
            displayedSecrets.addAll(updatedSecretList)

            adapter.notifyDataSetChanged()
        }

        override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        private fun updateSearchDrawable(editText: EditText, text: String) {
            val startDrawable = R.drawable.ic_search
            // A resource id of 0 leaves that drawable slot empty, so the clear icon only appears
            // once text is typed.
            var endDrawable = 0
            // If there is no text then no point of adding the clear search button
            if (text.isNotEmpty()) {
                endDrawable = R.drawable.ic_search_clear
            }
            editText.setCompoundDrawablesWithIntrinsicBounds(startDrawable, 0, endDrawable, 0)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs when the fragment is shown or hidden without being recreated. Setting empty text
        // reruns the filter, so every secret shows on return.
        if (!hidden) {
            updateTitle()
            etSearch.requestFocus()
            etSearch.setText("")
            KeyboardHelper.toggleKeyboard(requireActivity())
        } else {
            KeyboardHelper.hideKeyboard(requireActivity(), etSearch)
        }
    }

    fun updateTitle() {
        // Safe-call chain: it does nothing if the fragment is detached or the activity has no
        // tvTitle.
        activity?.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.search_secret)
    }

    override fun onFavouriteClick(position: Int, secret: Secret) {
        // The result is observed with the fragment as owner. The toast wording is chosen from
        // secret.isFav as it stands when the result arrives.
        viewModel.toggleFavourite(secret).observe(this, object : Observer<Boolean> {
            override fun onChanged(result: Boolean) {
                // TODO: Remove hardcoded strings
                ToastHelper.showToast(requireContext(), if (secret.isFav) "Added to shortcut" else "Removed from shortcut")
            }
        })
    }

    override fun onDeleteClick(position: Int, secret: Secret) {

    }

    override fun onItemClick(position: Int, secret: Secret) {
        val intent = Intent(activity, ViewPasswordActivity::class.java)
        // The secret travels to ViewPasswordActivity as an extra under the key "secret".
        intent.putExtra("secret", secret)
        startActivity(intent)


    }

    // Keeps the search source current and reapplies the present search text to each new set.
    class SecretsObserver(private val allSecrets: ArrayList<Secret>, private val etSearch: EditText, private val searchTextWatcher: SearchTextWatcher) : Observer<List<Secret>> {
        override fun onChanged(secrets: List<Secret>?) {

            // A null update is ignored, leaving the previous list and filter as they were.
            if (secrets != null) {
                // For Search operation, all the secrets are required
                allSecrets.clear()
                allSecrets.addAll(secrets)

                // Filters the new set by the search text, refilling the shown list and its
                // empty state.
                searchTextWatcher.afterTextChanged(etSearch.text)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        KeyboardHelper.hideKeyboard(requireActivity(), etSearch)
    }

    override fun onStart() {
        super.onStart()
        // onStart also runs for a hidden fragment when its activity starts, so focus and keyboard
        // are applied only when it is visible.
        if(!isHidden){
            etSearch.requestFocus()
            etSearch.setText("")
            KeyboardHelper.toggleKeyboard(requireActivity())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if there is no host activity, since the view model is scoped to it.
        viewModel = activity?.let { ViewModelProvider(it).get(SecretViewModel::class.java) } ?: throw Exception("Invalid Activity")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
