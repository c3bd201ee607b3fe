/*
 * Shows one TransactionMonitorEntity passed in the intent: its state, order number, goods and
 * total. It also lets the user cancel or authorise the order. start puts the entity in the intent
 * as extra "detail". onCreate must call initView before setData, because initView reads that extra
 * and attaches the adapter. Both confirm buttons change state and show_operator on the held entity
 * and then call setData again to redraw the screen.
 */
package com.solsarex.smart_platform.ui.module.central_settlement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CentralSettlementGoodEntity
import com.solsarex.smart_platform.entity.TransactionMonitorEntity
import com.solsarex.smart_platform.ui.view.dialog.CommonConfirmDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.CentralSettlementGoodAdapter

class OrderDetailActivity: ToolbarActivity() {

    /**
     * Null when the extra is absent, in which case setData leaves every view untouched.
     */
    var detail: TransactionMonitorEntity? = null

    /**
     * Created without data; setData fills it with setNewData.
     */
    private val adapter = CentralSettlementGoodAdapter(null)

    companion object {
        fun start(activity: Activity?, detail: TransactionMonitorEntity) {
            val intent = Intent(activity, OrderDetailActivity::class.java)
            // The entity goes in as a Serializable extra, matching the getSerializableExtra read
            // in initView.
            intent.putExtra("detail", detail)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initView()
        setData()
    }


    private fun initView(){
        setToolbarTitle("单据详情")

        // The nullable cast lets a missing extra through as null, but an extra of another type
        // throws ClassCastException.
        detail = intent.getSerializableExtra("detail") as TransactionMonitorEntity?

        findViewById<RecyclerView>(R.id.rv_good).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_good).adapter = adapter

        findViewById<RoundTextView>(R.id.tv_cancel).setOnClickListener {
            val dialog = CommonConfirmDialog(
                this,
                "温馨提示",
                "确定取消该订单的交易？")
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    dialog.dismiss()
                    // Cancelling sets state "3" and show_operator "0", so the redraw shows the
                    // cancelled branch with the invalid flag and hides the operator bar.
                    detail?.state = "3"
                    detail?.show_operator = "0"
                    setData()
                }
            })
            dialog.show()
        }

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            val dialog = CommonConfirmDialog(
                this,
                "温馨提示",
                "确定授权此订单正常销售？")
            dialog.setListener(object : CommonConfirmDialog.Listener {
                override fun onConfirm() {
                    dialog.dismiss()
                    // Authorising keeps the abnormal state "2" and sets show_operator "2", so the
                    // redraw shows the authorise flag and hides the operator bar.
                    detail?.state = "2"
                    detail?.show_operator = "2"
                    setData()
                }
            })
            dialog.show()
        }
    }

    fun setData() {
        detail?.let {
            // A state other than "1", "2" or "3" leaves the state name, icon, cause block and flag
            // as they were.
            when(it.state) {
                "1" -> {
                    findViewById<TextView>(R.id.tv_state_name).text = "交易正常"
                    findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.icon_transaction_normal)

                    findViewById<RoundRelativeLayout>(R.id.rl_cause).visibility = View.GONE

                    findViewById<ImageView>(R.id.iv_flag).visibility = View.GONE
                }

                "2" -> {
                    findViewById<TextView>(R.id.tv_state_name).text = "交易异常"
                    findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.icon_transaction_abnormal)

                    findViewById<RoundRelativeLayout>(R.id.rl_cause).visibility = View.VISIBLE

                    // In the abnormal state the flag appears only once the order has been
                    // authorised; otherwise it is hidden.
                    if(it.show_operator == "2") {
                        findViewById<ImageView>(R.id.iv_flag).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_flag).setImageResource(R.mipmap.icon_authorize_sell)
                    } else {
                        findViewById<ImageView>(R.id.iv_flag).visibility = View.GONE
                    }
                }

                "3" -> {
                    findViewById<TextView>(R.id.tv_state_name).text = "已取消"
                    findViewById<ImageView>(R.id.img_state).setImageResource(R.mipmap.icon_transaction_abnormal)

                    findViewById<RoundRelativeLayout>(R.id.rl_cause).visibility = View.VISIBLE

                    findViewById<ImageView>(R.id.iv_flag).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_flag).setImageResource(R.mipmap.icon_order_invalid)
                }
            }
            // A null order_no is rendered as the text "null" by the string template.
            findViewById<TextView>(R.id.tv_order_no).text = "销售单号：${it.order_no}"


            //添加假数据
            val list = ArrayList<CentralSettlementGoodEntity>()
            // The goods list is rebuilt on every setData call, so each redraw replaces the adapter
            // data instead of adding to it.
            var item = CentralSettlementGoodEntity().apply {
                this.good_name = "九节虾"
                weight = "316.25"
                this.price = "80"
                suggest_price = "60"
                amount = "25300"
                type_name = "虾类"
            }
            list.add(item)
            item = CentralSettlementGoodEntity().apply {
                this.good_name = "石斑鱼"
                weight = "601"
                this.price = "200"
                suggest_price = "150"
                amount = "30000"
                type_name = "鱼类"
            }
            list.add(item)

            adapter.setNewData(list)

            findViewById<TextView>(R.id.tv_total_amount).text = "¥" + NumberUtils.toStringDecimal(list.sumByDouble { NumberUtils.toDouble(it.amount) })

            // The cancel and confirm bar shows only for show_operator "1", so after either confirm
            // it disappears and no second action can be taken.
            findViewById<LinearLayout>(R.id.ll_operator).visibility = if(it.show_operator == "1") View.VISIBLE else View.GONE
        }
    }
}
