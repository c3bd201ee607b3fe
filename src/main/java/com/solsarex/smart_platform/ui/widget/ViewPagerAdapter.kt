package com.solsarex.smart_platform.ui.widget

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList
import java.util.LinkedList

class ViewPagerAdapter : FragmentPagerAdapter {
    private var mTitles: List<String> = LinkedList()
    private var mFragments: List<Fragment> = ArrayList()

    constructor(fm: FragmentManager) : super(fm) {}
    constructor(fm: FragmentManager, titles: List<String>, fragments: List<Fragment>) : super(fm) {
        mTitles = titles
        mFragments = fragments
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if (mTitles.isEmpty()) {
            ""
        } else mTitles[position]
    }

    /**
     * The page count follows the titles, so there must be at least as many fragments as titles, or
     * getItem fails past the end of the fragment list.
     */
    override fun getCount(): Int {
        return mTitles.size
    }

    override fun getItem(position: Int): Fragment {
        // With no fragments, a blank Fragment fills every page, while the titles still decide how
        // many pages exist.
        return if (mFragments.isEmpty()) {
            Fragment()
        } else mFragments[position]
    }

    fun setData(titles: List<String>, fragments: List<Fragment>) {
        mTitles = titles
        mFragments = fragments
        notifyDataSetChanged()
    }

    /**
     * Only the titles change here, so a longer title list needs matching fragments first.
     */
    fun setTitles(titles: List<String>) {
        mTitles = titles
        notifyDataSetChanged()
    }

    companion object {
        /**
         * A recreated screen makes its pages anew, while the manager has brought back the old ones;
         * a new adapter would find those again by their tags and show them in place of the new
         * pages that the screen talks to. The screen drops them in onCreate, before any adapter.
         */
        fun removeRestoredPages(fm: FragmentManager, vararg pagers: View) {
            val pages = fm.fragments.filter { page -> pagers.any { it.id == page.id } }
            if (pages.isNotEmpty()) fm.beginTransaction().apply { pages.forEach { remove(it) } }.commitNowAllowingStateLoss()
        }
    }
}
