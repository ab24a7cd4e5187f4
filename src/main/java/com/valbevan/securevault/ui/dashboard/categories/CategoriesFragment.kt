/*
 * Shows the categories in a two-column grid and opens a secrets list for the category that is
 * tapped. The fragment keeps one mutable list and hands it to CategoryAdapter. When the categories
 * LiveData of the activity-scoped SecretViewModel emits, the fragment refills that list in place
 * and tells the adapter to redraw. Taps come back through the AdapterView.OnItemClickListener
 * callback. It looks up the category by position and puts a SecretsByCategoryFragment into the
 * parent fragment's categoriesContentFrame, with a back-stack entry. onCreate has to run before
 * onCreateView, because the view model is assigned there.
 */
package com.valbevan.securevault.ui.dashboard.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.util.FragmentNavigator
import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.ui.dashboard.categorysecrets.SecretsByCategoryFragment
import com.valbevan.securevault.viewmodel.SecretViewModel

class CategoriesFragment : Fragment(), AdapterView.OnItemClickListener {
    private lateinit var viewModel: SecretViewModel
    /**
     * The adapter holds this same list by reference, so every update clears and refills it rather
     * than building a new one.
     */
    private val categories = ArrayList<Category>()
    private var selectedFragment: SecretsByCategoryFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.f_categories, container, false)

        val adapter = CategoryAdapter(categories)
        val recyclerView = root.findViewById<RecyclerView>(R.id.rvCategories)
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        adapter.onItemClickListener = this
        recyclerView.adapter = adapter

        // The observer is tied to viewLifecycleOwner, so it is dropped when the view is destroyed
        // and not only when the fragment is. A null emission leaves the grid as it was.
        viewModel.categories.observe(viewLifecycleOwner,
            object :
                Observer<List<Category>?> {
                override fun onChanged(categories: List<Category>?) {
                    if (categories != null) {
                        this@CategoriesFragment.categories.clear()
                        this@CategoriesFragment.categories.addAll(categories)
                        adapter.notifyDataSetChanged()
                    }
                }
            })
        return root
    }

    /**
     * When the fragment becomes visible again, the shared toolbar title goes back to the
     * all-secrets text, which SecretsByCategoryFragment overwrites with a category name.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateTitle()
        }
    }

    fun updateTitle() {
        val textView = activity?.findViewById<TextView>(R.id.tvTitle)
        if (textView != null) {
            textView.text = getString(R.string.all_secrets)
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position comes from the adapter's click handler, and the adapter indexes the same
        // list, so it points at the category that was drawn in that cell.
        val category = categories[position]
        selectedFragment = SecretsByCategoryFragment.newInstance(category)
        FragmentNavigator.replaceChildFragmentWithBackStack(requireParentFragment(), selectedFragment!!, R.id.categoriesContentFrame)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity is the owner, so this fragment and SecretsByCategoryFragment get the same
        // SecretViewModel instance.
        viewModel = ViewModelProviders.of(
            activity
                ?: throw Exception("Invalid Activity")
        ).get(SecretViewModel::class.java)
    }

    companion object {
        fun newInstance(): CategoriesFragment {
            return CategoriesFragment()
        }
    }
}
