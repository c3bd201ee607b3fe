package com.solsarex.smart_platform.ui.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.utils.VehicleUtil

/**
 * The product lines of a batch, one editable row each. The pickers (product, unit, pack type,
 * origin) are child clicks handled by ProductCatEditActivity; the typed fields are written back
 * into the row's item as they change.
 */
class ProductCatEditAdapter(data: MutableList<ProductCatInfo>) :
        BaseQuickAdapter<ProductCatInfo, BaseViewHolder>(R.layout.item_product_cat_edit, data) {

    /**
     * The entry form's field config: a field shows when exhibited and is starred when required.
     */
    var mConfigList: ArrayList<FiledConfig> = ArrayList()

    override fun convert(holder: BaseViewHolder, item: ProductCatInfo) {
        holder.setText(R.id.tv_index, "品种${holder.layoutPosition + 1}")
        holder.setText(R.id.tv_product_name, item.productName)
        bindField(holder, "unit", R.id.view_unit, R.id.tv_unit_label)
        holder.setText(R.id.tv_unit, item.unit)
        bindField(holder, "pack_type_name", R.id.view_pack_type, R.id.tv_pack_type_label)
        holder.setText(R.id.tv_pack_type, item.packTypeName)
        bindField(holder, "origin", R.id.view_address, R.id.tv_address_label)
        holder.setText(R.id.tv_address, item.origin)
        bindField(holder, "packages", R.id.view_packages, R.id.tv_packages_label)
        bindInput(holder.getView(R.id.etv_packages), item.packages) { item.packages = it }
        bindField(holder, "container", R.id.view_container, R.id.tv_container_label)
        bindInput(holder.getView(R.id.etv_container), item.container) { item.container = it }
        bindField(holder, "tel", R.id.view_tel, R.id.tv_tel_label)
        bindInput(holder.getView(R.id.etv_tel), item.tel) { item.tel = it }
    }

    private fun bindField(holder: BaseViewHolder, key: String, containerId: Int, labelId: Int) {
        VehicleUtil.setUiWithConfig(VehicleUtil.getConfig(mConfigList, key), holder.getView(containerId), holder.getView(labelId))
    }

    /**
     * Rows are recycled, so the watcher of the previous bind is removed before the text is set.
     */
    private fun bindInput(editText: EditText, value: String?, onChange: (String) -> Unit) {
        (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
        editText.setText(value)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onChange(s?.toString() ?: "")
            }
        }
        editText.addTextChangedListener(watcher)
        editText.tag = watcher
    }
}
