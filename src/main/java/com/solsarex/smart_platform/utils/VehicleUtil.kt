/*
 * Provides helpers for vehicle-entry screens. The field configuration is read as JSON from
 * preferences with getFieldConfigList. formartConfig maps it to one FiledConfig per known key in
 * AllConfig. setUiWithConfig and needCheck then use each FiledConfig to show, label and validate a
 * form row. It also holds a workbench id list and a permission check against
 * MyApplication.listBtnsOther.
 */
package com.solsarex.smart_platform.utils

import android.graphics.Color
import android.view.View
import android.widget.TextView
import cn.solsarex.android.common.util.SpUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.FiledConfig
import com.solsarex.smart_platform.entity.HomeItemEntity
import com.solsarex.smart_platform.entity.VehicleDetail

object VehicleUtil {
    //工作台可用字段列表
    var usableWorkbenchList = arrayListOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "67", "68", "69", "74", "80")

    //根据车辆状态获取车辆入场开单页面运行状态
    fun getVehicleEditType(state: String?): Int {
        // Only state "0" maps to 1. Any other value, including null, maps to 2.
        return when (state) {
            "0" -> //入场开单
                1
            else -> 2
        }
    }

    //获取字段配置list
    fun getFieldConfigList(type: Int=1): ArrayList<FiledConfig> {
        // type 1 reads sp_field_config, and any other type reads sp_field_config2.
        val fieldList = SpUtils.getString(if (type==1) "sp_field_config" else "sp_field_config2")
        return Gson().fromJson(fieldList, object :
            TypeToken<ArrayList<FiledConfig>>() {}.type)
    }

    //获取某个字段key对应的配置
    fun getConfig(configList: ArrayList<FiledConfig>, value: String): FiledConfig? {
        for (filedConfig in configList) {
            // If several entries share a value, the first match wins.
            if (filedConfig.value == value) return filedConfig
        }
        // A key missing from the list gets a placeholder that is hidden, optional and off. This
        // method therefore never returns null, so callers hide that row and needCheck returns
        // false for it.
        return FiledConfig().apply {
            this.value = value
            enter = false
            exhibit = false
            itemState = false
        }
    }

    //格式化所有配置
    fun formartConfig(configList: ArrayList<FiledConfig>): AllConfig {
        return AllConfig().apply {
            carNumber = getConfig(configList, "car_number")
            consignee = getConfig(configList, "consignee")
            goodType = getConfig(configList, "goods_type")
            carMode = getConfig(configList, "car_model")
            actualRegion = getConfig(configList, "actual_region_name")
            arriveState = getConfig(configList, "arrive_state")
            shopName = getConfig(configList, "shop_name")
            merchant = getConfig(configList, "merchant")
            origin = getConfig(configList, "origin")
            container = getConfig(configList, "container")
            supplier = getConfig(configList, "supplier")
            tel = getConfig(configList, "tel")
            packages = getConfig(configList, "packages")
            // This is true only when the packages config has itemState true, which is always false
            // for a missing key.
            showProductInfo =
                packages?.let { it.itemState } == true
            packType = getConfig(configList, "pack_type_name")
            traceCode = getConfig(configList, "trace_code")
            quarantineCertificate = getConfig(configList, "quarantine_certificate")
            customsDeclaration = getConfig(configList, "customs_declaration")
            nucleicAcidProofThing = getConfig(configList, "nucleic_acid_proof_thing")
            disinfectingCertificate = getConfig(configList, "disinfecting_certificate")
            driver = getConfig(configList, "driver")
            showDriverInfo = driver?.let { it.itemState } == true
            driverTel = getConfig(configList, "driver_tel")
            healthCode = getConfig(configList, "health_code")
            itineraryCode = getConfig(configList, "itinerary_code")
            nucleicAcidProofOne = getConfig(configList, "nucleic_acid_proof_one")
        }
    }

// view 需要包裹label和相关控件的布局。
    fun setUiWithConfig(
        config: FiledConfig?,
        container: View,
        tvLable: TextView?,
        canEdit: Boolean = true,
        content: String?=null,
    ) {
        // A null config or one with exhibit off hides the whole container, label included.
        if (config == null || !config.exhibit
        ) {
            container.visibility = View.GONE
        } else {
            container.visibility = View.VISIBLE
            var showString = config.name
            // A non-empty content replaces config.name as the label text.
            if (!content.isNullOrEmpty()) {
                showString = content
            }
            // Required, editable fields get a red trailing asterisk, for example name "Driver"
            // becomes "Driver*" with the "*" coloured #ff0000.
            if (config.enter && canEdit) {
                tvLable?.text = "$showString*"
                SpanUtil.setTextColorSpan(tvLable, Color.parseColor(
                    "#ff0000"), "*")
            } else tvLable?.text = showString
        }
    }

    fun needCheck(config: FiledConfig?): Boolean {
        // This ignores canEdit. A field needs checking whenever it is both shown and required.
        return config != null && config.exhibit && config.enter
    }


    /**
     * The per-batch costs of an entry (its calculateCostVo.batchCostVos); null while the entry or
     * its costs are not loaded.
     */
    fun getBatchCostVos(detail: VehicleDetail?): ArrayList<FeeCalculateResult.BatchFee>? {
        return detail?.calculateCostVo?.batchCostVos
    }

    //查看工作台权限
    fun  checkAuthority(query:String):Boolean{
        // contains relies on HomeItemEntity's equality, so the result depends on how that class
        // compares a query-only entity with the stored entries.
        val entity=HomeItemEntity(query)
        return MyApplication.instance().listBtnsOther.contains(entity)
    }

    fun checkUserWorkbench(dataList: ArrayList<HomeItemEntity>){
        if (dataList.isEmpty()) return
        for (index in dataList.size-1 downTo 0){
            dataList.get(index).query
        }
    }
}
