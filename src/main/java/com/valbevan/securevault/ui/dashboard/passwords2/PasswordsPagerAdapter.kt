/*
 * Serves a fixed list of prebuilt fragments and titles to a ViewPager by index. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED. The titles list
 * needs at least as many entries as the fragments list.
 */
package com.valbevan.securevault.ui.dashboard.passwords2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PasswordsPagerAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: ArrayList<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
