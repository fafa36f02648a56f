/*
 * Supplies an ordered set of fragments and their tab titles to a ViewPager. Two parallel lists are
 * filled together by addFragment, and the pager reads them by index through getItem, getCount and
 * getPageTitle.
 */
package com.dorvotia.common.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter

class BasePagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Appends to both lists together, so index i always pairs a fragment with its title.
     */
    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }

    // Always recreate pages when the data set changes
    override fun getItemPosition(any: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
