/*
 * Lets the user create or edit one fee item (Toll) of an agreement and hands it back to the
 * calling screen as an activity result. onCreate fills the form from an incoming "data" Toll in
 * edit mode, or makes a new Toll and seeds its dates from the agreement. The "158" action locks
 * the form into a one-off deposit item. Each picker writes both the visible text and the matching
 * code onto the shared toll, and check() validates those codes, derives the unit and copies the
 * typed values before the confirm button returns the toll.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.ProDetail
import com.solsarex.smart_platform.entity.Toll
import com.solsarex.smart_platform.entity.TollTypeEntity
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.module.agreement.AssociatedPropertyActivity
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

import java.io.Serializable

class AddFeeTypeActivity : ToolbarActivity() {
    /**
     * 合同数据类
     */
    var agreementDetailEnity: AgreementDetailEnity? = null
    /**
     * 是否是修改条款
     */
    private var mEditFlag: Boolean = false

    /**
     * The fee item under edit. Every picker listener mutates this same object in place, and
     * check() fills in the remaining fields. It stays null only until onCreate either reads it
     * from the intent or creates a new one.
     */
    var toll: Toll? = null

    /**
     * 费项数据类
     */
    var listTollType = arrayListOf<TollTypeEntity>()

    /**
     * Kept so that a second tap on the info icon and onDestroy can dismiss the popup shown before.
     */
    private var infoPopup: PopupWindow? = null

    /**
     * The order matters: edit data is loaded first, then listeners are wired, then a fresh toll is
     * made only if none was loaded, and the "158" preset runs last so it overrides anything set
     * before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_fee_type)
        // 获取传递的数据：action
        val intent = intent
        // 判断action的值是否为158
        if ("158" == intent.action) {
            // 设置工具栏的标题为"新增保证金条款"
            setToolbarTitle("新增保证金条款")
        }
        // The "detail" extra is optional. Neither add() nor edit() below puts it, so from those
        // entry points agreementDetailEnity stays null, no dates are seeded and the property row
        // does nothing when tapped.
        val serializableExtra = getIntent().getSerializableExtra("detail")
        if (serializableExtra != null) {
            agreementDetailEnity = serializableExtra as AgreementDetailEnity
        }
        // The same call repeats for eight required-field labels, each passing red and "*" to
        // SpanUtil.
        SpanUtil.setTextColorSpan(
            findViewById(R.id.tv_start_date_label),
            Color.parseColor("#ff0000"),
            "*"
        )
        SpanUtil.setTextColorSpan(
            findViewById(R.id.tv_end_date_label),
            Color.parseColor("#ff0000"),
            "*"
        )
        SpanUtil.setTextColorSpan(
            findViewById(R.id.tv_name_label),
            Color.parseColor("#ff0000"),
            "*"
        )
        SpanUtil.setTextColorSpan(
            findViewById(R.id.tv_cycle_label),
            Color.parseColor("#ff0000"),
            "*"
        )
        SpanUtil.setTextColorSpan(
            findViewById(R.id.tv_cal_type_label),
            Color.parseColor("#ff0000"),
            "*"
        )
        SpanUtil.setTextColorSpan(
            findViewById(R.id.tv_price_label),
            Color.parseColor("#ff0000"),
            "*"
        )
        SpanUtil.setTextColorSpan(
            findViewById(R.id.tv_type_label),
            Color.parseColor("#ff0000"),
            "*"
        )
        SpanUtil.setTextColorSpan(
            findViewById(R.id.tv_pro_label),
            Color.parseColor("#ff0000"),
            "*"
        )
        // 读数据并赋值
        mEditFlag = getIntent().getBooleanExtra("edit", false)
        // In edit mode the fields of the incoming toll are copied into the views. That object then
        // becomes the one that the pickers and check() mutate and that is returned.
        if (mEditFlag) {
            // 读取信息
            val serializableExtra = getIntent().getSerializableExtra("data")
            toll = serializableExtra as Toll
            if (toll != null) {
                toll?.let {
                    findViewById<TextView>(R.id.tv_start_date).text = it.startDate
                    findViewById<TextView>(R.id.tv_end_date).text = it.endDate
                    findViewById<TextView>(R.id.tv_name).text = it.tollName
                    findViewById<TextView>(R.id.tv_cycle).text = it.paymentCycleDesc
                    findViewById<TextView>(R.id.tv_cal_type).text = it.costTypeDesc
                    findViewById<EditText>(R.id.etv_price).setText(it.contractUnitPrice)
                    findViewById<EditText>(R.id.etv_delay_rate).setText(it.lateFeeRatio)
                    // When unit is null, the layout's own text for tv_unit is left in place.
                    if (it.unit != null) {
                        findViewById<TextView>(R.id.tv_unit).text = it.unit
                    }
                    findViewById<TextView>(R.id.tv_type).text = it.feeSettingTypeDesc
                    // feeSettingType "2" is the by-property setting (index 1 + 1 in the type
                    // picker), so the property row is shown. For codes "A1" and "B2",
                    // joinToString's default separator gives "A1, B2".
                    if ("2" == it.feeSettingType) {
                        findViewById<LinearLayout>(R.id.view_pro).visibility = View.VISIBLE
                        if (it.allPro!!) {
                            findViewById<TextView>(R.id.tv_pro).text = "合同所有物业"
                        } else {
                            var sb = it.propertyIds.joinToString { it.code!! }
                            findViewById<TextView>(R.id.tv_pro).text = sb
                        }
                    }
                }
            }
        }
        // Listeners read listTollType only when clicked, so the name picker offers whatever names
        // getTollType has loaded by then, and nothing before the request returns.
        initEvent()
        // 费项数据
        getTollType()
        // 初始化Toll对象
        if (toll == null) {
            // A new toll is made only when no edit data was loaded, and its dates are copied from
            // the agreement when one was passed in.
            toll = Toll(null)
            if (agreementDetailEnity != null) {
                toll?.startDate = agreementDetailEnity?.contractRentalDate
                toll?.endDate = agreementDetailEnity?.contractExpiryDate
                findViewById<TextView>(R.id.tv_start_date).text = toll?.startDate
                findViewById<TextView>(R.id.tv_end_date).text = toll?.endDate
            }
        }
        // 获取传递的数据：action
        val intent1 = getIntent()
        // 判断action的值是否为158
        if ("158" == intent1.action) {
            // 设置费项名称的文本为"保证金"
            findViewById<TextView>(R.id.tv_name).text = "保证金"
            // 设置tollName的值为"保证金"
            toll?.let {
                // The deposit preset fixes cycle "1" (one-off), cost type "2" (fixed fee) and
                // tollId "0", so those pickers are not needed. check() still requires start and
                // end dates, so in this mode they come only from the agreement dates seeded above.
                // feeSettingType is not preset and must still be picked.
                it.tollName = "保证金"
                it.paymentCycle = "1"
                it.paymentCycleDesc = "一次性"
                it.costType = "2"
                it.costTypeDesc = "按固定费用"
                it.tollId = "0"
            }
            // 设置名称布局不可点击
            findViewById<LinearLayout>(R.id.view_name).isClickable = false
            // 隐藏名称图标
            findViewById<ImageView>(R.id.iv_more_name).visibility = View.GONE
            // 隐藏周期图标
            findViewById<ImageView>(R.id.iv_more_cycle).visibility = View.GONE
            // 设置周期布局不可点击
            findViewById<LinearLayout>(R.id.view_cycle).isClickable = false
            // 设置周期文本为"一次性"
            findViewById<TextView>(R.id.tv_cycle).text = "一次性"
            // 隐藏计算方式布局
            findViewById<LinearLayout>(R.id.view_cal_type).visibility = View.GONE
            // 隐藏开始时间布局
            findViewById<LinearLayout>(R.id.view_start_date).visibility = View.GONE
            // 隐藏结束时间布局
            findViewById<LinearLayout>(R.id.view_end_date).visibility = View.GONE
        }
    }

    /**
     * Loads the fee types for the name picker. On success it replaces the list's contents, and a
     * null body leaves the list empty. bindUntilDestroy ties the request to the activity's
     * lifecycle.
     */
    fun getTollType() {
        AgreementService.getTolls()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ArrayList<TollTypeEntity>?>() {
                // Clears before adding, so a repeated call never duplicates entries.
                override fun onSucceed(t: ArrayList<TollTypeEntity>?) {
                    listTollType.clear()
                    t?.let { listTollType.addAll(it) }

                }
            })
    }

    /**
     * Wires every row. Each picker sets the row's text and the matching field on toll, so the view
     * and the toll stay in step. Because setOnClickListener makes a view clickable, the "158"
     * block in onCreate must run after this to disable rows.
     */
    private fun initEvent() {
        // 设置开始日期选择器
        findViewById<LinearLayout>(R.id.view_start_date).setOnClickListener(object : View.OnClickListener {
            // Passes the label's current text and the pattern "yyyy-MM-dd" to DateSelectUtils2.
            // Confirming writes the chosen string to both the label and toll.startDate.
            override fun onClick(view: View) {
                // 使用日期选择工具类，显示日期选择对话框
                DateSelectUtils2(activity!!,booleanArrayOf(true, true, true, false, false, false),"yyyy-MM-dd")

                    .showDateDialog(
                        findViewById<TextView>(R.id.tv_start_date).text.toString(),
                        object : DateSelectUtils2.Listener {
                            override fun onConfirm(date: String?) {
                                // 设置开始日期文本
                                findViewById<TextView>(R.id.tv_start_date).text = date
                                toll?.startDate = date
                            }
                        })
            }
        })
        // 设置结束时间选择器
        findViewById<LinearLayout>(R.id.view_end_date).setOnClickListener(object : View.OnClickListener {
            // Same as the start date, but for the end label and toll.endDate.
            override fun onClick(view: View) {
                // 使用日期选择工具类，显示日期选择对话框
                DateSelectUtils2(activity!!,booleanArrayOf(true, true, true, false, false, false),"yyyy-MM-dd")
                    .showDateDialog(
                        findViewById<TextView>(R.id.tv_end_date).text.toString(),
                        object : DateSelectUtils2.Listener {
                            override fun onConfirm(date: String?) {
                                // 设置结束日期文本
                                findViewById<TextView>(R.id.tv_end_date).text = date
                                toll?.endDate = date
                            }
                        })
            }
        })
        // 设置收费名称选择
        findViewById<LinearLayout>(R.id.view_name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The two lists are filled together, so position i of dataList and namedList
                // always names the same entry.
                val dataList = ArrayList<String>()
                val namedList = ArrayList<TollTypeEntity>()
                for (entity in listTollType) {
                    entity.name?.let {
                        dataList.add(it)
                        namedList.add(entity)
                    }
                }
                val dialog = BottomSelectDialog(
                    activity!!, "费项名称",
                    dataList
                )
                dialog.setListener(object : BottomSelectDialog.Listener {
                    override fun onSelect(index: Int) {
                        // 设置费项名称和ID
                        findViewById<TextView>(R.id.tv_name).text = dataList[index]
                        toll?.let {
                            it.tollName = dataList[index]
                            // 获取传递的数据：action
                            val intent = intent
                            // 判断action的值是否为158
                            if ("158" == intent.action) {
                                // The deposit item always carries id "0" whatever name is picked.
                                it.tollId = "0"
                            } else {
                                // Entries with a null name are skipped in dataList, so the id is
                                // taken from the entry at the same index in namedList.
                                it.tollId = namedList[index].id
                            }
                        }
                    }
                })
                dialog.show()
            }
        })
        // 设置付款周期选择
        findViewById<LinearLayout>(R.id.view_cycle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // 数据
                val dataList = arrayListOf("一次性", "按天", "按月", "按年", "按季度", "按半年")
                // 显示底部选择框
                val dialog = BottomSelectDialog(
                    activity!!, "缴费周期",
                    dataList
                )
                dialog.setListener(object : BottomSelectDialog.Listener {
                    override fun onSelect(index: Int) {
                        // 设置费项周期
                        findViewById<TextView>(R.id.tv_cycle).text = dataList[index]
                        toll?.let {
                            // The code is index + 1: 一次性 gives "1", 按天 "2", 按月 "3", 按年 "4", 按季度
                            // "5" and 按半年 "6". These are the codes that initUnit and check()
                            // switch on; for example, 按季度 at index 4 gives "5".
                            it.paymentCycle = (index + 1).toString()
                            it.paymentCycleDesc = findViewById<TextView>(R.id.tv_cycle).text.toString()
                        }
                        // 初始化费项单位
                        initUnit()
                        // initUnit has just recomputed the unit from the new cycle. The label
                        // changes only when the result is non-empty, so a cycle with no matching
                        // case keeps the old text.
                        toll?.unit.takeIf { it?.isNotEmpty() == true }
                            ?.let { findViewById<TextView>(R.id.tv_unit).text = toll?.unit }
                    }
                })
                dialog.show()
            }
        })
        // 设置计算方式选择
        findViewById<LinearLayout>(R.id.view_cal_type).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // 数据
                val dataList = arrayListOf("按物业面积", "按固定费用", "按使用面积")
                // 显示底部选择框
                val dialog = BottomSelectDialog(
                    activity!!, "计算方式",
                    dataList
                )
                dialog.setListener(object : BottomSelectDialog.Listener {
                    override fun onSelect(index: Int) {
                        // 设置计算方式和计算方式的ID
                        findViewById<TextView>(R.id.tv_cal_type).text = dataList[index]
                        toll?.let {
                            // The codes are 按物业面积 "1", 按固定费用 "2" and 按使用面积 "3". Codes "1" and "3"
                            // are area based and select the per-m² units; for example, 按月 with
                            // 按使用面积 gives "元/m²*月" with unitId "6".
                            it.costType = (index + 1).toString()
                            it.costTypeDesc = findViewById<TextView>(R.id.tv_cal_type).text.toString()
                        }
                        // 初始化费项单位
                        initUnit()
                        // 是否为空或null
                        toll?.unit.takeIf { it?.isNullOrEmpty() == false }
                            ?.let { findViewById<TextView>(R.id.tv_unit).text = toll?.unit }
                    }
                })
                dialog.show()
            }
        })
        // 保存费项
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            // check() both validates and fills the toll. Only on success is the toll returned. The
            // result action mirrors the incoming one ("158" or else "157"), and the edit flag goes
            // back with it.
            override fun onClick(view: View) {
                // 判断数据是否合法
                if (check()) {
                    // 交还并结束当前Activity
                    val intent = Intent()
                    // 获取传递的数据：action
                    val intent2 = this@AddFeeTypeActivity.intent
                    // 判断action的值是否为158
                    if ("158" == intent2.action) {
                        intent.action = "158"
                    } else {
                        intent.action = "157"
                    }

                    intent.putExtra("data", toll)
                    intent.putExtra("edit", mEditFlag)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        findViewById<ImageView>(R.id.iv_info).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // 显示计算方式说明
                val contentView = LayoutInflater.from(this@AddFeeTypeActivity).inflate(R.layout.popu_info, null)
                // The old popup is dismissed before the reference is replaced, so at most one
                // stays on screen and onDestroy can always reach the current one.
                infoPopup?.dismiss()
                val popupWindow = PopupWindow(
                    contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                infoPopup = popupWindow
                val tips = contentView.findViewById<TextView>(R.id.tv_info)
                // 位置
                val position = IntArray(2)
                // Gravity 0 places the popup by raw screen offsets: 20 px left of the icon, and
                // the icon's height plus 50 px above its top.
                findViewById<ImageView>(R.id.iv_info).getLocationOnScreen(position)
                // 设置popu点击外面可以消失
                popupWindow.isOutsideTouchable = true
                // popu 不获取焦点
                popupWindow.isFocusable = false
                // 显示悬浮
                popupWindow.showAtLocation(
                    findViewById<ImageView>(R.id.iv_info),
                    0,
                    position[0] - 20,
                    position[1] - findViewById<ImageView>(R.id.iv_info).height - 50
                )
                // The explanation text is set after showing, into the view that the popup already
                // holds.
                tips.text =
                    "按物业设置：为每个物业指定一个价格\n按合同设置：为所有物业指定一个总价"
            }
        })
        // 设置费用设置方式选择
        findViewById<LinearLayout>(R.id.view_type).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val dataList =
                    arrayListOf<String>(
                        "按合同",
                        "按物业"
                    )
                // 显示底部选择框
                val dialog = BottomSelectDialog(
                    activity!!,
                    "费用设置方式",
                    dataList
                )
                dialog.setListener(object : BottomSelectDialog.Listener {
                    override fun onSelect(index: Int) {
                        // 按物业设置时显示关联物业
                        if (index == 1) {
                            // Only the by-property choice needs linked properties. Switching back
                            // to by-contract hides the row, but any propertyIds already on toll
                            // are kept.
                            findViewById<LinearLayout>(R.id.view_pro).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.view_pro).visibility = View.GONE
                        }
                        findViewById<TextView>(R.id.tv_type).text = dataList[index]
                        toll?.let {
                            // By-contract gives "1" and by-property gives "2". With "2", check()
                            // then requires a non-empty propertyIds.
                            it.feeSettingType = (index + 1).toString()
                            it.feeSettingTypeDesc = findViewById<TextView>(R.id.tv_type).text.toString()
                        }
                    }
                })
                dialog.show()
            }
        })
        // Opens the property picker only when the agreement and its property list are known,
        // passing the current selection; otherwise the tap does nothing. Its result arrives in
        // onActivityResult.
        findViewById<LinearLayout>(R.id.view_pro).setOnClickListener {
            // The local copy lets Kotlin smart-cast the mutable property after the null check.
            var agreementDetailEnity = this.agreementDetailEnity
            if (agreementDetailEnity != null && agreementDetailEnity.proDetails != null) {
                AssociatedPropertyActivity.start(
                    this@AddFeeTypeActivity,
                    agreementDetailEnity.proDetails!!,
                    toll?.propertyIds
                )
            }
        }
    }
    /**
     * 判断数据是否合法
     *
     * @return boolean
     */
    fun check(): Boolean {
        // Checks run in order: name, cycle, cost type, setting type, properties, then price. The
        // first failure shows a toast and returns false. Price and unit are written to toll before
        // the dates are checked, so a failure on a date still leaves those fields updated.
        if (null == toll) {
            toll = Toll(null)
        }
        // 判断费项名称是否为空
        if (toll?.tollName.isNullOrBlank()) {
            ToastUtils.showShort("请选择费项名称")
            return false;
        }
        // 判断缴费周期是否为空
        if (toll?.paymentCycle.isNullOrBlank()) {
            ToastUtils.showShort("请选择缴费周期")
            return false;
        }

        // 计算方式 按物业面积，按固定费用，按使用面积
        // 判断计算方式是否为空
        if (toll?.costType.isNullOrBlank()) {
            ToastUtils.showShort("请选择计算方式")
            return false;
        }

        // 判断费用设置方式是否为空
        if (toll?.feeSettingType.isNullOrEmpty()) {
            ToastUtils.showShort("请选择费用设置方式")
            return false;
        }

        // By-property items need at least one property: a null list and an empty list both fail.
        if ("2" == toll?.feeSettingType) {
            if (toll?.propertyIds == null) {
                ToastUtils.showShort("请选择关联物业")
                return false;
            } else if (toll!!.propertyIds.size == 0) {
                ToastUtils.showShort("请选择关联物业")
                return false;
            }
        }

        // 判断合同单价是否为空
        if (findViewById<EditText>(R.id.etv_price).text.isNullOrBlank()) {
            ToastUtils.showShort("请输入合同单价")
            return false;
        }
        // The unit is derived here again with the same mapping as initUnit, so the saved unit
        // always matches the final cycle and cost type, even in edit mode when no picker was
        // touched.
        toll?.let {
            it.contractUnitPrice = findViewById<EditText>(R.id.etv_price).text.toString()
            // 一次性缴费时设置一次性费用
            if ("1" == it.paymentCycle) {
                it.disposable = findViewById<EditText>(R.id.etv_price).text.toString()
            }
            // 设置计费单位
            when (it.paymentCycle) {
                "1" -> {
                    it.unit = "元"
                    it.unitId = "1"
                }
                "2" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*天"
                    it.unitId = "5"
                } else {
                    it.unit = "元/天"
                    it.unitId = "2"
                }

                "3" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*月"
                    it.unitId = "6"
                } else {
                    it.unit = "元/月"
                    it.unitId = "3"
                }

                "4" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*年"
                    it.unitId = "7"
                } else {
                    it.unit = "元/年"
                    it.unitId = "4"
                }

                "5" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*季度"
                    it.unitId = "9"
                } else {
                    it.unit = "元/季度"
                    it.unitId = "8"
                }

                "6" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*半年"
                    it.unitId = "11"
                } else {
                    it.unit = "元/半年"
                    it.unitId = "10"
                }
            }
        }
        // 开始时间
        if (toll?.startDate.isNullOrBlank()) {
            ToastUtils.showShort("请选择开始时间")
            return false;
        }
        // 结束时间
        if (toll?.endDate.isNullOrBlank()) {
            ToastUtils.showShort("请选择结束时间")
            return false;
        }
        // 设置滞纳金比例
        toll?.let {
            // The late-fee ratio is copied as typed, with no check, so it may be an empty string.
            it.lateFeeRatio = findViewById<EditText>(R.id.etv_delay_rate).text.toString()
        }
        // Reaching here means every required field was present and toll now holds the price, unit,
        // unitId and ratio.
        return true
    }
    /**
     * 初始化单位
     */
    fun initUnit() {
        // Maps cycle and cost type to a display unit and unitId; for example, cycle "2" with cost
        // type "2" gives "元/天" and "2". A null cost type takes the non-area branch. When toll is
        // null or the cycle is unset or outside "1" to "6", nothing changes.
        toll?.let {
            when (it.paymentCycle) {
                "1" -> {
                    it.unit = "元"
                    it.unitId = "1"
                }
                "2" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*天"
                    it.unitId = "5"
                } else {
                    it.unit = "元/天"
                    it.unitId = "2"
                }

                "3" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*月"
                    it.unitId = "6"
                } else {
                    it.unit = "元/月"
                    it.unitId = "3"
                }

                "4" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*年"
                    it.unitId = "7"
                } else {
                    it.unit = "元/年"
                    it.unitId = "4"
                }

                "5" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*季度"
                    it.unitId = "9"
                } else {
                    it.unit = "元/季度"
                    it.unitId = "8"
                }

                "6" -> if ("1" == it.costType || "3" == it.costType) {
                    it.unit = "元/m²*半年"
                    it.unitId = "11"
                } else {
                    it.unit = "元/半年"
                    it.unitId = "10"
                }
            }
        }
    }
    /**
     * Handles only OK results with request code 159, the property selection. The returned list
     * always replaces toll.propertyIds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == 159 && data != null) {
            var tempData = data.getSerializableExtra("data")
            if (tempData != null) {
                val list = tempData as ArrayList<ProDetail>
                val allPro = data.getBooleanExtra("allPro", false)
                toll?.let {
                    it.propertyIds = list
                    if (!allPro) {
                        // The list is compared with != by structural equality, so a selection
                        // equal to the contract's full property list counts as all properties even
                        // when allPro is false.
                        if (list != agreementDetailEnity?.proDetails) {
                            var sb = list.joinToString { it.code!! }
                            // Otherwise the label lists the chosen codes joined with ", " and
                            // allPro is cleared.
                            it.allPro = false
                            findViewById<TextView>(R.id.tv_pro).text = sb
                        } else {
                            findViewById<TextView>(R.id.tv_pro).text = "合同所有物业"
                            it.allPro = true
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_pro).text = "合同所有物业"
                        it.allPro = true
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        // Dismissing here keeps the popup window from outliving the activity.
        infoPopup?.dismiss()
        infoPopup = null
        super.onDestroy()
    }

    companion object {
        /**
         * Starts a new item with request code 141. No action and no "detail" extra are set, so the
         * non-deposit path runs with no agreement dates.
         */
        fun add(activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, AddFeeTypeActivity::class.java),
                141
            )
        }

        /**
         * Starts editing with request code 142. The "edit" flag makes onCreate load the item from
         * "data".
         */
        fun edit(activity: Activity, data: Toll) {
            val intent = Intent(
                activity,
                AddFeeTypeActivity::class.java
            )
            intent.putExtra("edit", true)
            // The cast picks the Serializable overload of putExtra, which matches the
            // getSerializableExtra read in onCreate.
            intent.putExtra("data", data as Serializable)
            activity.startActivityForResult(intent, 142)
        }
    }
}
