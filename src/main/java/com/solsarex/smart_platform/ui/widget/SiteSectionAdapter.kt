/*
 * Binds a sectioned list where header rows show a warehouse's houseName and content rows show a
 * site's siteName. Headers use item_product_title and content uses item_product. The base section
 * adapter sends header entities to convertHeader and all others to convert. mSelectId and
 * mCanSelectRegion are read only while binding, so a change shows once the affected rows are
 * rebound.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.UiUtils

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.cold_storage.SiteSectionEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout

class SiteSectionAdapter(data: MutableList<SiteSectionEntity>) : BaseSectionQuickAdapter<SiteSectionEntity, BaseViewHolder>(R.layout.item_product_title, R.layout.item_product, data) {

    /**
     * Compared with site?.siteId, so a null value also matches a content row whose site or siteId
     * is null.
     */
    var mSelectId: String? = null
    var mCanSelectRegion: Boolean = true

    override fun convert(holder: BaseViewHolder, item: SiteSectionEntity) {
        val site = item.site

        val tvContent = holder.getView<TextView>(R.id.tv_content)
        tvContent.text = site?.siteName

        holder.setGone(R.id.tv_cate, true)
        val viewContent = holder.getView<RoundRelativeLayout>(R.id.view_content)
        val ivMark = holder.getView<View>(R.id.iv_mark)

        //设置item宽度
        val layoutParams = viewContent.layoutParams as RecyclerView.LayoutParams
        // dp8 holds 15dp converted to pixels and is the spacing used for every margin below.
        val dp8 = UiUtils.dp2px(context, 15f)
        layoutParams.leftMargin = dp8

        //奇数位置加右边距，首行不加上边距
        if (item.siteIndex % 2 == 1) {
            layoutParams.rightMargin = dp8
        } else {
            layoutParams.rightMargin = 0
        }
        if (item.siteIndex <= 1) {
            layoutParams.topMargin = 0
        } else {
            layoutParams.topMargin = dp8
        }

        if (mSelectId == site?.siteId) {
            viewContent.setRvBackgroundColor(Color.parseColor("#f3f8ff"), Color.parseColor("#0062ff"))
            ivMark.visibility = View.VISIBLE
        } else {
            viewContent.setRvBackgroundColor(Color.parseColor("#f5f5f5"), 0)
            ivMark.visibility = View.GONE
        }
    }

    override fun convertHeader(helper: BaseViewHolder, item: SiteSectionEntity) {
        val tvContent = helper.getView<TextView>(R.id.tv_mark)
        val warehouse = item.warehouse
        tvContent.text = warehouse?.houseName
        // setVisible hides with INVISIBLE rather than GONE, so the header keeps its layout when
        // region selection is off.
        helper.setVisible(R.id.iv_mark, mCanSelectRegion)
    }

}
