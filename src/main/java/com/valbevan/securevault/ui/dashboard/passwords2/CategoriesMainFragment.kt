/*
 * Acts as the container page for categories. Each time its view is created, it places a fresh
 * CategoriesFragment into its own categoriesContentFrame through
 * FragmentNavigator.replaceChildFragment, with this fragment as the host. Screens later stacked in
 * that frame therefore belong under this fragment.
 */
package com.valbevan.securevault.ui.dashboard.passwords2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valbevan.securevault.R
import com.valbevan.securevault.ui.dashboard.categories.CategoriesFragment
import com.valbevan.securevault.util.FragmentNavigator

class CategoriesMainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.f_categories_main, container, false)
        FragmentNavigator.replaceChildFragment(
            this,
            CategoriesFragment.newInstance(),
            R.id.categoriesContentFrame
        )
        return view
    }

    companion object {
        fun newInstance() = CategoriesMainFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
