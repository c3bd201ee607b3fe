/*
 * Shows a bottom-anchored dialog that lists per-model vehicle counts for one date, with their sum
 * below. The view is inflated and wired inside show() after super.show(), so the title, list,
 * close button and total are rebuilt on every show.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.NumberUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.VehicleFlowData
import com.solsarex.smart_platform.ui.widget.VehicleNumberAdapter

class VehicleFlowNumberDialog(context: Context, var dataList: ArrayList<VehicleFlowData.CarModelData>, var date: String?) : AlertDialog(context, R.style.BottomDialog) {

    /**
     * Title removal is requested here because window features must be requested before content is
     * set, which only happens later in show().
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun show() {
        super.show()
        val inflate = layoutInflater.inflate(R.layout.dialog_vehicle_flow_detail, null)
        inflate.findViewById<TextView>(R.id.tv_title).text = date
        inflate.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dismiss()
        }
        val rv = inflate.findViewById<RecyclerView>(R.id.rv)
        val tvTotal = inflate.findViewById<TextView>(R.id.tv_total)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = VehicleNumberAdapter(dataList)

        // The total is the sum of each entry's carCount as converted by NumberUtils.toInt; an
        // empty list leaves it at 0.
        var total = 0
        dataList.forEach {
            total += NumberUtils.toInt(it.carCount)
        }
        tvTotal.text = "合计: $total"

        // The window calls come after setContentView so they act on the built window: bottom
        // gravity, full width, a transparent background, and FLAG_ALT_FOCUSABLE_IM cleared so the
        // input method can work with this window.
        setContentView(inflate)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

    }

}
