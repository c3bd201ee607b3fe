/*
 * Binds ProductCatInfo rows that show the product, category, quantity, pack type, trace code and a
 * grid of certificate images. Which lines appear depends on allConfig's exhibit flags and on
 * mCanEdit, both read on each bind, so callers set them before the list is drawn or refresh rows
 * after changing them. Up to four image fields are gathered into a list that feeds a nested
 * ProductImgAdapter. Tapping an image opens a full-screen preview of the same list through
 * PictureSelector, started from the held activity.
 */
package com.solsarex.smart_platform.ui.widget

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.util.NumberUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.engine.GlideEngine

class ProductCatInnerAdapter(activity: Activity, data: MutableList<ProductCatInfo>) :
    BaseQuickAdapter<ProductCatInfo, BaseViewHolder>(
        R.layout.item_product_cat,
        data
    ) {
    var activity: Activity = activity
    var mEditType = 0
    /**
     * When true, the delete button shows and the trace code stays hidden. When false, the delete
     * button is gone.
     */
    var mCanEdit = true
    var allConfig = AllConfig()
    var state:String? = null

    override fun convert(holder: BaseViewHolder, item: ProductCatInfo) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        tvName.text = item.productName
        val tvCatName = holder.getView<RoundTextView>(R.id.tv_cat_name)
        tvCatName.text = item.tName
        holder.setGone(R.id.tv_delete, !mCanEdit)
        val viewLine = holder.getView<View>(R.id.view_line1)
        val tvNumber = holder.getView<TextView>(R.id.tv_number)
        val tvPackType = holder.getView<TextView>(R.id.tv_pack_type)
        val tvTraceCode = holder.getView<TextView>(R.id.tv_trace_code)
        // A missing packages or packType section in allConfig counts as not shown.
        val isShowPackage = allConfig.packages?.exhibit ?: false
        val isShowPackType = allConfig.packType?.exhibit ?: false
        // The separator shows if at least one of the two lines shows.
        if (isShowPackage || isShowPackType) {
            viewLine.visibility = View.VISIBLE
            tvNumber.visibility = if (isShowPackage) View.VISIBLE else View.GONE
            tvPackType.visibility = if (isShowPackType) View.VISIBLE else View.GONE
        } else {
            viewLine.visibility = View.GONE
        }

        //整车
        if(item.unitValue == "4"){
            // The loading rate is parsed and scaled by 100 to a whole percentage, so a rate of 0.5
            // gives a quantity text ending in "1整车 50%".
            val percent = NumberUtils.toInt(NumberUtils.toDouble(item.loadingRate) *100).toString()+"%"
            tvNumber.text = "数量: "+"1整车 " + percent
        }else{
            // Null packages or unit become empty strings, so packages "10" with unit "kg" reads
            // "数量: 10kg" and a null never shows as text.
            tvNumber.text = "数量: " + (item.packages?:"") + (item.unit?:"")
        }
        // With no pack type name, only the bare label shows.
        tvPackType.text = if(item.packTypeName.isNullOrEmpty()) "包装类型: " else "包装类型: " + item.packTypeName
        val config = allConfig.traceCode
        // The trace code appears only in read-only mode (mCanEdit false), and only if the
        // traceCode config exists and is marked exhibit.
        if (!mCanEdit && config != null && config.exhibit) {
            tvTraceCode.visibility = View.VISIBLE
            tvTraceCode.text = "溯源码: " + item.traceCode
        } else {
            tvTraceCode.visibility = View.GONE
        }
        val rvList = holder.getView<RecyclerView>(R.id.rv_img)
        // Images are added in a fixed order: quarantine, customs, nucleic acid, disinfecting. Null
        // or empty fields are skipped, so grid positions follow that order with the gaps closed.
        val imgList: MutableList<String> = ArrayList<String>()
        var imgItem = item.quarantineCertificate
        if (!imgItem.isNullOrEmpty()) {
            imgList.add(imgItem)
        }
        imgItem = item.customsDeclaration
        if (!imgItem.isNullOrEmpty()) {
            imgList.add(imgItem)
        }
        imgItem = item.nucleicAcidProofThing
        if (!imgItem.isNullOrEmpty()) {
            imgList.add(imgItem)
        }
        imgItem = item.disinfectingCertificate
        if (!imgItem.isNullOrEmpty()) {
            imgList.add(imgItem)
        }
        if (imgList.size > 0) {
            rvList.visibility = View.VISIBLE
            // A new four-column layout manager and a new adapter are built on every bind, so the
            // nested grid always matches the current row.
            rvList.layoutManager = GridLayoutManager(context, 4)
            val adapter = ProductImgAdapter(imgList)
            rvList.adapter = adapter
            // The preview list is rebuilt from the same imgList, so the tapped position points at
            // the same image. Each LocalMedia uses the string as its path, compressed path and cut
            // path.
            adapter.setOnItemClickListener{ adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                val imgArr: ArrayList<LocalMedia> = ArrayList<LocalMedia>()
                for (img in imgList) {
                    val localMedia = LocalMedia()
                    localMedia.path = img
                    localMedia.compressPath = img
                    localMedia.cutPath = img
                    imgArr.add(localMedia)
                }
                PictureSelector.create(activity).openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(position, true, imgArr)
            }
        } else {
            rvList.visibility = View.GONE
        }
    }

}
