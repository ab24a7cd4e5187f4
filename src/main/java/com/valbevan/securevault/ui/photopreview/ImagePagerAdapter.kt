/*
 * Feeds the photo pager one PhotoFragment per path, in list order. FragmentStatePagerAdapter keeps
 * saved state for pages that are off screen instead of keeping the fragments themselves. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
 */
package com.valbevan.securevault.ui.photopreview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ImagePagerAdapter(
    fm: FragmentManager,
    private val imagePaths: List<String>
) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return imagePaths.size
    }

    override fun getItem(position: Int): Fragment {
        // A new fragment is built whenever the pager asks for a page. The position must lie within
        // 0 until imagePaths.size.
        return PhotoFragment.newInstance(imagePaths[position])
    }
}
