package com.valbevan.securevault.ui.dashboard.passwords2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.valbevan.securevault.R
import com.valbevan.securevault.ui.dashboard.categorysecrets.SecretsByCategoryFragment
import com.google.android.material.tabs.TabLayout

class PasswordsTabsFragment : Fragment(), ViewPager.OnPageChangeListener {
    /**
     * Kept so that onPageSelected can reach this page's child back stack.
     */
    var categoriesFragment: CategoriesMainFragment? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.f_passwords, container, false)

        val viewPager: ViewPager = view.findViewById(R.id.viewPager)
        val tabLayout: TabLayout = view.findViewById(R.id.tabLayout)

        val fragments = ArrayList<Fragment>()
        // The pager keeps page fragments that the child fragment manager restored and never asks
        // for these, so a restored categories page is the one kept.
        categoriesFragment = childFragmentManager.fragments.filterIsInstance<CategoriesMainFragment>()
            .firstOrNull() ?: CategoriesMainFragment.newInstance()
        // Page 0 is All and page 1 is Categories; the titles below must follow the same order.
        fragments.add(AllPasswordsFragment.newInstance())
        fragments.add(categoriesFragment!!)
        val titles = ArrayList<String>()
        titles.add("All")
        titles.add("Categories")
        val pagerAdapter = PasswordsPagerAdapter(childFragmentManager, fragments, titles)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(this)
        return view
    }

    companion object {
        fun newInstance() = PasswordsTabsFragment()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Both tabs share one title, so the text matches the one AllPasswordsFragment sets.
     */
    fun showTitle() {
        activity?.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.all_secrets)
    }

    /**
     * Runs once the pager has moved to another page, not on a drag that settles back on the same
     * one. isAdded is checked first because childFragmentManager throws before the fragment is
     * attached.
     */
    override fun onPageSelected(position: Int) {
        showTitle()
        // Leaving the categories tab returns it from a category's secrets to the category list
        if (categoriesFragment!!.isAdded && categoriesFragment!!.childFragmentManager.findFragmentById(R.id.categoriesContentFrame) is SecretsByCategoryFragment)
            // A null name with INCLUSIVE clears the whole child back stack, leaving the category
            // list.
            categoriesFragment!!.childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
