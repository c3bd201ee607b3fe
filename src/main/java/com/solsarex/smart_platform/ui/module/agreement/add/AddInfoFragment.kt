/*
 * Fills and reads back the basic-information form of a lease contract, working on an
 * AgreementDetailEnity taken from the hosting AddAgreementActivity. onViewCreated wires the fee
 * list, starts the cycle-text stream and the click listeners in initEvent, then loads the entity
 * into the views in initView. The small listener classes in this package call back into
 * calEndDate, calStartDate, cycleType and the entity. Picker screens are started through the
 * startActivity launcher, whose result handler writes the chosen sellers, users, properties and
 * plans into both the entity and the views. check() later copies the form back into the entity
 * and, with toast on, stops at the first missing required field.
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.fragment.BaseFragment
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.jakewharton.rxbinding2.widget.RxTextView
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.Plan
import com.solsarex.smart_platform.entity.ProDetail
import com.solsarex.smart_platform.entity.SellerAndOperEntity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.ui.module.agreement.MembersActivity
import com.solsarex.smart_platform.ui.module.agreement.PropertySeleActivity
import com.solsarex.smart_platform.ui.module.agreement.ShopeSeleActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundLinearLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.widget.ProAdapter
import com.solsarex.smart_platform.utils.Constant
import com.solsarex.smart_platform.utils.DateUtil
import com.solsarex.smart_platform.utils.SpanUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class AddInfoFragment : BaseFragment() {

    /**
     * Taken from the host activity in initView; it is null before that or when the host has none,
     * and then every write through the safe calls in this class is skipped.
     */
    var agreementDetailEnity: AgreementDetailEnity? = null

    /**
     * Property list shown by proAdapter; initView may replace it with the entity's list, and later
     * edits change it in place so the adapter and the entity keep the same instance.
     */
    var proList: ArrayList<ProDetail> = ArrayList<ProDetail>()

    /**
     * Built over the first proList; initView resets its data whenever it swaps proList, so
     * deletions hit the list that is on screen.
     */
    var proAdapter = ProAdapter(proList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_add_agreement_info, container, false)
    }

    override fun onDestroyView() {
        // Disposed before the view goes away, because a late debounced emission would call
        // calEndDate, and requireView() throws once the view is destroyed.
        cycleDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        // initEvent runs before initView, so the setText calls in initView already pass through
        // the cycle text stream; a loaded time span therefore triggers a debounced calEndDate that
        // rewrites the end date from the loaded start date.
        initEvent()
        proAdapter.isEdit = true
        requireView().findViewById<RecyclerView>(R.id.rv_fee).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_fee).adapter = proAdapter
        // The delete icon is registered so that the child-click listener below receives its taps.
        proAdapter.addChildClickViewIds(R.id.iv_delete)
        proAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_delete) {
                // When proList is also the entity's proDetails, removing here removes there too,
                // and check() rebuilds proIds from what remains.
                proList.removeAt(position)
                adapter.notifyDataSetChanged()
                initZone()
            }
        }
        initView()
    }

    /**
     * Marks the form labels with a red "*" span; it only decorates and checks nothing.
     */
    private fun initUi() {

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_no_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_name_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_property_area_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_area_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_date_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_start_date_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_cycle_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_end_date_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_name1_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_name2_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_label1), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_label2), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_label3), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(requireView().findViewById(R.id.tv_label5), Color.parseColor("#ff0000"), "*")
    }

    fun initZone() {

    }

    /**
     * Copies the entity into the views; null or empty fields keep what the layout shows, except
     * the entry admin, which defaults to the current user.
     */
    fun initView() {
        // The host must be AddAgreementActivity, or this cast throws.
        agreementDetailEnity = ((activity) as AddAgreementActivity).agreementDetail
        if (agreementDetailEnity != null) {

            // A new entity adopts the fragment's list, so later edits to proList show up in
            // proDetails.
            if (agreementDetailEnity?.proDetails == null) {
                agreementDetailEnity?.proDetails = proList
            } else {
                // An existing list replaces proList and the adapter data together, keeping the
                // fragment, the adapter and the entity on one instance.
                proList = agreementDetailEnity?.proDetails!!
                for (item in proList) {
                    // check() collects item.id from every entry, so entries loaded with a
                    // non-empty proId get it copied into id.
                    if (item.proId != null && item.proId!!.isNotEmpty()) {
                        item.id = item.proId
                    }
                }
                proAdapter.data = proList
                proAdapter.notifyDataSetChanged()
                initZone()
            }

            // The current time in milliseconds, as a decimal string, serves as a generated
            // contract number.
            val s = System.currentTimeMillis().toString()
            // A new number is generated only when the state is not "0" or no number exists, and
            // the entity is not being edited; a null state counts as not "0", and a null
            // isEditAgreement counts as not editing. For example, state "0" with a number keeps
            // it, while state "1" on a new contract gets a fresh time-based number.
            if ("0" != agreementDetailEnity?.contractState || agreementDetailEnity?.contractNo.isNullOrEmpty()) {
                if (!(agreementDetailEnity?.isEditAgreement ?: false)) {
                    agreementDetailEnity?.contractNo = s
                    requireView().findViewById<ClearEditText>(R.id.tv_no).setText(s)
                } else {
                    requireView().findViewById<ClearEditText>(R.id.tv_no).setText(agreementDetailEnity?.contractNo)
                }
            } else {
                requireView().findViewById<ClearEditText>(R.id.tv_no).setText(agreementDetailEnity?.contractNo)
            }
            if (!agreementDetailEnity?.contractType.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_c_type)?.text = agreementDetailEnity?.propertyName + "合同"
            }
            if (!agreementDetailEnity?.contractDate.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_date)?.text = agreementDetailEnity?.contractDate
            }
            if (!agreementDetailEnity?.cycle.isNullOrEmpty()) {
                // Same labels and order as CycleClickListener, so the index matches what
                // CycleSelectListener puts in cycleType; the stored text must equal one of them,
                // as indexOf gives -1 otherwise and the lookup throws.
                val dateList = arrayListOf("年", "月", "自定义")
                cycleType = dateList.indexOf(agreementDetailEnity?.cycle!!)
                requireView().findViewById<TextView>(R.id.tv_cycle_type).text = dateList[cycleType]

                // A custom cycle clears and disables the length field, which also makes check()
                // skip its required test.
                if (cycleType == 2) {
                    requireView().findViewById<EditText>(R.id.etv_cycle).setText("")
                    requireView().findViewById<EditText>(R.id.etv_cycle).isEnabled = false
                } else {
                    requireView().findViewById<EditText>(R.id.etv_cycle).isEnabled = true
                    if (!(agreementDetailEnity?.timeSpan.isNullOrEmpty())) {
                        requireView().findViewById<EditText>(R.id.etv_cycle).setText(agreementDetailEnity?.timeSpan!!)
                    }
                }
            }
            if (!agreementDetailEnity?.contractRentalDate.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_start_date)?.text = agreementDetailEnity?.contractRentalDate
            }
            if (!agreementDetailEnity?.contractExpiryDate.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_end_date)?.text = agreementDetailEnity?.contractExpiryDate
            }

            // A name is shown only when its id is set, since the id is what check() validates and
            // what the pickers write along with the name.
            if (!agreementDetailEnity?.followAdminId.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tv_follow)?.text = agreementDetailEnity?.followPeople
            }
            if (!agreementDetailEnity?.signAdminId.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tv_sign_admin)?.text = agreementDetailEnity?.signAdmin
            }
            if (!agreementDetailEnity?.entryAdminId.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_editor)?.text = agreementDetailEnity?.entryAdmin
            }
            requireView().findViewById<EditText>(R.id.edit_contract_name).setText(agreementDetailEnity?.contractName)
            if (!agreementDetailEnity?.sellerId.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.edit_shope)?.text = agreementDetailEnity?.shopName
            }
            if (!agreementDetailEnity?.operateType.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tv_type)?.text = agreementDetailEnity?.operateTypeName
            }
            if (!agreementDetailEnity?.lesseeName.isNullOrEmpty()) {
                requireView().findViewById<EditText>(R.id.edit_lessee_name).setText(agreementDetailEnity?.lesseeName)
            }
            if (agreementDetailEnity?.lesseeIdCard != null) {
                requireView().findViewById<EditText>(R.id.edit_no).setText(agreementDetailEnity?.lesseeIdCard)
            }
            if (agreementDetailEnity?.lesseePhone != null) {
                requireView().findViewById<EditText>(R.id.edit_phone).setText(agreementDetailEnity?.lesseePhone)
            }
            if (agreementDetailEnity?.fixedPhone != null) {
                requireView().findViewById<EditText>(R.id.edit_fixed_phone).setText(agreementDetailEnity?.fixedPhone)
            }
            if (agreementDetailEnity?.signPeople != null) {
                requireView().findViewById<EditText>(R.id.edit_sign_people).setText(agreementDetailEnity?.signPeople)
            }

            if (agreementDetailEnity?.remark != null) {
                requireView().findViewById<EditText>(R.id.edit_remark).setText(agreementDetailEnity?.remark)
            }
            // A form without an entry admin defaults to the logged-in user and stamps the current
            // time as entry time; the display below runs after this, so both defaults are shown.
            if (agreementDetailEnity?.entryAdminId.isNullOrEmpty()) {
                val userInfo = MyApplication.instance().userInfo
                agreementDetailEnity?.entryAdminId = userInfo?.id
                agreementDetailEnity?.entryAdmin = userInfo?.nickName

                agreementDetailEnity?.entryTime = DateUtil.getTime()
            }
            if (agreementDetailEnity?.entryAdmin != null) {
                requireView().findViewById<TextView>(R.id.tv_editor).setText(agreementDetailEnity?.entryAdmin)
            }
            if (agreementDetailEnity?.entryTime != null) {
                requireView().findViewById<TextView>(R.id.tv_entry_time).setText(agreementDetailEnity?.entryTime)
            }
        }
    }

    /**
     * 初始化事件
     */
    private fun initEvent() {
        // Recomputes the end date when the cycle length is edited: skipInitialValue drops the
        // value emitted on subscribe, and debounce waits Constant.TEXT_CHANGE_TIME_SPAN ms after
        // the last change. observeOn brings the call back to the main thread because debounce
        // emits on RxJava's computation scheduler and calEndDate touches views.
        cycleDisposable = RxTextView.textChanges(requireView().findViewById(R.id.etv_cycle))
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPAN, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    calEndDate()
                }

        // Each listener object keeps this fragment and calls back into it.
        requireView().findViewById<RelativeLayout>(R.id.view_date)?.setOnClickListener(ContractDateClickListener(this))
        requireView().findViewById<RelativeLayout>(R.id.view_entry_time)?.setOnClickListener(EntryTimeClickListener(this))
        requireView().findViewById<RelativeLayout>(R.id.view_start_date)?.setOnClickListener(StartDateClickListener(this))
        requireView().findViewById<RelativeLayout>(R.id.view_end_date)?.setOnClickListener(EndDateClickListener(this))
        requireView().findViewById<RoundLinearLayout>(R.id.view_cycle)?.setOnClickListener(CycleClickListener(this))
        requireView().findViewById<RelativeLayout>(R.id.view_type)?.setOnClickListener(OperateTypeClickListener(this))
        requireView().findViewById<RoundRelativeLayout>(R.id.view_add_property)?.setOnClickListener {
            val intent = Intent(activity, PropertySeleActivity::class.java)
            // ArrayList implements Serializable, so the cast holds and the current selection goes
            // to the picker as an extra.
            intent.putExtra("data", proList as Serializable)
            startActivity.launch(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_shope)?.setOnClickListener {
            val intent = Intent(context, ShopeSeleActivity::class.java)
            // Passes the currently chosen seller id, but only when an entity exists.
            agreementDetailEnity?.let { intent.putExtra("id", it.sellerId) }
            startActivity.launch(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.view_follow)?.setOnClickListener {
            val intent = Intent(context, MembersActivity::class.java)
            // The result handler matches on this action string: "153" fills the follow person,
            // "154" the signing admin and "156" the entry admin.
            intent.action = "153"
            agreementDetailEnity?.let { intent.putExtra("id", it.followAdminId) }
            startActivity.launch(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.view_sign_admin)?.setOnClickListener {
            val intent = Intent(context, MembersActivity::class.java)
            intent.action = "154"
            agreementDetailEnity?.let { intent.putExtra("id", it.signAdminId) }
            startActivity.launch(intent)
        }
        requireView().findViewById<RelativeLayout>(R.id.view_editor)?.setOnClickListener {
            val intent = Intent(context, MembersActivity::class.java)
            intent.action = "156"
            agreementDetailEnity?.let { intent.putExtra("id", it.entryAdminId) }
            startActivity.launch(intent)
        }

    }

    // 周期类型
    internal var cycleType = 0

    /**
     * Subscription from initEvent, held only so onDestroyView can dispose it.
     */
    private var cycleDisposable: Disposable? = null

    /**
     * 计算合同终止日期
     */
    internal fun calEndDate() {
        // Reads the start date and the length from the views, not from the entity, so it sees
        // values that check() has not saved yet.
        val startDate = requireView().findViewById<TextView>(R.id.tv_start_date)?.text.toString()
        val cycle = NumberUtils.toInt(requireView().findViewById<EditText>(R.id.etv_cycle).text.toString())
        // Nothing is written when the start is empty or the parsed length is 0, which covers the
        // cleared custom field.
        if (startDate.isNotEmpty() && cycle != 0) {
            val calendar = Calendar.getInstance()
            val df = SimpleDateFormat("yyyy-MM-dd")
            // The start text must begin with a yyyy-MM-dd date, since parse throws a
            // ParseException otherwise.
            calendar.time = df.parse(startDate)
            // Adds the length in years or months, then takes off one day so the term ends the day
            // before the anniversary. A start on the 15th with length 2 in years ends on the 14th
            // two years later; a start on the 1st with 3 months ends on the last day of the third
            // month. Calendar clamps month-end overflow, so a start on the 31st plus one month
            // into a 30-day month gives the 30th, then the 29th.
            if (cycleType == 0) {
                calendar.add(Calendar.YEAR, cycle)
                calendar.add(Calendar.DAY_OF_MONTH, -1)
            } else if (cycleType == 1) {
                calendar.add(Calendar.MONTH, cycle)
                calendar.add(Calendar.DAY_OF_MONTH, -1)
            }
            requireView().findViewById<TextView>(R.id.tv_end_date)?.text = df.format(calendar.time)
        }
    }

    /**
     * 计算合同起始日期
     */
    internal fun calStartDate() {
        val endDate = requireView().findViewById<TextView>(R.id.tv_end_date)?.text.toString()
        val cycle = NumberUtils.toInt(requireView().findViewById<EditText>(R.id.etv_cycle).text.toString())
        if (endDate.isNotEmpty() && cycle != 0) {
            val calendar = Calendar.getInstance()
            val df = SimpleDateFormat("yyyy-MM-dd")
            calendar.time = df.parse(endDate)
            // Inverts calEndDate by undoing its steps in reverse order, first adding back the day
            // and then subtracting the length, so an end on the 14th with 2 in years gives a start
            // on the 15th two years earlier.
            if (cycleType == 0) {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                calendar.add(Calendar.YEAR, -cycle)
            } else if (cycleType == 1) {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                calendar.add(Calendar.MONTH, -cycle)
            }
            requireView().findViewById<TextView>(R.id.tv_start_date).text = df.format(calendar.time)
        }
    }


    /**
     * Copies the form into the entity field by field and, when toast is true, shows a message and
     * returns false at the first missing required value. With toast false or null no branch can
     * return false, so it copies only the filled fields and returns true. Fields after a failing
     * one are not copied on that call.
     */
    fun check(toast: Boolean? = true): Boolean {

        if (requireView().findViewById<ClearEditText>(R.id.tv_no).text.isNullOrBlank()) {
            if (toast == true) {
                ToastUtils.showShort("请输入合同编号")
                return false
            }
        } else {
            agreementDetailEnity?.contractNo = requireView().findViewById<ClearEditText>(R.id.tv_no).text.toString()
        }

        val size = proList?.size
        if (size!! < 1) {
            if (toast == true) {
                ToastUtils.showShort("请选择租赁物业")
                return false
            }
        } else {
            // proIds is rebuilt on every call, by clearing or creating it and then adding each
            // entry's id in list order, so repeated calls do not pile up ids; an entry with a null
            // id throws at the !!.
            if (agreementDetailEnity?.proIds == null) {
                agreementDetailEnity?.proIds = ArrayList()
            } else {
                agreementDetailEnity?.proIds?.clear()
            }
            proList?.forEach { item ->
                agreementDetailEnity?.proIds!!.add(item.id!!)
            }
        }

        agreementDetailEnity?.contractName = requireView().findViewById<EditText>(R.id.edit_contract_name).text.toString()

        // The signing date is checked on the entity only, because ContractDateListener writes it
        // there directly.
        if (toast == true && agreementDetailEnity?.contractDate.isNullOrBlank()) {
            ToastUtils.showShort("请选择签约日期")
            return false
        }
        // The cycle label and the length are copied without a check, so a custom cycle stores an
        // empty time span.
        agreementDetailEnity?.cycle = requireView().findViewById<TextView>(R.id.tv_cycle_type).text.toString()
        agreementDetailEnity?.timeSpan = requireView().findViewById<EditText>(R.id.etv_cycle).text.toString()

        // The length is required only while its field is enabled, that is, for year and month
        // cycles.
        if (requireView().findViewById<EditText>(R.id.etv_cycle).isEnabled && requireView().findViewById<EditText>(R.id.etv_cycle).text.isNullOrBlank()) {
            if (toast == true) {
                ToastUtils.showShort("请输入租赁周期")
                return false
            }
        }

        if (requireView().findViewById<TextView>(R.id.tv_start_date)?.text?.isNullOrBlank()!!) {
            if (toast == true) {
                ToastUtils.showShort("请选择合同起始日期")
                return false
            }
        } else {
            agreementDetailEnity?.contractRentalDate = requireView().findViewById<TextView>(R.id.tv_start_date).text.toString()
        }

        if (requireView().findViewById<TextView>(R.id.tv_end_date)?.text.isNullOrBlank()) {
            if (toast == true) {
                ToastUtils.showShort("合同终止日期")
                return false
            }
        } else {
            agreementDetailEnity?.contractExpiryDate = requireView().findViewById<TextView>(R.id.tv_end_date).text.toString()
        }
        // The picker-based fields are checked on the entity, where the result handler and the
        // select listeners write them, not on the views.
        if (toast == true && agreementDetailEnity?.followAdminId.isNullOrBlank()) {
            ToastUtils.showShort("请选择跟进人")
            return false
        }
        if (toast == true && agreementDetailEnity?.followAdminId.isNullOrBlank()) {
            ToastUtils.showShort("请选择跟进人")
            return false
        }
        if (toast == true && agreementDetailEnity?.signAdminId.isNullOrBlank()) {
            ToastUtils.showShort("请选择出租方签约人")
            return false
        }
        if (toast == true && agreementDetailEnity?.sellerId.isNullOrBlank()) {
            ToastUtils.showShort("请选择承租方名称")
            return false
        }
        if (toast == true && agreementDetailEnity?.operateType.isNullOrBlank()) {
            ToastUtils.showShort("请选择经营类型")
            return false
        }

        if (requireView().findViewById<EditText>(R.id.edit_lessee_name).text.isNullOrBlank()) {
            if (toast == true) {
                ToastUtils.showShort("请输入联系人名称")
                return false
            }
        } else {
            agreementDetailEnity?.lesseeName = requireView().findViewById<EditText>(R.id.edit_lessee_name).text.toString()
        }

        // The ID card, fixed phone, signer and remark are optional and are always copied, blank
        // values included.
        agreementDetailEnity?.lesseeIdCard = requireView().findViewById<EditText>(R.id.edit_no).text.toString()

        if (requireView().findViewById<EditText>(R.id.edit_phone).text.isNullOrBlank()) {
            if (toast == true) {
                ToastUtils.showShort("请输入手机号码")
                return false
            }
        } else {
            agreementDetailEnity?.lesseePhone = requireView().findViewById<EditText>(R.id.edit_phone).text.toString()
        }
        agreementDetailEnity?.fixedPhone = requireView().findViewById<EditText>(R.id.edit_fixed_phone).text.toString()
        agreementDetailEnity?.signPeople = requireView().findViewById<EditText>(R.id.edit_sign_people).text.toString()
        agreementDetailEnity?.remark = requireView().findViewById<EditText>(R.id.edit_remark).text.toString()
        return true
    }

    /**
     * Registered in a property initializer, so registration happens while the fragment is built
     * and before it starts, as the Activity Result API requires. A result counts only with
     * RESULT_OK and a non-null intent, and the intent's action string picks which fields the extra
     * "data" fills.
     */
    val startActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.data != null && it.resultCode == Activity.RESULT_OK) {
            if ("152" == it.data?.action) {
                val serializableExtra = it.data?.getSerializableExtra("data")
                if (serializableExtra != null) {
                    val data = serializableExtra as SellerAndOperEntity
                    if (agreementDetailEnity != null) {
                        agreementDetailEnity?.sellerId = data.seller_id
                        agreementDetailEnity?.shopName = data.shop_name

                        // Same labels and order as OperateTypeClickListener, so a numeric
                        // operate_type is a list index: "3" shows list[3] and stores operateType
                        // "3", the same encoding OperateTypeSelectListener uses. The code must
                        // fall within the eleven entries.
                        val list = arrayListOf("水果零售/批发", "粮油副食", "便利店/商城", "餐饮", "水产", "蔬菜", "家禽", "其他", "肉类", "仓库", "冻品")
                        val operateType = data.operate_type
                        if (!operateType.isNullOrBlank()) {

                            val index = NumberUtils.toInt(operateType)
                            requireView().findViewById<TextView>(R.id.tv_type).text = list[index]
                            agreementDetailEnity?.operateTypeName = list[index]
                            agreementDetailEnity?.operateType = index.toString()
                        }

                        // The seller's shop name, phone and contact name overwrite the form
                        // fields, which check() then copies into the entity.
                        requireView().findViewById<TextView>(R.id.edit_shope).text = data.shop_name
                        requireView().findViewById<EditText>(R.id.edit_phone).setText(data.phone)
                        requireView().findViewById<EditText>(R.id.edit_lessee_name).setText(data.name)
                    }
                }
            } else if ("153" == it.data?.action) {
                val serializableExtra = it.data?.getSerializableExtra("data")
                if (serializableExtra != null) {
                    val userInfo = serializableExtra as UserInfo
                    if (agreementDetailEnity != null) {
                        agreementDetailEnity?.followAdminId = userInfo.id
                        agreementDetailEnity?.followPeople = userInfo.nick_name

                        requireView().findViewById<TextView>(R.id.tv_follow).text = userInfo.nick_name
                    }
                }
            } else if ("154" == it.data?.action) {
                val serializableExtra = it.data?.getSerializableExtra("data")
                if (serializableExtra != null) {
                    val userInfo = serializableExtra as UserInfo
                    if (agreementDetailEnity != null) {
                        agreementDetailEnity?.signAdminId = userInfo.id
                        agreementDetailEnity?.signAdmin = userInfo.nick_name

                        requireView().findViewById<TextView>(R.id.tv_sign_admin).text = userInfo.nick_name
                    }
                }
            } else if ("155" == it.data?.action) {
                // The list is cleared before the extra is read, so a "155" result without "data"
                // leaves no properties; clear and addAll keep the instance that the adapter and
                // the entity share.
                proList.clear()
                val serializableExtra = it.data?.getSerializableExtra("data")
                if (serializableExtra != null) {
                    val data = serializableExtra as ArrayList<ProDetail>
                    proList.addAll(data)
                    proAdapter.notifyDataSetChanged()
                    initZone()
                }
                val serializableExtra2 = it.data?.getSerializableExtra("plan")
                if (serializableExtra2 != null) {
                    val data = serializableExtra2 as Plan
                    // The plan's value becomes contractType, and its name labels the contract type
                    // field.
                    agreementDetailEnity?.contractType = data.value
                    requireView().findViewById<TextView>(R.id.tv_c_type).text = data.name + "合同"
                }
            } else if ("156" == it.data?.action) {
                val serializableExtra = it.data?.getSerializableExtra("data")
                if (serializableExtra != null) {
                    val data = serializableExtra as UserInfo
                    if (agreementDetailEnity != null) {
                        agreementDetailEnity?.entryAdminId = data.id
                        agreementDetailEnity?.entryAdmin = data.nick_name

                        requireView().findViewById<TextView>(R.id.tv_editor).text = data.nick_name
                    }
                }
            }
        }

    }

}
