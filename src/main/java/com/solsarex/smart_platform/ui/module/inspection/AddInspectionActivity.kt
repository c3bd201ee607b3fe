/*
 * Collects the inputs for a temporary inspection task, sends them to InspectionService and, on
 * success, finishes with RESULT_OK. The inspection point and the executor are chosen in other
 * screens. Their results arrive in onActivityResult, which fills pointEntity and userInfo and the
 * matching text views. Start and end times are picked in a date dialog and kept only as view text.
 * The confirm handler reads every input back from the views and those two fields, so nothing is
 * submitted until each required one is set.
 */
package com.solsarex.smart_platform.ui.module.inspection

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.ToastUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.InspectionType
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.entity.WisInspectionPointEntity
import com.solsarex.smart_platform.service.InspectionService
import com.solsarex.smart_platform.ui.module.user_center.StallActivity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

class AddInspectionActivity : ToolbarActivity() {

    /**
     * Set only from a request-code-162 result, and read by the confirm checks and the save call.
     */
    var pointEntity: WisInspectionPointEntity? = null
    /**
     * Set only from a request-code-148 result; its id becomes the first argument of the save call.
     */
    var userInfo: UserInfo? = null

    companion object {

        fun start(activity: Activity) {
            val intent = Intent(activity, AddInspectionActivity::class.java)

            // Callers match request code 123 to reload their list with the new task.
            activity.startActivityForResult(intent, 123)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_inspection)

        setToolbarTitle("新增临时任务")

        // The five labels given the red "*" span are the same five inputs the confirm handler
        // rejects when empty.
        SpanUtil.setTextColorSpan(findViewById(R.id.tv_name_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById(R.id.tv_region_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById(R.id.tv_user_name_label), Color.parseColor("#ff0000"), "*")

        SpanUtil.setTextColorSpan(findViewById(R.id.tv_start_time_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById(R.id.tv_end_time_label), Color.parseColor("#ff0000"), "*")

        initEvent()
    }

    private fun initEvent() {

        findViewById<RelativeLayout>(R.id.view_region).setOnClickListener {
            // Passes the id of the currently chosen point, which is null before any point has been
            // picked.
            SelePlaceActivity.start(this,pointEntity?.id)
        }

        findViewById<RelativeLayout>(R.id.view_user_name).setOnClickListener {
            InspectionUserListActivity.start(this)
        }

        findViewById<RelativeLayout>(R.id.view_start_time).setOnClickListener {
            val utils = DateSelectUtils2(this, booleanArrayOf(true, true, true, true, true, true), "yyyy-MM-dd HH:mm:ss")
            // The dialog is seeded with the field's current text, which stays empty until a date
            // has been confirmed once, and the confirmed value is written straight back into that
            // field.
            utils.showDateDialog(findViewById<TextView>(R.id.tv_start_time).text.toString(), object : DateSelectUtils2.Listener {

                override fun onConfirm(date: String?) {
                    findViewById<TextView>(R.id.tv_start_time).text = date
                }
            })
        }

        findViewById<RelativeLayout>(R.id.view_end_time).setOnClickListener {
            val utils = DateSelectUtils2(this, booleanArrayOf(true, true, true, true, true, true), "yyyy-MM-dd HH:mm:ss")
            utils.showDateDialog(findViewById<TextView>(R.id.tv_end_time).text.toString(), object : DateSelectUtils2.Listener {

                override fun onConfirm(date: String?) {
                    findViewById<TextView>(R.id.tv_end_time).text = date
                }
            })
        }

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {

            // The checks run in form order, and the first failure shows its toast and stops, so
            // only one message appears per tap.
            if (findViewById<EditText>(R.id.etv_name).text.isNullOrEmpty()) {
                ToastUtils.showShort("请输入任务名称")
                return@setOnClickListener
            }

            if (pointEntity == null) {
                ToastUtils.showShort("请选择巡检点")
                return@setOnClickListener
            }

            if (userInfo == null) {
                ToastUtils.showShort("请选择执行人")
                return@setOnClickListener
            }

            if (findViewById<TextView>(R.id.tv_start_time).text.isNullOrEmpty()) {
                ToastUtils.showShort("请选择计划开始时间")
                return@setOnClickListener
            }

            if (findViewById<TextView>(R.id.tv_end_time).text.isNullOrEmpty()) {
                ToastUtils.showShort("请选择计划结束时间")
                return@setOnClickListener
            }

            // The null checks above guarantee that pointEntity and userInfo are set here, and the
            // times are sent exactly as their fields show them.
            InspectionService.saveWisInspectionTemporaryTask(
                    userInfo!!.id!!,
                    pointEntity!!.id!!,
                    findViewById<EditText>(R.id.etv_name).text.toString(),
                    findViewById<TextView>(R.id.tv_start_time).text.toString(),
                    findViewById<TextView>(R.id.tv_end_time).text.toString()
            )
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {

                        override fun onSucceed(t: Any?) {
                            ToastUtils.showShort("添加成功")
                            // Signals the caller, which started this screen under request code
                            // 123, before closing.
                            this@AddInspectionActivity.setResult(Activity.RESULT_OK)
                            this@AddInspectionActivity.finish()
                        }
                    })


        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (requestCode == 104) {
            // Joins the returned names with commas and no spaces, so [A, B, C] becomes "A,B,C" and
            // a single name stays as it is. This result changes only the region text, not
            // pointEntity.
            val result = data?.getSerializableExtra("data") as StallActivity.StallResult
            var str = ""
            result.names?.forEachIndexed { i, s ->
                str += s

                if (i < result.names!!.size - 1) {
                    str += ","
                }
            }
            findViewById<TextView>(R.id.tv_region).text = str
        } else if (requestCode == 146) {
            val type = data?.getSerializableExtra("data") as InspectionType
            // Changes only the displayed type; nothing here stores the chosen InspectionType.
            findViewById<TextView>(R.id.tv_type).text = type.type_name

        } else if (requestCode == 148) {
            val info = data?.getSerializableExtra("data") as UserInfo
            userInfo = info
            findViewById<TextView>(R.id.tv_user_name).text = info.nick_name

        } else if (requestCode == 162) {

            if (data != null) {
                // Returns early when the result carries no data extra, which leaves the previous
                // point and its texts unchanged.
                data.getSerializableExtra("data") ?: return

                pointEntity = data.getSerializableExtra("data") as WisInspectionPointEntity
                // Both the region text and the type text come from the chosen point, overwriting
                // anything a 104 or 146 result wrote earlier.
                findViewById<TextView>(R.id.tv_region).text = pointEntity?.pointName
                findViewById<TextView>(R.id.tv_type).text = pointEntity?.typeName
            }
        }
    }
}
