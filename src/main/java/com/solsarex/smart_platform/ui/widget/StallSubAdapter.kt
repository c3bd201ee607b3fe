/*
 * Shows a collapsible region tree whose nodes are all RootNodeEntity, picking one of three
 * providers per row from the node's nodeIndex. Root rows expand or collapse on click and show an
 * arrow matching isExpanded. Every row shows a checkbox bound to used. A user tap only reports the
 * node and its new state to the listener given through setListener. changeCheck pushes a state
 * down to descendants, and changeCheckParent recomputes it up through ancestors.
 */
package com.solsarex.smart_platform.ui.widget

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import com.baidu.ocr.ui.R
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.entity.RootNodeEntity

/**
 * nodeList is cast to MutableList<BaseNode>, so passing null fails at construction. Providers are
 * full-span, so rows fill the width under a grid layout manager.
 */
class StallSubAdapter(nodeList: List<RootNodeEntity>?) : BaseNodeAdapter(nodeList as MutableList<BaseNode>), LoadMoreModule {

    init {
        addFullSpanNodeProvider(RootNodeProvider())
        addFullSpanNodeProvider(RootNodeProvider2())
        addFullSpanNodeProvider(SubNodeProvider())
    }

    /**
     * Every node must be a RootNodeEntity. Its nodeIndex must be 0, 1 or 2 to match
     * RootNodeProvider, RootNodeProvider2 or SubNodeProvider.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return (data[position] as RootNodeEntity).nodeIndex
    }

    /**
     * Sets used on the entity and, recursively, on every descendant. It changes data only, so rows
     * show the new state once rebound.
     */
    fun changeCheck(entity: RootNodeEntity, flag: Boolean) {
        entity.used = flag
        val children = entity.children
        if (children != null) {
            for (child in children) {
                changeCheck(child, flag)
            }
        }
    }

    /**
     * Walks upward, and each ancestor's used becomes true only if all its children are used, which
     * is also true when it has none. Example: children [true, false] make the parent false, and
     * then the grandparent is recomputed.
     */
    fun changeCheckParent(entity: RootNodeEntity) {
        val parentNode = entity.parentNode
        if (parentNode != null) {
            var flag = true
            val children = parentNode.children
            if (children != null) {
                for (child in children) {
                    if (!child.used) flag = false
                }
            }
            parentNode.used = flag
            changeCheckParent(parentNode)
        }
    }

    /**
     * Providers read this through their adapter. While it is null, checkbox taps do nothing.
     */
    private var mListener: CheckedListener? = null

    fun setListener(l: CheckedListener?) {
        this.mListener = l
    }

    /**
     * 顶级
     */
    class RootNodeProvider : BaseNodeProvider() {

        override val itemViewType: Int
            get() = 0

        override val layoutId: Int
            get() = com.solsarex.smart_platform.R.layout.item_stall_root

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as RootNodeEntity
            helper.setText(com.solsarex.smart_platform.R.id.tv_content, entity.regionName)
            val checkBox = helper.getView<CheckBox>(R.id.checkbox)
            if (entity.isExpanded) {
                helper.setImageResource(com.solsarex.smart_platform.R.id.iv_icon, com.solsarex.smart_platform.R.mipmap.icon_arrow_up)
            } else {
                helper.setImageResource(com.solsarex.smart_platform.R.id.iv_icon, com.solsarex.smart_platform.R.mipmap.icon_arrow_down)
            }
            checkBox.isChecked = entity.used
            // The isPressed guard drops programmatic changes, such as the isChecked assignment
            // above firing a listener left from this holder's previous item. entity.used is not
            // updated here.
            checkBox.setOnCheckedChangeListener { compoundButton, b ->
                if (!compoundButton.isPressed) return@setOnCheckedChangeListener

                val adapter = getAdapter() as StallSubAdapter
                val listener = adapter.mListener
                listener?.onCheckChange(item, checkBox.isChecked)
            }
        }

        // 此处回调onClick(Helper, View, Data, Int),而不是onClick(Helper, View, Data)
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            // Expands or collapses the node at this adapter position.
            getAdapter()?.expandOrCollapse(position)
        }

    }

    /**
     * Same binding and click handling as RootNodeProvider, for nodeIndex 1 with the
     * item_stall_root2 layout.
     */
    class RootNodeProvider2 : BaseNodeProvider() {

        override val itemViewType: Int
            get() = 1

        override val layoutId: Int
            get() = com.solsarex.smart_platform.R.layout.item_stall_root2

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as RootNodeEntity
            helper.setText(com.solsarex.smart_platform.R.id.tv_content, entity.regionName)
            val checkBox = helper.getView<CheckBox>(R.id.checkbox)
            if (entity.isExpanded) {
                helper.setImageResource(com.solsarex.smart_platform.R.id.iv_icon, com.solsarex.smart_platform.R.mipmap.icon_arrow_up)
            } else {
                helper.setImageResource(com.solsarex.smart_platform.R.id.iv_icon, com.solsarex.smart_platform.R.mipmap.icon_arrow_down)
            }
            checkBox.isChecked = entity.used
            checkBox.setOnCheckedChangeListener { compoundButton, b ->
                if (!compoundButton.isPressed) return@setOnCheckedChangeListener

                val adapter = getAdapter() as StallSubAdapter
                val listener = adapter.mListener
                listener?.onCheckChange(item, checkBox.isChecked)
            }
        }

        // 此处回调onClick(Helper, View, Data, Int),而不是onClick(Helper, View, Data)
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }

    }

    /**
     * 子级
     */
    class SubNodeProvider : BaseNodeProvider() {

        override val itemViewType: Int
            get() = 2

        override val layoutId: Int
            get() = com.solsarex.smart_platform.R.layout.item_stall_sub

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as RootNodeEntity
            helper.setText(com.solsarex.smart_platform.R.id.tv_content, entity.regionName)
            val checkBox = helper.getView<CheckBox>(R.id.checkbox)
            // Has no arrow and no click override, so tapping a leaf row never expands it. Its
            // checkbox uses the same pressed-only guard.
            checkBox.isChecked = entity.used
            checkBox.setOnCheckedChangeListener { compoundButton, b ->
                if (!compoundButton.isPressed) return@setOnCheckedChangeListener

                val adapter = getAdapter() as StallSubAdapter
                val listener = adapter.mListener
                listener?.onCheckChange(item, checkBox.isChecked)
            }
        }
    }

    /**
     * Gets the tapped node and its new checked state. Nothing in this adapter changes used on a
     * tap, so any state update happens in the implementation.
     */
    interface CheckedListener {
        fun onCheckChange(item: RootNodeEntity, checked: Boolean)
    }
}
