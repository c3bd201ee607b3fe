/*
 * Shows each string as an image loaded through the shared ImageLoader. ProductCatInnerAdapter uses
 * it for its certificate grid.
 */
package com.solsarex.smart_platform.ui.widget

import android.widget.ImageView

import cn.solsarex.android.common.util.image.ImageLoader

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R

class ProductImgAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_product_img, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        val imgPro = holder.getView<ImageView>(R.id.img)
        // The item string is passed to the loader unchanged, and the loader puts the result into
        // the row's image view.
        ImageLoader.getInstance().load(item).into(imgPro)
    }
}
