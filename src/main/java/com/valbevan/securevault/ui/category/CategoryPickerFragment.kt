/*
 * Hosts a CategoryAdapter over a list that a FolderViewModel LiveData fills and refills in place.
 * The adapter reports a tapped position to this fragment, which looks up the Category at that
 * position and passes it on with the shouldSave argument. The close button dismisses the parent
 * fragment, so this fragment has to be placed as a child of a DialogFragment.
 */
package com.valbevan.securevault.ui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbevan.securevault.R
import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.viewmodel.FolderViewModel

/**
 * Lists categories from FolderViewModel and reports a tap as onCategoryChosen, passing the
 * shouldSave flag it was created with.
 */
class CategoryPickerFragment : Fragment(), View.OnClickListener, CategorySelectionListener {

    private var selectionListener: CategorySelectionListener? = null

    private lateinit var viewModel: FolderViewModel

    /**
     * Is created anew in each onCreateView, and the adapter shares the same instance.
     */
    lateinit var categories: ArrayList<Category>


    companion object Factory {
        fun newInstance(categoryId: Int, shouldSave: Boolean): CategoryPickerFragment {
            val args = Bundle()
            args.putInt("categoryId", categoryId)
            args.putBoolean("shouldSave", shouldSave)
            val categoryPickerFragment = CategoryPickerFragment()
            categoryPickerFragment.arguments = args
            return categoryPickerFragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this fragment.
        viewModel = ViewModelProvider(this)[FolderViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.df_category, container, false)
        categories = arrayListOf()
        val categoryAdapter = CategoryAdapter(categories)
        val rvCategories = view.findViewById<RecyclerView>(R.id.rvCategories)
        val tvClose = view.findViewById<TextView>(R.id.buttonClose)
        categoryAdapter.selectionListener = this
        rvCategories.adapter = categoryAdapter
        tvClose.setOnClickListener(this)
        // Marks the category passed to newInstance as checked. The value is null only if the
        // fragment has no arguments.
        categoryAdapter.selectedId = arguments?.getInt("categoryId")

        // The update happens in place because the adapter holds this exact list; assigning a new
        // list here would leave the adapter showing the old one.
        viewModel.getFolders().observe(viewLifecycleOwner)
        { t ->
            categories.clear()
            categories.addAll(t)
            categoryAdapter.notifyDataSetChanged()
        }

        return view
    }

    fun setSelectionListener(listener: CategorySelectionListener?) {
        this.selectionListener = listener
    }

    override fun onPositionSelected(position: Int) {
        // The position indexes the same list the adapter shows. The !! throws if the fragment was
        // created without arguments.
        selectionListener?.onCategoryChosen(categories[position], arguments?.getBoolean("shouldSave")!!)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // This cast throws if the parent fragment is not a DialogFragment.
            R.id.buttonClose ->
                (parentFragment as DialogFragment).dismiss()

        }
    }

}
