/*
 * Shows plans in a three-column grid and passes the tapped plan to the hosting MainActivity's
 * planClick. setList replaces the contents of mList without notifying the adapter. The adapter is
 * built from mList in onCreateView, and the click handler indexes mList by position.
 */
package com.solsarex.smart_platform.ui.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.solsarex.smart_platform.MainActivity
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Plan
import com.solsarex.smart_platform.ui.widget.PlanAdapter

class PlanFragment: Fragment() {
    lateinit var mRv: RecyclerView
    lateinit var mAdapter: PlanAdapter
    /**
     * The same instance is kept for the fragment's life, since setList changes its contents rather
     * than replacing it.
     */
    private val mList = ArrayList<Plan>()


    fun setList(list: List<Plan>) {
        mList.clear()
        mList.addAll(list)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.view_usally_app, container, false)
        mRv = v.findViewById<RecyclerView>(R.id.rv)
        mRv.layoutManager = GridLayoutManager(context, 3)
        mAdapter = PlanAdapter(mList)
        mAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The cast throws ClassCastException if the fragment is hosted by any other
                // activity.
                val mainActivity = getActivity() as MainActivity
                mainActivity.planClick(mList[position])
            }
        })
        mRv.setAdapter(mAdapter)
        return v
    }
}
