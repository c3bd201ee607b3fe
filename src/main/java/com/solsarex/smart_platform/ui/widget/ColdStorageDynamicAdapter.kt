/*
 * Binds each dynamic entry of a cold storage order into one time-line row and, when the entry
 * carries file URLs, a nested read-only four-column picture grid. Every bind builds a fresh
 * Upload4ImageAdapter from that entry's URLs, and the click listener captures the same list, turns
 * it into LocalMedia items and opens the PictureSelector preview at the tapped index. Nothing
 * shown is written back to the entry.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.cold_storage.OrderEntity
import com.solsarex.smart_platform.utils.engine.GlideEngine

/**
 * The dynamics of a cold storage order as a time line, newest first: what happened, when and by
 * whom, the note and its photos (tapping one previews them).
 */
class ColdStorageDynamicAdapter(data: MutableList<OrderEntity.DynamicVos>) :
        BaseQuickAdapter<OrderEntity.DynamicVos, BaseViewHolder>(R.layout.item_cold_storage_step, data) {

    override fun convert(holder: BaseViewHolder, item: OrderEntity.DynamicVos) {
        // The first entry gets its own dot; the line stops above the first and below the last.
        holder.setImageResource(R.id.img_icon, if (holder.layoutPosition == 0) R.mipmap.icon_circle02 else R.mipmap.icon_circle01)
        // The connectors depend on data.size, so neighbouring rows need rebinding after inserts or
        // removals; a single entry hides both lines.
        holder.setGone(R.id.view_line, holder.layoutPosition == data.size - 1)
        holder.setGone(R.id.view_line2, holder.layoutPosition == 0)
        holder.setText(R.id.tv_content, item.content)
        // A null part becomes empty, so a null time with operator "X" shows " X".
        holder.setText(R.id.tv_time, "${item.time.orEmpty()} ${item.operatorMsg.orEmpty()}")
        holder.setText(R.id.tv_reason, item.note)
        holder.setGone(R.id.tv_reason, item.note.isNullOrEmpty())

        val rcyPic = holder.getView<RecyclerView>(R.id.rcy_pic)
        val urls = item.dynamicFileUrl
        // Text fields are already set before this return; a recycled row's old grid is only
        // hidden, not cleared.
        if (urls.isNullOrEmpty()) {
            rcyPic.visibility = View.GONE
            return
        }
        rcyPic.visibility = View.VISIBLE
        val picList = arrayListOf<UploadImageBean>()
        urls.forEach { url -> picList.add(UploadImageBean().apply { this.url = url }) }
        val picAdapter = Upload4ImageAdapter(picList)
        // Read-only means no add cell, so grid positions map one to one onto picList.
        picAdapter.edit = false
        rcyPic.layoutManager = GridLayoutManager(context, 4)
        rcyPic.adapter = picAdapter
        picAdapter.setOnItemClickListener { _, _, position ->
            val medias = ArrayList<LocalMedia>()
            for (bean in picList) {
                val media = LocalMedia()
                media.path = bean.url
                // The remote URL stands in for the local, compressed and cropped paths alike.
                media.compressPath = bean.url
                media.cutPath = bean.url
                medias.add(media)
            }
            PictureSelector.create(context)
                    .openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(position, false, medias)
        }
    }
}
