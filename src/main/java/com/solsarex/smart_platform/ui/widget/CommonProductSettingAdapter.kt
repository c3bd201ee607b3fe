/*
 * Binds Product rows that show a name and a category, in one of two layouts chosen by mType. With
 * mType 1 the rows are read-only and have 15dp outer margins. With any other value the margins
 * drop to zero and the delete and drag views appear. A touch on the drag view is passed, with the
 * row's holder, to the Listener registered through setListener. mType is read only while rows are
 * bound, so a change shows only after the rows are rebound.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Product

class CommonProductSettingAdapter(data: MutableList<Product>) : BaseQuickAdapter<Product, BaseViewHolder>(R.layout.item_common_product_setting, data), LoadMoreModule {

    /**
     * Null until setListener is called; touches on the drag handle are ignored while it is null.
     */
    private  var mListener:Listener ?= null

    /**
     * 1 selects the read-only layout; any other value selects the editable layout with delete and
     * drag views.
     */
    var mType = 1

    override fun convert(holder: BaseViewHolder, item: Product) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvCate = holder.getView<TextView>(R.id.tv_cate)
        val viewDelete = holder.getView<View>(R.id.view_delete)
        val viewDrag = holder.getView<View>(R.id.view_drag)
        tvName.text = item.name
        tvCate.text = item.tName
        if (mType == 1) {
            // Margins are set in both branches because holders are recycled; without that, a
            // holder last bound in the other mode would keep its old margins.
            var lp = tvName.layoutParams as LinearLayout.LayoutParams
            lp.leftMargin = DensityUtil.dip2px(context, 15F)
            tvName.layoutParams = lp
            lp = tvCate.layoutParams as LinearLayout.LayoutParams
            lp.rightMargin = DensityUtil.dip2px(context, 15F)
            tvCate.layoutParams = lp
            viewDelete.visibility = View.GONE
            viewDrag.visibility = View.GONE
        } else {
            var lp = tvName.layoutParams as LinearLayout.LayoutParams
            lp.leftMargin = 0
            tvName.layoutParams = lp
            lp = tvCate.layoutParams as LinearLayout.LayoutParams
            lp.rightMargin = 0
            tvCate.layoutParams = lp
            viewDelete.visibility = View.VISIBLE
            viewDrag.visibility = View.VISIBLE
            // Touching the drag handle starts dragging this row
            viewDrag.setOnTouchListener(object :View.OnTouchListener {
                // Runs for every touch event on the handle, not only the first, so onDrag can fire
                // several times per gesture; returning true consumes them all.
                override fun onTouch(v: View, event: MotionEvent?): Boolean {
                    mListener?.onDrag(holder)
                    return true
                }
            })
        }
    }

    fun setListener(l:Listener){
        mListener = l
    }

    interface Listener {
        fun onDrag(holder: RecyclerView.ViewHolder)
    }
}
