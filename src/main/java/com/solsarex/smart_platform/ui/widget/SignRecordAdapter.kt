/*
 * Shows sign-in records grouped into sections. BaseSectionQuickAdapter sends items flagged as
 * headers to convertHeader with the title layout, and all other items to convert with the record
 * layout. A record row shows the sign time followed by a signed-in label, then the shift type with
 * its start and end times.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.load.SignRecord
import com.solsarex.smart_platform.entity.load.SignSectionEntity

/**
 * 签到记录
 */
class SignRecordAdapter(data: MutableList<SignSectionEntity>) : BaseSectionQuickAdapter<SignSectionEntity, BaseViewHolder>(R.layout.item_product_title, R.layout.item_sign_record, data), LoadMoreModule {
    override fun convertHeader(helper: BaseViewHolder, item: SignSectionEntity) {
        helper.getView<TextView>(R.id.tv_header).setText(item.title)
    }

    override fun convert(holder: BaseViewHolder, item: SignSectionEntity) {
        // A non-header item must carry a signRecord; a null one throws here because of the
        // non-null assertion.
        val signRecord: SignRecord = item.signRecord!!
        holder.getView<TextView>(R.id.tv_sign_time).setText(signRecord.signTime.toString() + " 已签到")
        // For example, a shift type "A" with officeHours "09:00" and closingTime "18:00" displays
        // "A 09:00 ~ 18:00".
        holder.getView<TextView>(R.id.tv_time_range).setText(signRecord.shiftType.toString() + " " + signRecord.officeHours + " ~ " + signRecord.closingTime)
    }
}
