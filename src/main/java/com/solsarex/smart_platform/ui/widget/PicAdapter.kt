/*
 * Lists image entries with the item_upload_pic layout and load-more support; convert sets no views
 * from the item, so every row shows the layout as inflated.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R

class PicAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_upload_pic, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: String) {
    }

}
