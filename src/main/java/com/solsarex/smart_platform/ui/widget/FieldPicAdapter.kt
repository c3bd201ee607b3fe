/*
 * Shows each picture field as a title plus an optional image, loaded by URL through ImageLoader.
 * The mCanEdit flag picks between an edit layout, where a present image gets a delete button, and
 * a read-only layout, where a field with no image hides its whole image container. Required fields
 * get a trailing asterisk that SpanUtil colours red.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.util.image.ImageLoader

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.utils.SpanUtil

class FieldPicAdapter(data: MutableList<FiledConfig>)
    : BaseQuickAdapter<FiledConfig, BaseViewHolder>(R.layout.item_pic_field, data)
{

    /**
     * Read in convert on every bind, so it must be set before rows are bound, and rows must be
     * re-bound after a change.
     */
    var mCanEdit = false

    override fun convert(holder: BaseViewHolder, item: FiledConfig) {
        val tv_field = holder.getView<TextView>(R.id.tv_title)
        // For example, a required field named "Photo" shows as "Photo*", with the asterisk passed
        // to SpanUtil along with red.
        if (item.enter) {
            tv_field.text = item.name + "*"
            SpanUtil.setTextColorSpan(tv_field, Color.parseColor("#ff0000"),"*")
        } else {
            tv_field.text = item.name
        }

        val img_pic = holder.getView<RoundedImageView>(R.id.img_pic)
        val iv_delete = holder.getView<View>(R.id.iv_delete)

        if (mCanEdit) {
            // In edit mode with no URL, both the image and its delete button are hidden.
            if (item.url.isNullOrEmpty()) {
                img_pic.visibility = View.GONE
                iv_delete.visibility = View.GONE
            } else {
                img_pic.visibility = View.VISIBLE
                iv_delete.visibility = View.VISIBLE
                ImageLoader.getInstance().load(item.url).into(img_pic)
            }
        } else {
            // In read-only mode with no URL, the whole container is removed rather than only the
            // image.
            if (item.url.isNullOrEmpty()) {
                holder.setGone(R.id.view_img_container,true)
            } else {
                iv_delete.visibility = View.GONE
                ImageLoader.getInstance().load(item.url).into(img_pic)
            }
        }
    }
}
