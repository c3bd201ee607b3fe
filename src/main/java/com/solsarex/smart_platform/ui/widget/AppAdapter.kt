/*
 * Binds home menu entries to item_app tiles showing the menu name and an icon picked by id, then
 * styles a corner status icon by the adapter-wide mType. Mode 0 hides that icon. Mode 1 shows a
 * delete icon and reports a long press on the tile to the registered DragListener. Mode 2 shows an
 * add icon, or dims the tile when its editType is 0. A change of mType or listener shows only once
 * rows are bound again.
 */
package com.solsarex.smart_platform.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.HomeItemEntity

class AppAdapter(datas: MutableList<HomeItemEntity>) :
  BaseQuickAdapter<HomeItemEntity, BaseViewHolder>(R.layout.item_app, datas)
{
  /**
   * Values other than 0, 1 and 2 leave the status icon as the recycled view last had it.
   */
  var mType = 0
  private var mDragListener: DragListener? = null

  /**
   * Receives the holder of the tile that was long-pressed while mType is 1.
   */
  interface DragListener
  {
    fun onDrag(holder:RecyclerView.ViewHolder)
  }

  override fun convert(holder:BaseViewHolder,item: HomeItemEntity)
  {
      val textView = holder.getView<TextView>(R.id.tv_title)
      textView.text =item.menuName

      val imageView = holder.getView<ImageView>(R.id.img_icon)
      // The icon is chosen by menu id. An id not listed here shows the layout's icon
      // (yingyong09), as "999" does.
      if (item.id == "1"){
          imageView.setImageResource(R.mipmap.ic_query_entry_vehicles)
      } else if (item.id == "2"){
          imageView.setImageResource(R.mipmap.home_icon_history)
      } else if (item.id == "3"){
          imageView.setImageResource(R.mipmap.home_icon_charge)
      } else if (item.id == "4"){
          imageView.setImageResource(R.mipmap.yingyong10)
      } else if (item.id == "5"){
          imageView.setImageResource(R.mipmap.yingyong11)
      } else if (item.id == "6"){
          imageView.setImageResource(R.mipmap.yingyong12)
      } else if (item.id == "7"){
          imageView.setImageResource(R.mipmap.yingyong13)
      } else if (item.id == "8"){
          imageView.setImageResource(R.mipmap.yingyong14)
      } else if (item.id == "15"){
          imageView.setImageResource(R.mipmap.yingyong06)
      } else if (item.id == "17"){
          imageView.setImageResource(R.mipmap.yingyong05)
      } else if (item.id == "67"){
          imageView.setImageResource(R.mipmap.yingyong04)
      } else if (item.id == "68"){
          imageView.setImageResource(R.mipmap.yingyong07)
      } else if (item.id == "69") {
          imageView.setImageResource(R.mipmap.yingyong15)
      } else if (item.id == "74") {
          imageView.setImageResource(R.mipmap.yingyong08)
      } else if (item.id == "80"){
          imageView.setImageResource(R.mipmap.yingyong17)
      } else if ("87" == item.id){
          imageView.setImageResource(R.mipmap.yingyong18)
      } else if ("101" == item.id) {
          imageView.setImageResource(R.mipmap.yingyong19)
      } else {
          imageView.setImageResource(R.mipmap.yingyong09)
      }

    val imgDel = holder.getView<ImageView>(R.id.iv_app_status)
    if (mType == 0)
    {
      //正常模式
      imgDel.visibility = View.GONE
    }
    else if (mType == 1)
    {
      imgDel.visibility = View.VISIBLE
      imgDel.setImageResource(R.mipmap.icon_delete2)
      // A new listener is set on R.id.view at every mode-1 bind and replaces the previous one, so
      // it always reports the holder bound now. It returns true even with no DragListener, so the
      // long press is consumed either way.
      holder.getView<View>(R.id.view).setOnLongClickListener(object :View.OnLongClickListener{
        override fun onLongClick(v: View?): Boolean
        {
          mDragListener?.onDrag(holder)
          return true
        }

      })
    }
    else if (mType == 2)
    {
      // editType 0 dims the tile: image alpha becomes 100 of 255, and the text colour #641f1f1f
      // has alpha byte 0x64, which is also 100, so icon and title fade alike.
      if (item.editType == 0)
      {
        imgDel.visibility = View.GONE
        imageView.background?.setAlpha(100)
        imageView.setImageAlpha(100)
        textView.setTextColor(Color.parseColor("#641f1f1f"))
      }
      else
      {
        // Any editType other than 0 shows the add icon at full image alpha 255 with the opaque
        // title colour.
        imgDel.visibility = View.VISIBLE
        imgDel.setImageResource(R.mipmap.icon_add)
        imageView.setImageAlpha(255)
        textView.setTextColor(Color.parseColor("#1f1f1f"))
      }
    }
  }

  /**
   * Only one listener is kept, and a later call replaces the earlier one.
   */
  fun setDragListener(listener: DragListener)
  {
    mDragListener = listener
  }
}
