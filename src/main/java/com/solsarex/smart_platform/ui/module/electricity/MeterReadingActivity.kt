/*
 * Runs the meter-reading screen: a list of devices with an editable reading per row, filtered by
 * date, device type, region and an unread-only switch, plus a summary of meter counts. Every
 * filter change ends in refresh(), which goes through onLoad to reload both the device list and
 * the counts using the shared fields time, onlyNoRead, deviceType and selectIds. The region tree
 * is loaded once into mDataList, which backs the region popup's StallSubAdapter; ticked nodes
 * become selectIds when the user confirms. Readings are typed on a custom keyboard that moves
 * between rows by adapter position, and each finished entry is checked against the row's earlier
 * values before saveAndGenerateBill sends it.
 */
package com.solsarex.smart_platform.ui.module.electricity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.DateUtils
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ElectricityDeviceEntity
import com.solsarex.smart_platform.entity.MeterCountEntity
import com.solsarex.smart_platform.entity.RootNodeEntity
import com.solsarex.smart_platform.service.ElectricityService
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.keyboard_view.KeyBoardView_Base
import com.solsarex.smart_platform.ui.widget.DevicesTypeAdapter
import com.solsarex.smart_platform.ui.widget.MeterReadingAdapter
import com.solsarex.smart_platform.ui.widget.StallSubAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2
import com.solsarex.smart_platform.utils.keyboard.AccountKeyboardUtil

/**
 * 电表抄表
 */
class MeterReadingActivity : ListActivity<MeterReadingAdapter, ElectricityDeviceEntity>() {

    /**
     * Reading date sent with both the list query and each saved reading; the date dialog replaces
     * it with a "yyyy-MM-dd" string.
     */
    var time = DateUtils.getToday()
    /**
     * Region filter sent with list and count queries; null until the region popup's OK is pressed,
     * after which it is a list that is empty when every top-level region is ticked.
     */
    var selectIds:ArrayList<String>?=null
    /**
     * Device type filter: null for all, "0" or "2" for the popup's second and third entries.
     */
    var deviceType:String?=null
    /**
     * Sent as-is to availableDevices; the header checkbox flips it between "0" and "1".
     */
    var onlyNoRead:String="0"//0全部，1未抄表

    /**
     * Region tree shown in the region popup; mAdapter and loadData both work on this same list
     * instance.
     */
    var mDataList = arrayListOf<RootNodeEntity>()
    var mAdapter = StallSubAdapter(mDataList)

    /**
     * Scratch list filled by getSelectedList; cleared before each use.
     */
    var mSelectList = arrayListOf<RootNodeEntity>()
    var checkBox: CheckBox? = null
    var recyclerViewBtn: RecyclerView? = null
    var windowRegion: PopupWindow? = null
    var window2: PopupWindow? = null
    /**
     * True only when every top-level region node is marked used; when true the OK button sends an
     * empty region list.
     */
    var mAllSelect = false

    var tvTime:TextView?=null
    var ivCheck:ImageView?=null

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, MeterReadingActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Adapter position of the row being edited; position 0 is the header, so data rows start at 1.
     */
    var tmpIndex = 0
    /**
     * Created on the first row tapped and reused for all later rows through attachTo.
     */
    var keyboardUtil: AccountKeyboardUtil? = null
    override fun onInit(savedInstanceState: Bundle?) {
        initToolbar()
        // The inflated view is added as the adapter header, which shifts every data row's adapter
        // position up by one relative to list.
        val view = LayoutInflater.from(this).inflate(R.layout.view_top_meter_reading, null)
        adapter.addHeaderView(view)

        ivCheck = view.findViewById(R.id.iv_check)
        view.findViewById<View>(R.id.ll_check).setOnClickListener {
            // Switches between unread-only and all, updating the check icon, then reloads with the
            // new value.
            if ("0" == onlyNoRead){
                ivCheck?.setImageResource(R.mipmap.detail_select02)
                onlyNoRead="1"
            }else{
                ivCheck?.setImageResource(R.mipmap.detail_select01)
                onlyNoRead="0"
            }
            refresh()
        }

        tvTime = view.findViewById(R.id.tv_time)
        tvTime?.text = time

        // Wires the type and region popups; both look up views from the activity layout, so this
        // must run after the content layout is set.
        initEvent()
        tvTime?.setOnClickListener {
            val dateSelectUtils2 = DateSelectUtils2(activity!!, booleanArrayOf(true, true, true, false, false, false), "yyyy-MM-dd")
            dateSelectUtils2.showDateDialog(tvTime?.text.toString(), object : DateSelectUtils2.Listener {
                override fun onConfirm(date: String?) {
                    // The dialog's confirmed date becomes the new query date and the list reloads
                    // for it.
                    time = date
                    tvTime?.text = time
                    refresh()
                }
            })
        }
        // The adapter calls selText when a reading field is tapped and saveText when an entry
        // should be stored; index in both is an adapter position, header included.
        adapter.selTxt = object : MeterReadingAdapter.SelTxt {
            override fun selText(index: Int, editText: EditText) {
                tmpIndex = index
                LogUtils.i("tmp---index:" + index)
                // The listener below is attached only once, so its onNext and previous always read
                // the current tmpIndex rather than a captured index.
                if (keyboardUtil == null) {
                    keyboardUtil = AccountKeyboardUtil(this@MeterReadingActivity,
                        editText,
                        findViewById<KeyBoardView_Base>(R.id.keyboard_view), R.xml.keyboard_reading_number)

                    keyboardUtil?.setOnClickListener(object :  AccountKeyboardUtil.OnClickListener{
                        override fun onNext() {
                            // adapter.data.size equals the last data row's position because of the
                            // header; from there tmpIndex wraps to 0 and the list scrolls back to
                            // the first row, so the next onNext press lands on position 1.
                            if (tmpIndex == adapter.data.size) {
                                tmpIndex = 0
                                recyclerView.scrollToPosition(1)
                                return
                            }
                            tmpIndex++
                            LogUtils.i("index------" + tmpIndex)
                            // getViewByPosition gives null for rows not currently laid out; then
                            // focus stays where it was even though tmpIndex has already moved.
                            val viewByPosition =
                                adapter.getViewByPosition(tmpIndex, R.id.et_reading)
                            if (viewByPosition != null) {
                                viewByPosition.requestFocus();
                                keyboardUtil?.attachTo(viewByPosition as TextView)
                            }
                        }

                        override fun previous() {
                            LogUtils.i("index------" + tmpIndex)
                            // Position 1 is the first data row; going lower would reach the
                            // header.
                            if (tmpIndex == 1) {
                                return
                            }
                            tmpIndex--
                            val viewByPosition =
                                adapter.getViewByPosition(tmpIndex, R.id.et_reading)
                            if (viewByPosition != null) {
                                viewByPosition.requestFocus();
                                keyboardUtil?.attachTo(viewByPosition as TextView)
                            }
                        }

                        // Finish acts the same as moving to the next row.
                        override fun onFinish() {
                            onNext()
                        }

                    })

                }
                // Moves the keyboard to the tapped field, hides the system input method and shows
                // the custom keyboard, whether or not the keyboard was just created.
                keyboardUtil?.attachTo(editText)
                keyboardUtil!!.hideSoftInputMethod()
                keyboardUtil!!.showKeyboard()
            }

            override fun saveText(index: Int, editText: EditText) {
                LogUtils.i("-----postion:" + index + "::::" + editText.text.toString())
                // Blank entries are ignored. index is an adapter position, so index - 1 picks the
                // list item under the header.
                if (!editText.text.isNullOrBlank()) {
                    val item = list.get(index-1)
                    // An entry equal to the last saved reading (readDateNum) is skipped, so
                    // re-confirming an unchanged field sends nothing.
                    if (NumberUtils.sub(editText.text, item.readDateNum) ==0.0) {
                        return
                    }
                    // A value below the current reading nowNum is taken as a meter rollover and
                    // needs confirmation; e.g. nowNum 120 and entry 95 gives -25, so the dialog
                    // appears, while 130 gives 10 and saves straight away.
                    if (NumberUtils.sub(editText.text, item.nowNum) < 0) {
                        val instance = CommonConfirmDialog(this@MeterReadingActivity,
                            "提示",
                            "本次读数小于上次读数，对应的设备会被视为已走完最大读数，将重新开始计数！确定保存抄表数据？")
                        instance.setListener(object : CommonConfirmDialog.Listener {
                            override fun onConfirm() {
                                saveAndGenerateBill(index - 1, editText.text.toString())
                            }

                        })
                        instance.show()
                    } else
                        saveAndGenerateBill(index - 1, editText.text.toString())
                }
            }
        }
        loadData()
    }

    /**
     * Fetches the whole region tree; on success it replaces mDataList, links parents and levels,
     * restores ticks from selectIds and rebuilds the popup adapter.
     */
    private fun loadData() {
        UserService.getAll()
            .compose(ResponseTransformer.transform<List<RootNodeEntity>>())
            .compose<List<RootNodeEntity>>(this.bindUntilDestroy<List<RootNodeEntity>>())
            .subscribe(object : HttpObserver<List<RootNodeEntity>>() {
                override fun onSucceed(t: List<RootNodeEntity>?) {
                    mDataList.clear()
                    // mDataList is cleared first, so a null result leaves the region list empty.
                    if (t==null)
                        return
                    mDataList.addAll(t)
                    setNodeIndex(mDataList, 0, null)
                    // Type 2 re-marks the nodes whose regionId is in selectIds, so a reload keeps
                    // the user's last confirmed selection.
                    changeCheck(mDataList, 2)
                    // A new adapter is created for the loaded tree and attached to the region
                    // popup list if that list has already been built.
                    mAdapter = StallSubAdapter(mDataList)
                    recyclerViewBtn?.adapter = mAdapter
                    // Syncs mAllSelect and the select-all box with the restored ticks.
                    checkAllSelect()
                    mAdapter.setListener(object : StallSubAdapter.CheckedListener {
                        override fun onCheckChange(item: RootNodeEntity, checked: Boolean) {
                            // Checking a node updates its subtree and then its ancestors via the
                            // adapter; the redraw is posted to the main looper instead of being
                            // run inside the check callback.
                            mAdapter.changeCheck(item, checked)
                            mAdapter.changeCheckParent(item)
                            Handler().post { mAdapter.notifyDataSetChanged() }

                            checkAllSelect()
                        }
                    })
                }
            })
    }

    /**
     * 设置树层级
     */
    fun setNodeIndex(
        children: List<RootNodeEntity>,
        index: Int,
        parentNode: RootNodeEntity?,
    ) {
        // Root nodes get level 0 and a null parent, their children level 1 with the root as
        // parent, and so on down; nodes with null or empty children end the recursion.
        for (regionEntity in children) {
            regionEntity.nodeIndex = index
            regionEntity.parentNode = parentNode
            if (!regionEntity.children.isNullOrEmpty())
                setNodeIndex(regionEntity.children!!, index + 1, regionEntity)
        }
    }

    /**
     * 0为全不选，1为全选，2为更具条件选中
     */
    fun changeCheck(list: List<RootNodeEntity>, type: Int) {
        // Applies the choice to every node at every depth; with type 2 and a null selectIds every
        // node ends up unticked.
        for (item in list) {
            val select = when (type) {
                0 -> false
                1 -> true
                else -> selectIds?.contains(item.regionId) ?: false
            }
            item.used = select
            if (item.children.isNullOrEmpty().not()) {
                changeCheck(item.children!!, type)
            }
        }
    }

    /**
     * Only top-level nodes are inspected; one unticked root clears mAllSelect. With an empty
     * mDataList the result stays true.
     */
    fun checkAllSelect() {
        mAllSelect = true
        for (i in 0 until mDataList.size) {
            if (!mDataList[i].used) {
                mAllSelect = false
            }
        }
        // The select-all box exists only after the region popup has been built; before that only
        // mAllSelect changes.
        checkBox?.isChecked = mAllSelect
    }

    /**
     * Sets up the two filter popups under v_top; opening either one dismisses the other.
     */
    fun initEvent() {
        val rlDeviceType = findViewById<RelativeLayout>(R.id.rl_device_type)
        // First tap builds the type popup and shows it; later taps toggle it between hidden and
        // shown.
        rlDeviceType.setOnClickListener {
            if (window2 == null) {
                val contentView = LayoutInflater.from(this).inflate(R.layout.popu_devices_type, null)
                window2 = PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
                window.attributes.alpha = 0f
                val recyclerType = contentView.findViewById<RecyclerView>(R.id.recyclerView_type)

                // The empty area of the full-screen popup acts as the close control, since outside
                // touches and focus are turned off below.
                contentView.findViewById<View>(R.id.v_empty).setOnClickListener {
                    window2!!.dismiss()
                }
                val location = IntArray(2)
                findViewById<LinearLayout>(R.id.v_top).getLocationOnScreen(location)
                // Each dismiss, from any path, resets tv_type's arrow to the
                // icon_arrow_zhankai_white drawable.
                window2!!.setOnDismissListener {
                    window.attributes.alpha = 1f
                    val drawable2 = resources.getDrawable(R.mipmap.icon_arrow_zhankai_white)
                    drawable2.setBounds(0,
                        0,
                        drawable2.minimumWidth,
                        drawable2.minimumHeight)
                    findViewById<TextView>(R.id.tv_type).setCompoundDrawables(null,
                        null,
                        drawable2,
                        null)
                }
                window2!!.setOutsideTouchable(false)
                window2!!.setFocusable(false)
                // location holds v_top's top-left on screen, so adding its height places the popup
                // directly under v_top.
                window2!!.showAtLocation(findViewById<LinearLayout>(R.id.v_top),
                    Gravity.NO_GRAVITY,
                    location[0],
                    location[1] + findViewById<LinearLayout>(R.id.v_top).height)

                // List position maps to deviceType in the click handler below: 0 gives null, 1
                // gives "0", 2 gives "2".
                val typeList = arrayListOf("全部", "水表", "电表")
                val typeAdapter = DevicesTypeAdapter(typeList)
                // Marks the entry matching the current deviceType; with null no index is set here.
                if ("0"==deviceType){
                    typeAdapter.selectIndex= 1
                }else if ("2"==deviceType){
                    typeAdapter.selectIndex= 2
                }
                recyclerType.layoutManager = LinearLayoutManager(this)
                recyclerType.adapter = typeAdapter
                typeAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int,
                    ) {
                        typeAdapter.selectIndex= position
                        if (position == 1) {
                            deviceType = "0"
                        } else if (position == 2) {
                            deviceType = "2"
                        }else {
                            deviceType = null
                        }

                        // adapter here is the click callback's parameter, the type list's adapter,
                        // so this redraws the type list's highlight, not the device list.
                        adapter.notifyDataSetChanged()
                        refresh()
                        window2!!.dismiss()
                    }

                })

                // While the popup is open, tv_type shows the icon_arrow_shouqi_white drawable.
                val drawable2 = resources.getDrawable(R.mipmap.icon_arrow_shouqi_white)
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.minimumHeight)
                findViewById<TextView>(R.id.tv_type).setCompoundDrawables(null, null, drawable2, null)

            } else if (window2!!.isShowing) {
                window2?.dismiss()
            } else {
                window.attributes.alpha = 0f
                window2?.showAsDropDown(findViewById<LinearLayout>(R.id.v_top))
                val drawable2 = resources.getDrawable(R.mipmap.icon_arrow_shouqi_white)
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.minimumHeight)
                findViewById<TextView>(R.id.tv_type).setCompoundDrawables(null, null, drawable2, null)
            }

            windowRegion?.dismiss()

        }
        val rlRegion = findViewById<RelativeLayout>(R.id.rl_region)
        // First tap builds the region popup around mAdapter and the select-all box; later taps
        // toggle it and swap tv_region's arrow icon.
        rlRegion.setOnClickListener {
            if (windowRegion == null) {
                val contentView = LayoutInflater.from(this).inflate(R.layout.activity_stall, null)
                windowRegion = PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

                windowRegion!!.setOutsideTouchable(false)
                windowRegion!!.setFocusable(false)
                windowRegion!!.setOnDismissListener {
                    val drawable2 = resources.getDrawable(R.mipmap.icon_arrow_zhankai_white)
                    drawable2.setBounds(0,
                        0,
                        drawable2.minimumWidth,
                        drawable2.minimumHeight)
                    findViewById<TextView>(R.id.tv_region).setCompoundDrawables(null, null,
                        drawable2, null)
                }
                windowRegion?.showAsDropDown(findViewById<LinearLayout>(R.id.v_top))

                // Kept in a field so loadData can swap in its newly built adapter if the tree
                // arrives after the popup was built.
                recyclerViewBtn = contentView.findViewById<RecyclerView>(R.id.recycler_view)

                // Collects ticked nodes at all depths into selectIds and reloads; when mAllSelect
                // is true nothing is collected and the empty list means no region filter.
                contentView.findViewById<View>(R.id.tv_ok).setOnClickListener {
                    val regionIds =arrayListOf<String>()
                    val regionName =arrayListOf<String?>()
                    if (!mAllSelect){
                        mSelectList.clear()
                        getSelectedList(mDataList)
                        for (item in mSelectList){
                            // regionId is force-unwrapped, so every ticked node must carry an id.
                            regionIds.add(item.regionId!!)
                            regionName.add(item.regionName)
                        }
                    }

                    selectIds = regionIds
                    refresh()
                    windowRegion?.dismiss()
                }

                recyclerViewBtn?.layoutManager = LinearLayoutManager(this)
                recyclerViewBtn?.adapter = mAdapter

                // Re-registers the same check handling that loadData sets, on whichever mAdapter
                // is current when the popup is built.
                mAdapter.setListener(object : StallSubAdapter.CheckedListener {
                    override fun onCheckChange(item: RootNodeEntity, checked: Boolean) {
                        mAdapter.changeCheck(item, checked)
                        mAdapter.changeCheckParent(item)
                        Handler().post { mAdapter.notifyDataSetChanged() }
                        checkAllSelect()
                    }
                })

                checkBox = contentView.findViewById<CheckBox>(R.id.cb_all)

                // isPressed limits this to user taps, so setting isChecked from checkAllSelect or
                // the line below does not tick or untick the whole tree again.
                checkBox?.setOnCheckedChangeListener { buttonView, b ->
                    if (buttonView.isPressed) {
                        // Type 1 ticks every node in the tree, type 0 unticks them all.
                        changeCheck(mDataList, if (b) 1 else 0)
                        mAllSelect = b
                        checkBox?.isChecked = mAllSelect
                        mAdapter.notifyDataSetChanged()
                    }
                }

                val drawable2 = resources.getDrawable(R.mipmap.icon_arrow_shouqi_white)
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.minimumHeight)
                findViewById<TextView>(R.id.tv_region).setCompoundDrawables(null, null, drawable2, null)

            } else if (windowRegion!!.isShowing) {
                windowRegion?.dismiss()
                val drawable2 = resources.getDrawable(R.mipmap.icon_arrow_zhankai_white)
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.minimumHeight)
                findViewById<TextView>(R.id.tv_region).setCompoundDrawables(null, null, drawable2, null)
            } else {
                windowRegion?.showAsDropDown(findViewById<LinearLayout>(R.id.v_top))
                val drawable2 = resources.getDrawable(R.mipmap.icon_arrow_shouqi_white)
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.minimumHeight)
                findViewById<TextView>(R.id.tv_region).setCompoundDrawables(null, null, drawable2, null)
            }

            window2?.dismiss()
        }
    }


    /**
     * Depth-first: a ticked parent is added before its descendants, and a parent and its ticked
     * children are all added separately. Appends without clearing, so callers clear mSelectList
     * first.
     */
    fun getSelectedList(list: List<RootNodeEntity>) {
        for (item in list) {
            if (item.used) {
                mSelectList.add(item)
            }
            item.children?.let { getSelectedList(it) }
        }
    }

    /**
     * position is an index into list, the adapter position minus one.
     */
    fun saveAndGenerateBill(position: Int, value: String) {
        val item = list.get(position)
        ElectricityService.saveAndGenerateBill(item.id, value, time)
            .compose(ResponseTransformer.transform<Any>())
            .compose<Any>(this.bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any) {
                    ToastUtils.showShort("保存成功")
                    // Storing the saved value makes a repeat of the same entry hit the skip in
                    // saveText.
                    item.readDateNum = value
                    // Counts are reloaded after each save so the read and unread totals reflect
                    // it.
                    getMeterCount()
                }

                override fun showProgressDialog(): Context {
                    return this@MeterReadingActivity
                }

                // On an API error the row's field at position + 1 is reset to the last saved
                // reading, discarding the rejected entry.
                override fun onApiException(
                    context: Context?,
                    code: Int?,
                    errMsg: String?,
                    data: Any?,
                ) {
                    super.onApiException(context, code, errMsg, data)
                    LogUtils.i("----error:index:" + (position + 1))
                    val viewByPosition =
                        adapter.getViewByPosition(position + 1, R.id.et_reading)
                    if (viewByPosition != null) {
                        (viewByPosition as EditText).setText(item.readDateNum)
                    }
                }

            })
    }


    override fun onCreateContentResId(): Int {
        return R.layout.activity_meter_reading
    }


    private fun initToolbar() {
        val inflate = layoutInflater.inflate(R.layout.toolbar_meter_reading, null)
        setToolbarContainer(inflate)
        inflate.findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val jumpView = inflate.findViewById<View>(R.id.view_right)
        jumpView.setOnClickListener {
            //抄表记录
            startActivity(Intent(this, MeterReadingRecordActivity::class.java))

        }
    }

    /**
     * The adapter wraps list, so onLoadSuccess results and the indexes used in saveText refer to
     * the same items.
     */
    override fun onCreateAdapter(): MeterReadingAdapter {
        return MeterReadingAdapter(list)
    }

    /**
     * isLoadMore is not used: every call reloads the counts and then the device list with all
     * current filters.
     */
    override fun onLoad(isLoadMore: Boolean) {
        getMeterCount()
        ElectricityService.availableDevices(time, null,onlyNoRead, deviceType,selectIds)
            .compose(ResponseTransformer.transform<ArrayList<ElectricityDeviceEntity>>())
            .compose<ArrayList<ElectricityDeviceEntity>>(this.bindUntilDestroy<ArrayList<ElectricityDeviceEntity>>())
            .subscribe(object : HttpObserver<ArrayList<ElectricityDeviceEntity>>() {
                override fun onSucceed(t: ArrayList<ElectricityDeviceEntity>?) {
                    // A null result leaves the current list as it is.
                    if (t!=null)
                        onLoadSuccess(t)
                }

                override fun showProgressDialog(): Context {
                    return this@MeterReadingActivity
                }

            })
    }

    /**
     * Sends deviceType and selectIds but neither time nor onlyNoRead, so the totals ignore the
     * chosen date and the unread switch.
     */
    fun getMeterCount(){
        ElectricityService.meterCount(deviceType,null,selectIds)
            .compose(ResponseTransformer.transform<MeterCountEntity>())
            .compose<MeterCountEntity>(this.bindUntilDestroy<MeterCountEntity>())
            .subscribe(object : HttpObserver<MeterCountEntity>() {
                // Fills the three summary views in the activity layout; a null result leaves the
                // previous numbers in place.
                override fun onSucceed(t: MeterCountEntity?) {
                    if (t!=null){
                        findViewById<TextView>(R.id.tv_meter).text = t.totalCount
                        findViewById<TextView>(R.id.tv_month_amount).text = t.readThisMonth
                        findViewById<TextView>(R.id.tv_month_un).text = t.notReadThisMonth
                    }
                }

                override fun showProgressDialog(): Context {
                    return this@MeterReadingActivity
                }

            })
    }
}
