/*
 * Single-choice list of package types with load-more support. It matches packageTypeId against
 * mSelectId to color the name with the primary or default resource color and to toggle the
 * selected image.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.PackageType

class PackageSelectAdapter (data:MutableList<PackageType>):BaseQuickAdapter<PackageType,BaseViewHolder>
    (R.layout.item_fee_type, data),LoadMoreModule {

    var mSelectId:String?=null;

    override fun convert(holder: BaseViewHolder, item: PackageType) {
        var tvName = holder.getView<TextView>(R.id.tv_title)
        var imgSel = holder.getView<ImageView>(R.id.img_selected)
        tvName.text=item.packageTypeName
        // Each branch sets both color and visibility, so a recycled row never keeps the state of
        // the item it showed before.
        if (item.packageTypeId==mSelectId){
            tvName.setTextColor(context.resources.getColor(R.color.colorPrimary))
            imgSel.visibility=View.VISIBLE

        }else{
            tvName.setTextColor(context.resources.getColor(R.color.color_2f))
            imgSel.visibility=View.GONE
        }
    }

}
