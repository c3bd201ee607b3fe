/*
 * Lets the user edit a list of ProductCatInfo rows and hands the list back to the caller. start
 * sends the current list under "datas" with request code 108. onInit shows that list, or one blank
 * row if it is empty, and registers the row buttons. Each row button opens a picker and records
 * the row in mCurrentPos, and onActivityResult writes the picked value into that row. The confirm
 * button checks every row against the field config from VehicleUtil and only then returns the list
 * under "datas" with RESULT_OK.
 */
package com.solsarex.smart_platform.ui.module.product_cat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.PackType
import com.solsarex.smart_platform.entity.ProductCat
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.entity.Unit
import com.solsarex.smart_platform.ui.module.enter_register.AddressSelectActivity
import com.solsarex.smart_platform.ui.widget.ProductCatEditAdapter
import com.solsarex.smart_platform.utils.VehicleUtil
import kotlinx.android.synthetic.main.activity_product_cat_edit.*

class ProductCatEditActivity : ListActivity<ProductCatEditAdapter,ProductCatInfo>() {
    companion object {
        fun start(activity: Activity, dataList: ArrayList<ProductCatInfo>){
            var intent = Intent(activity,ProductCatEditActivity::class.java)
            intent.putExtra("datas",dataList)
            activity.startActivityForResult(intent,108)
        }
    }
    // The adapter receives the same field config list that the confirm handler reads for its
    // required-field checks.
    override fun onCreateAdapter() = ProductCatEditAdapter(list).apply { mConfigList = VehicleUtil.getFieldConfigList() }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("添加品种信息")
        // The caller must supply "datas", because a missing extra gives null and the cast to a
        // non-null ArrayList throws.
        var datas = intent.getSerializableExtra("datas") as ArrayList<ProductCatInfo>
        // An empty list is replaced by one blank row, so the screen opens with a row to fill in.
        if(datas.isEmpty()) {
            datas = ArrayList<ProductCatInfo>()
            datas.add(ProductCatInfo())
        }
        onLoadSuccess(datas)
        // Only these child view ids are routed to onItemChildClick. Any other view in a row gets
        // no child click.
        adapter.addChildClickViewIds(R.id.img_delete,R.id.view_product_cat,R.id.view_unit,R.id.view_pack_type,R.id.view_address)
        initEvent()
    }

    private fun initEvent() {
        // Appends a blank row and redraws the whole list.
        view_add.setOnClickListener {
            list.add(ProductCatInfo())
            adapter.notifyDataSetChanged()
        }
        tv_confirm.setOnClickListener {
            // A field counts as required only when a config entry has its value and both exhibit
            // and enter are set. Fields with no matching entry stay optional.
            var isUnitRequired = false
            var isPackagesRequired = false
            var isPackTypeRequired = false
            var isContainerRequired = false
            var isOriginRequired = false
            var isTelRequired = false
            for (config in VehicleUtil.getFieldConfigList()){
                if(config.value == "unit"&&config.exhibit&&config.enter) isUnitRequired = true
                if(config.value == "packages"&&config.exhibit&&config.enter) isPackagesRequired = true
                if(config.value == "pack_type_name"&&config.exhibit&&config.enter) isPackTypeRequired = true
                if(config.value == "container"&&config.exhibit&&config.enter) isContainerRequired = true
                if(config.value == "origin"&&config.exhibit&&config.enter) isOriginRequired = true
                if(config.value == "tel"&&config.exhibit&&config.enter) isTelRequired = true
            }
            // Rows are checked in order, and the first failure shows its toast and returns without
            // setting a result. A product is required on every row whatever the config says.
            for (info in list){
                if(info.productId.isNullOrEmpty()){
                    ToastUtils.show("请选择品种")
                    return@setOnClickListener
                }
                if(isUnitRequired&&info.unitId.isNullOrEmpty()){
                    ToastUtils.show("请选择单位")
                    return@setOnClickListener
                }
                // A quantity that converts to 0.0 fails the check when quantity is required, so
                // "0" is rejected the same way a blank value would be if it converts to 0.0.
                var packagesVlue = NumberUtils.toDouble(info.packages)
                if(isPackagesRequired&&packagesVlue==0.0){
                    ToastUtils.show("请输入数量")
                    return@setOnClickListener
                }
                if(isPackTypeRequired&&info.packTypeId.isNullOrEmpty()){
                    ToastUtils.show("请选择包装类型")
                    return@setOnClickListener
                }
                if(isContainerRequired&&info.container.isNullOrEmpty()){
                    ToastUtils.show("请输入柜号")
                    return@setOnClickListener
                }
                if(isOriginRequired&&info.origin.isNullOrEmpty()){
                    ToastUtils.show("请选择货物来源")
                    return@setOnClickListener
                }
                if(isTelRequired&&info.tel.isNullOrEmpty()){
                    ToastUtils.show("请输入联系电话")
                    return@setOnClickListener
                }
            }

            var intent = Intent()
            // The rows are copied into a new ArrayList, the same type that start sends and onInit
            // casts "datas" to.
            val list1 = ArrayList<ProductCatInfo>()
            list1.addAll(list)
            intent.putExtra("datas",list1)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    override fun onLoad(isLoadMore: Boolean) {
    }
    // Index of the row whose button was last tapped. onActivityResult writes the picked value into
    // this row, so it must still point at that row when the picker returns.
    private var mCurrentPos = 0
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        mCurrentPos = position
        when(view.id){
            R.id.img_delete->{
                // Deleting can leave the list empty. Confirm would then return an empty list,
                // because the check loop has no rows to inspect.
                list.removeAt(position)
                adapter.notifyDataSetChanged()
            }
            R.id.view_product_cat-> {
                ProductCatSelectActivity.start(this)
            }
            R.id.view_pack_type-> {
                // Passes "" as the id, which PackTypeListActivity hands to its adapter as
                // mSelectId.
                PackTypeListActivity.start(this,"")
            }
            R.id.view_unit->{
                UnitListActivity.start(this,"")
            }
            R.id.view_address->{
                AddressSelectActivity.start(this)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the row unchanged.
        if(resultCode!=Activity.RESULT_OK) return
        if(requestCode==105) {
            // The picker must return a ProductCat under "data". A null intent or a missing extra
            // makes this cast throw.
            var cat = data?.getSerializableExtra("data") as ProductCat
            list[mCurrentPos].productName = cat.name
            list[mCurrentPos].productId = cat.typeId
            list[mCurrentPos].proType = cat.proType
            adapter.notifyItemChanged(mCurrentPos)
        }
        else if(requestCode==106){
            var unit = data?.getSerializableExtra("data") as Unit
            list[mCurrentPos].unit = unit.name
            list[mCurrentPos].unitId = unit.id
            adapter.notifyItemChanged(mCurrentPos)
        }
        else if(requestCode==107){
            var packType = data?.getSerializableExtra("data") as PackType
            list[mCurrentPos].packTypeId = packType.id
            list[mCurrentPos].packTypeName = packType.name
            adapter.notifyItemChanged(mCurrentPos)
        }
        else if(requestCode==109){
            // Unlike the other branches, this one reads a String "address" extra and stores it as
            // is, which may be null.
            list[mCurrentPos].origin = data?.getStringExtra("address")
            adapter.notifyItemChanged(mCurrentPos)
        }
    }
    override fun onCreateContentResId()= R.layout.activity_product_cat_edit
}
