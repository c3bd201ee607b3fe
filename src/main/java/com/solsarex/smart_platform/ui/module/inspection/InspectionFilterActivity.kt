/*
 * Lets the user edit a copy of an inspection-list search and hands the edited copy back to the
 * caller. The caller opens this screen through start, which passes a Search under the "params"
 * extra. Each row opens a picker screen or a date dialog. Picker screens report back through
 * onActivityResult and date dialogs through callbacks, and both write into the shared
 * mSearchParams and then redraw it with refreshUi. Nothing goes back to the caller until confirm
 * returns the object with RESULT_OK; backing out returns no data.
 */
package com.solsarex.smart_platform.ui.module.inspection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CheckRegion
import com.solsarex.smart_platform.entity.InspectionType
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.service.UserService
import com.solsarex.smart_platform.ui.module.user_center.StallActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

class InspectionFilterActivity : ToolbarActivity() {
    /**
     * This default is replaced in onCreate by the incoming extra, and reset replaces it with a
     * fresh Search.
     */
    var mSearchParams= InspectionListActivity.Search()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection_filter)
        setToolbarTitle("筛选")
        // The caller must put a Search under "params", as start does; the edits below change this
        // deserialized object.
        mSearchParams =intent.getSerializableExtra("params") as InspectionListActivity.Search
        refreshUi()
        initEvent()
    }

    private fun refreshUi() {

        // A null or empty name, type or user shows the fixed placeholder text, so a cleared filter
        // still reads as a choice.
        if (mSearchParams.fullName.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_stall_name).text="全部"
        }else{
            findViewById<TextView>(R.id.tv_stall_name).text=mSearchParams.fullName
        }

        if (mSearchParams.type.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_type).text="全部"
        }else{
            findViewById<TextView>(R.id.tv_type).text=mSearchParams.type
        }

        if (mSearchParams.user_name.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_user_name).text="全部"
        }else{
            findViewById<TextView>(R.id.tv_user_name).text=mSearchParams.user_name
        }

        // The dates are shown as stored, with no placeholder, so a null date leaves the label
        // blank.
        findViewById<TextView>(R.id.tv_start_date).text=mSearchParams.taskTimeStart

        findViewById<TextView>(R.id.tv_end_date).text=mSearchParams.taskTimeEnd
    }

    private fun initEvent() {
        // Each picker gets the current selection so it can preselect it; its answer comes back
        // through onActivityResult.
        findViewById<LinearLayout>(R.id.view_stall).setOnClickListener {
            StallActivity.start(this,1,mSearchParams.regionIds)
        }

        findViewById<LinearLayout>(R.id.view_user_name).setOnClickListener {
            InspectionUserListActivity.start(this, id = mSearchParams.executorId)
        }

        findViewById<LinearLayout>(R.id.view_type).setOnClickListener {
            InspectionTypeListActivity.start(this,mSearchParams.typeId)
        }

        findViewById<LinearLayout>(R.id.view_start_date).setOnClickListener {
            // The dialog starts from the label's current text and uses the "yyyy-MM-dd" pattern.
            // Confirming updates both the search and the label, so the label stays the source of
            // the next initial value.
            DateSelectUtils2(this, booleanArrayOf(true,true,true,false,false,false),"yyyy-MM-dd").showDateDialog(findViewById<TextView>(R.id.tv_start_date).text.toString(),object :DateSelectUtils2.Listener{
                override fun onConfirm(dateTime: String?) {
                    mSearchParams.taskTimeStart=dateTime
                    findViewById<TextView>(R.id.tv_start_date).text=  mSearchParams.taskTimeStart
                }

            })
        }

        findViewById<LinearLayout>(R.id.view_end_date).setOnClickListener {
            DateSelectUtils2(this, booleanArrayOf(true,true,true,false,false,false),"yyyy-MM-dd").showDateDialog(findViewById<TextView>(R.id.tv_end_date).text.toString(),object :DateSelectUtils2.Listener{
                override fun onConfirm(dateTime: String?) {
                    mSearchParams.taskTimeEnd=dateTime
                    findViewById<TextView>(R.id.tv_end_date).text=  mSearchParams.taskTimeEnd
                }

            })
        }

        findViewById<RoundTextView>(R.id.tv_reset).setOnClickListener {
            // Replacing the whole object clears the ids along with the names. Nothing reaches the
            // caller until confirm is tapped.
            mSearchParams= InspectionListActivity.Search()
            refreshUi()
        }

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            var intent = Intent()
            // The result goes back under the same "params" key the search arrived under.
            intent.putExtra("params", mSearchParams)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    private fun getCheckList() {
        UserService.getCheckRegion()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CheckRegion>() {
                    override fun onSucceed(t: CheckRegion?) {
                        t?.let {
                            mSearchParams.regionIds=it.regionIds
                            mSearchParams.fullName=it.fullName
                            refreshUi()
                        }
                    }

                })
    }

    companion object {
        fun start(activity: Activity, params: InspectionListActivity.Search) {
            val intent = Intent(activity, InspectionFilterActivity::class.java)
            intent.putExtra("params", params)
            // The caller must match request code 145 in its own onActivityResult to read the
            // result.
            activity.startActivityForResult(intent, 145)
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker leaves the search unchanged.
        if(resultCode != Activity.RESULT_OK){
            return
        }

        // Each request code is paired with one result type, and every picker puts its result under
        // "data".
        if (requestCode == 146){

            val type = data?.getSerializableExtra("data") as InspectionType

            mSearchParams.type= type.type_name
            mSearchParams.typeId= type.id
            refreshUi()

            return
        }

        if (requestCode == 104){

            // Region names are joined with commas and no trailing comma, e.g. ["A","B","C"]
            // becomes "A,B,C". When names is null the name is empty, so refreshUi shows the
            // placeholder. The ids are stored as returned.
            val result = data?.getSerializableExtra("data") as StallActivity.StallResult

            var name=""
            result.names?.let {
                it.forEachIndexed { i, s ->
                    name += s
                    if (i < it.size - 1) {
                        name += ","
                    }
                }
            }
            mSearchParams.fullName=name
            mSearchParams.regionIds=result.ids

            refreshUi()

            return
        }

        if (requestCode == 148){

            val result = data?.getSerializableExtra("data") as UserInfo

            // The nickname becomes the shown user name and the id becomes executorId, which is
            // passed to the user picker the next time it opens.
            mSearchParams.user_name=result.nick_name
            mSearchParams.executorId=result.id

            refreshUi()

            return
        }



    }






}
