/*
 * Shows menu entries, supplied from outside through setList, in a four-column grid and forwards
 * taps to MainActivity.appClick. The adapter is built in onCreateView over mList itself, so
 * entries set before the view exists show up once it is built.
 */
package com.solsarex.smart_platform.ui.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.ui.widget.AppAdapter

class FuncFragment : Fragment() {

    private var mList = ArrayList<HomeItemEntity>()
    /**
     * Reading mAdapter or mRv before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: AppAdapter
    lateinit var mRv: RecyclerView

    /**
     * This only replaces the contents of mList and does not notify mAdapter, so a caller that
     * changes the list after the view exists must notify the adapter itself.
     */
    fun setList(list: List<HomeItemEntity>) {
        mList.clear()
        mList.addAll(list)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.view_usally_app, container, false)
        mRv = view.findViewById(R.id.rv)
        mRv.layoutManager = GridLayoutManager(context, 4)
        mAdapter = AppAdapter(mList)
        mAdapter.setOnItemClickListener { _, _, position -> (activity as MainActivity).appClick(mList[position]) }
        mRv.adapter = mAdapter
        return view
    }
}
