/*
 * Lists the secrets of one category and handles the favourite, delete and open actions on them.
 * newInstance stores the category in the arguments bundle, and onCreateView reads it back, so the
 * fragment must be created through newInstance. The activity-scoped SecretViewModel supplies a
 * LiveData of the category's secrets. CategorySecretsObserver copies those secrets into the list
 * that PasswordsAdapter holds and switches between the list and an empty-state layout. onResume
 * and onPause keep the stored current category id and the toolbar title in step with whether this
 * screen is showing.
 */
package com.valbevan.securevault.ui.dashboard.categorysecrets

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.util.ToastHelper
import com.valbevan.securevault.alert.AlertDialogFragment
import com.valbevan.securevault.alert.AlertListener
import com.valbevan.securevault.data.local.SettingsPreferences
import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.data.local.entity.Secret
import com.valbevan.securevault.ui.dashboard.MainActivity
import com.valbevan.securevault.ui.dashboard.passwords2.PasswordActionListener
import com.valbevan.securevault.ui.dashboard.passwords2.PasswordsAdapter
import com.valbevan.securevault.ui.viewpassword.ViewPasswordActivity
import com.valbevan.securevault.viewmodel.SecretViewModel

class SecretsByCategoryFragment : Fragment(), PasswordActionListener {
    private lateinit var viewModel: SecretViewModel
    private lateinit var category: Category

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.f_passwords_by_category, container, false)

        // If the "category" argument is missing, the !! throws here. The argument is only
        // guaranteed when the fragment comes from newInstance.
        category = arguments?.getParcelable<Category>("category")!!

        // The adapter and CategorySecretsObserver share this list, and the observer refills it in
        // place.
        val secrets = ArrayList<Secret>()
        val adapter = PasswordsAdapter(secrets)
        val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerViewAll)

        val linearLayout = root.findViewById<LinearLayout>(R.id.llCategory)
        val buttonCategory = root.findViewById<Button>(R.id.buttonCategory)
        val textViewCategory = root.findViewById<TextView>(R.id.tvCategory)
        val textViewTitle = activity?.findViewById<TextView>(R.id.tvTitle)
        val no_content_layout = root.findViewById<ConstraintLayout>(R.id.layoutNoContent)
        val no_content_image = root.findViewById<ImageView>(R.id.ivNoContent)
        val no_content_title = root.findViewById<TextView>(R.id.tvNoContentTitle)
        val no_content_info = root.findViewById<TextView>(R.id.tvNoContent)
        val no_content_button = root.findViewById<Button>(R.id.buttonNoContent)

        no_content_image.setImageResource(R.drawable.ic_no_secret)
        no_content_title.text = getString(R.string.no_content_secret_title)
        no_content_info.text = getString(R.string.no_content_secret)
        no_content_button.text = getString(R.string.no_content_secret_button)

        // On an empty category, this button switches MainActivity's navigation to the New item.
        // Under any other host activity, a tap does nothing.
        no_content_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (requireActivity() is MainActivity) {
                    (getActivity() as MainActivity).clickNavItem(R.id.llNew)
                }
            }
        })

        recyclerView.adapter = adapter
        adapter.listener = this
        adapter.notifyDataSetChanged()
        // The header row that contains buttonCategory starts out hidden.
        linearLayout.visibility = View.GONE

        if (textViewTitle != null) {
            textViewTitle.text = category.name
        }

        // This pops the last transaction in the manager that holds this fragment, which returns to
        // the screen that was there before the category was opened.
        buttonCategory.setOnClickListener { v: View? ->
            parentFragmentManager.popBackStack()
        }

        // The observer is tied to viewLifecycleOwner, so each recreated view gets a new observer
        // bound to its own views.
        viewModel.getSecretsByCategory(category.id).observe(viewLifecycleOwner,
            CategorySecretsObserver(no_content_layout, recyclerView, secrets, adapter)
        )

        return root
    }

    override fun onResume() {
        super.onResume()
        // The stored category id is this category's while this screen is resumed, and 0 once it
        // is paused, so MainActivity's Back and New see the category on screen.
        SettingsPreferences.setCurrentCategoryId(context, category.id)
        updateTitle(category.name)
    }

    override fun onPause() {
        super.onPause()
        SettingsPreferences.setCurrentCategoryId(context, 0)
        // This restores the same all-secrets title that CategoriesFragment.updateTitle sets, so
        // the category name does not stay on screen after leaving.
        updateTitle(getString(R.string.all_secrets))
    }

    fun updateTitle(title: String) {
        val textView = activity?.findViewById<TextView>(R.id.tvTitle)
        if (textView != null) {
            textView.text = title
        }
    }

    /**
     * The Boolean result is ignored. The toast reads secret.isFav when the result arrives, so its
     * text depends on that same Secret object already showing the new state. The observer is tied
     * to the fragment's lifecycle, not to its view.
     */
    override fun onFavouriteClick(position: Int, secret: Secret) {
        viewModel.toggleFavourite(secret).observe(
            this,
            object : Observer<Boolean?> {
                override fun onChanged(result: Boolean?) {
                    var message = "Removed from shortcut"
                    if (secret.isFav) {
                        message = "Added to shortcut"
                    }
                    ToastHelper.showToast(requireContext(), message)
                }
            })
    }

    override fun onDeleteClick(position: Int, secret: Secret) {
        // Only the positive button deletes. The delete's LiveData is observed with
        // NoOpBooleanObserver because its result is not used here.
        val dialog = AlertDialogFragment.newInstance(3)
        dialog.show(parentFragmentManager, AlertDialogFragment::class.simpleName)
        dialog.listener = object : AlertListener {
            override fun onPositiveClick() {
                viewModel.deleteSecret(secret).observe(
                    this@SecretsByCategoryFragment,
                    NoOpBooleanObserver
                )
            }

            override fun onNegativeClick() {
            }
        }
    }

    override fun onItemClick(position: Int, secret: Secret) {
        val intent = Intent(activity, ViewPasswordActivity::class.java)
        // putExtra accepts the Secret directly, which is only possible because Secret is
        // Parcelable or Serializable.
        intent.putExtra("secret", secret)
        startActivity(intent)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the activity is the owner, this is the same SecretViewModel that
        // CategoriesFragment uses.
        viewModel = ViewModelProvider(
            activity
                ?: throw Exception("Invalid Activity")
        ).get(SecretViewModel::class.java)
    }

    /**
     * Holds the views and the list it updates. An emission of null changes nothing.
     */
    private class CategorySecretsObserver(
        private val layout: ConstraintLayout,
        private val recyclerView: RecyclerView,
        private val list: ArrayList<Secret>,
        private val adapter: PasswordsAdapter
    ) : Observer<List<Secret>?> {
        override fun onChanged(secrets: List<Secret>?) {
            if (secrets != null) {
                // For example, an empty list shows the no-content layout and hides the
                // RecyclerView, while two secrets hide the layout and show the list. In both cases
                // the adapter's list is then replaced.
                if (secrets.isEmpty()) {
                    layout.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                } else {
                    layout.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }

                list.clear()
                list.addAll(secrets)
                adapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        fun newInstance(category: Category): SecretsByCategoryFragment {
            val fragment = SecretsByCategoryFragment()
            val bundle = Bundle()
            bundle.putParcelable("category", category)
            fragment.arguments = bundle
            return fragment
        }
    }
}
