/*
 * Sets up the year picker's custom layout. It gives the layout the title 选择年份, and both confirm
 * and cancel only dismiss the activity's mPickView. Neither button reads or stores a chosen year.
 */
package com.solsarex.smart_platform.ui.module.statistics

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.solsarex.smart_platform.R

internal class YearCustomLayoutListener(private val activity: VehicleStatisticsActivity) : CustomListener {
    override fun customLayout(v: View?) {
        // The picker must pass the inflated layout, because v!! throws on null.
        val tvTitle: TextView = v!!.findViewById(R.id.tv_title)
        tvTitle.setText("选择年份")
        val tvSubmit: TextView = v.findViewById(R.id.tv_confirm)
        val ivCancel: TextView = v.findViewById(R.id.tv_cancel)

        //确定
        tvSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.mPickView?.dismiss()
            }
        })
        //取消
        ivCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity.mPickView?.dismiss()
            }
        })
    }

}
