/*
 * Displays one HomeStatistic, passed in the arguments under "data", as three text lines. refresh
 * picks between the day fields (type 1) and the moon fields (any other type), and between real
 * values and a "****" mask. refreshUi applies that choice and picks the row labels from the
 * statistic's id.
 */
package com.solsarex.smart_platform.ui.module.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.HomeStatistic
import kotlinx.android.synthetic.main.frag_home_data.*

class HomeDataFragment : Fragment() {

    private var mData = HomeStatistic()

    private var mType = 1
    private var mSeeFlag = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_home_data, container, false)
        // The non-null cast throws if the arguments or the "data" entry are missing.
        mData = arguments?.getSerializable("data") as HomeStatistic
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshUi()
    }

    // When the fragment is not added, the new values are only stored, and onViewCreated applies
    // them later through refreshUi.
    fun refresh(type: Int, flag: Boolean) {
        mType = type
        mSeeFlag = flag
        if (isAdded) {
            refreshUi()
        }
    }

    private fun refreshUi() {
        var one = ""
        var two = "****"
        var three = ""
        // For example, with mSeeFlag false all three lines read "****", while with type 1 and a
        // null dayOne, tv_one shows an empty string.
        if (!mSeeFlag) {
            one = "****"
            two = "****"
            three = "****"
        } else {
            one = (if (mType == 1) mData.dayOne else mData.moonOne) ?: ""
            two = (if (mType == 1) mData.dayTwo else mData.moonTwo) ?: ""
            three = (if (mType == 1) mData.dayThree else mData.moonThree) ?: ""
        }

        tv_one.text = one;
        // For any id other than "1", "2" or "3", only tv_one is set, and tv_two and tv_three keep
        // their layout text.
        if (mData.id == "1") {
            tv_two.text = "送货车辆 " + two;
            tv_three.text = "采购车辆 " + three;
        } else if (mData.id == "2") {
            tv_two.text = "蔬菜交易量 " + two;
            tv_three.text = "水果交易量 " + three;
        } else if (mData.id == "3") {
            tv_two.text = "蔬菜交易费 " + two;
            tv_three.text = "水果交易费 " + three;
        }
    }
}
