/*
 * Lists project areas as "regionName/code" with the construction area in square meters, showing a
 * delete icon on every row only while isEdit is true.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ProDetail

class ProAdapter(data: MutableList<ProDetail>) :
    BaseQuickAdapter<ProDetail, BaseViewHolder>(R.layout.item_pro, data){

    var isEdit = false

    override fun convert(holder: BaseViewHolder, item: ProDetail) {
        holder.setGone(R.id.iv_del,!isEdit)
        holder.setText(R.id.tv_title, item.regionName+"/"+item.code)
        holder.setText(R.id.wused, item.constructionArea + "㎡")
    }
}
