/*
 * Lets the user edit an approval-list filter, a ManageListActivity.Search, and returns it to the
 * caller. start launches the screen with request code 138 and the current Search in the "data"
 * extra. onCreate copies that extra into param, starts loading the approval types, and wires click
 * handlers that update both param and the matching label. Approver picks come back through
 * onActivityResult with code 161, and results with code 160 are handled as applicant picks.
 * Confirm returns param with RESULT_OK, while reset swaps in an empty Search.
 */
package com.solsarex.smart_platform.ui.module.agreement.approval

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.ApproverEntity
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.module.agreement.MembersActivity
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils

import kotlinx.android.synthetic.main.activity_approval_filter.*

import java.text.SimpleDateFormat
import java.util.Calendar

class FilterActivity : ToolbarActivity() {
    /**
     * Stays null when the launching intent has no "data" extra, because every later write goes
     * through the safe-call operator.
     */
    var param: ManageListActivity.Search?=null

    /**
     * Filled by getTypeList in the same order as listStr, so an index chosen in the type dialog
     * maps back to the matching entity.
     */
    var list:ArrayList<ApproverEntity>?=null

    /**
     * Holds the type names shown in the selection dialog and stays empty until the type request
     * succeeds.
     */
    var listStr = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_filter)
        setToolbarTitle("筛选")
        // Runs before the extra is read; the type names arrive later, in the success callback.
        getTypeList()

        val serializableExtra = intent.getSerializableExtra("data")
        if (serializableExtra!=null){
            param = serializableExtra as ManageListActivity.Search
            initView()
        }

        view_type.setOnClickListener {
            val dataList = listStr
            // The chosen index is used for both lists, so index 2 takes its label from listStr[2]
            // and its id from list[2].
            BottomSelectDialog(activity!!, "审批类型", dataList).also {
                it.setListener(object : BottomSelectDialog.Listener {
                    override fun onSelect(index: Int) {
                        dataList[index].also {
                            tv_type.text = it
                            param?.busnessTypeName = it
                        }
                        param?.businessType = list?.get(index)?.id
                    }
                })
            }.show()
        }

        view_applicant.setOnClickListener {
            ApplicantActivity.start(this, "")
        }

        view_approver.setOnClickListener {
            val intent = Intent(this, MembersActivity::class.java)
            intent.action = "pprover"
            // Request code 161 tells onActivityResult to treat the returned user as the approver.
            startActivityForResult(intent, 161)
        }

        view_date.setOnClickListener {
            DateSelectUtils(this@FilterActivity,false).also {
                it.showDateDialog(param?.applyStartTime, param?.applyEndTime, object :DateSelectUtils.Listener{
                    override fun onConfirm(startDate: String, endDate: String) {

                        // Only the calendar years of the two yyyy-MM-dd strings are compared. A
                        // start in one December and an end the following January fails, shows a
                        // toast and leaves the dialog open.
                        val cal = Calendar.getInstance()
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

                        cal.time = dateFormat.parse(startDate)
                        val start = cal.get(Calendar.YEAR)

                        cal.time = dateFormat.parse(endDate)
                        val end = cal.get(Calendar.YEAR)
                        if(start!=end){
                            ToastUtils.show("只能查询同一年的时间范围")
                        }else{
                            tv_date.text = "${startDate}至$endDate"
                            param?.applyStartTime = startDate
                            param?.applyEndTime = endDate
                            it.dismiss()
                        }
                    }
                })
            }
        }

        view_approval_date.setOnClickListener {
            DateSelectUtils(this@FilterActivity,false).also {
                // Works the same way as the application-date picker, including the same-year
                // check, but reads and writes the approval-date fields.
                it.showDateDialog(param?.approveStartTime, param?.approveEndTime, object :DateSelectUtils.Listener{
                    override fun onConfirm(startDate: String, endDate: String) {
                        val cal = Calendar.getInstance()
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

                        cal.time = dateFormat.parse(startDate)
                        val start = cal.get(Calendar.YEAR)

                        cal.time = dateFormat.parse(endDate)
                        val end = cal.get(Calendar.YEAR)
                        if(start!=end){
                            ToastUtils.show("只能查询同一年的时间范围")
                        }else{
                            tv_approval_date.text = "${startDate}至$endDate"
                            param?.approveStartTime = startDate
                            param?.approveEndTime = endDate
                            it.dismiss()
                        }
                    }
                })
            }
        }

        tv_reset.setOnClickListener {
            // A fresh Search clears every criterion, and initView then puts every label back to
            // its default. The loaded type list is kept.
            param = ManageListActivity.Search()
            initView()
        }

        tv_confirm.setOnClickListener {
            val intent = Intent()
            // Hands back the same Search object under "data", which the caller receives through
            // its own result callback.
            intent.putExtra("data",param)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

    }
    /**
     * Unwraps the response, ties the subscription to this activity's lifecycle, and on success
     * rebuilds listStr from scratch so that repeated loads do not duplicate names.
     */
    fun getTypeList(){
        AgreementService.examineType(null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy<ArrayList<ApproverEntity>>())
                .subscribe(object : HttpObserver<ArrayList<ApproverEntity>>() {
                    override fun onSucceed(t: ArrayList<ApproverEntity>) {
                        list = t
                        listStr.clear()
                        list?.forEach {
                            // Each name is force-unwrapped, so an entity with a null name throws
                            // here.
                            listStr.add(it.name!!)
                        }
                    }
                })
    }

     /**
      * Every label is first set to its default ("全部" or empty), then overwritten only for criteria
      * that are present in param.
      */
     fun initView(){
        tv_approver.text = "全部"
        tv_applicant.text = "全部"
        tv_approval_date.text = ""
        tv_date.text = ""
        tv_type.text = "全部"

        param?.let {
            // Whether the approver label is shown is decided by approveId, not by approveName.
            if(it.approveId!=null){
                tv_approver.text = it.approveName
            }
            // An applicant is set when either an admin or a seller id is present
            if(!it.adminId.isNullOrEmpty()||!it.sellerId.isNullOrEmpty()){
                tv_applicant.text = it.applicantName
            }
            if(it.approveStartTime!=null){
                tv_approval_date.text = it.approveStartTime+"至"+it.approveEndTime
            }

            if(it.applyStartTime!=null){
                tv_date.text = it.applyStartTime+"至"+it.applyEndTime
            }
            if(it.businessType!=null){
                tv_type.text = it.busnessTypeName
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, so earlier selections and labels stay as they
        // were.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 161) {
            data?.getSerializableExtra("data")?.let {
                val mInfo = it as UserInfo
                tv_approver.text = mInfo.nick_name
                param?.approveName = mInfo.nick_name
                param?.approveId = mInfo.id
            }
        }else if (requestCode == 160) {
            data?.getSerializableExtra("data")?.let {
                val mInfo = it as UserInfo
                tv_applicant.text = mInfo.nick_name
                param?.applicantName = mInfo.nick_name
                // A type of "1" stores the user as admin and clears seller; anything else does the
                // reverse. As a result, a pick leaves only one of the two ids set, which is the
                // field initView checks.
                if ("1"  == data.getStringExtra("type")){
                    param?.adminId = mInfo.id
                    param?.sellerId = null
                }else{
                    param?.sellerId = mInfo.id
                    param?.adminId = null
                }
            }
        }
    }

    companion object {
        /**
         * The caller receives the edited Search on request code 138.
         */
        fun start(activity: Activity,params:ManageListActivity.Search){
            Intent(activity,FilterActivity::class.java).apply {
                putExtra("data",params)
                activity.startActivityForResult(this, 138)
            }
        }
    }
}
