/*
 * Lets the user fill in one contract discount and returns it to the caller as an activity result.
 * The discount has a type, a related fee item, start and end dates and, for some types, an amount.
 * Callers open the screen through add(), which hands over the fee list, or edit(), which sets edit
 * mode and passes an existing entry. onCreate reads the extras, prefills the form in edit mode and
 * wires the click handlers, which write each choice both to its view and to the shared discount
 * object. Confirm runs check(), which validates the fields in a fixed order and copies the typed
 * amount in, then sends discount back with the edit flag.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetail
import com.solsarex.smart_platform.entity.ContractDiscount
import com.solsarex.smart_platform.entity.Toll
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.SpanUtil
import com.solsarex.smart_platform.utils.dateSelect.DateSelectUtils2

class AddPreferentialActivity : ToolbarActivity() {

    companion object {
        /**
         * Request code 143; the result carries the "edit" flag, so the caller can also tell add
         * from edit that way.
         */
        fun add(activity: Activity, list: ArrayList<Toll>) {
            // The fees that a discount is set against fill the relative-toll dialog.
            activity.startActivityForResult(Intent(activity, AddPreferentialActivity::class.java).putExtra("list", list), 143)
        }

        /**
         * Uses request code 144 and sets "edit" so onCreate prefills the form. It puts no "list"
         * extra, so listToll stays empty unless one is added.
         */
        fun edit(activity: Activity, data: AgreementDetail.Preferential) {
            val intent = Intent(activity, AddPreferentialActivity::class.java)
            intent.putExtra("edit", true)
            intent.putExtra("data", data)
            activity.startActivityForResult(intent, 144)
        }
    }

    /**
     * Read from the "edit" extra. It decides whether onCreate prefills the form and is echoed back
     * in the result.
     */
    private var mEditFlag: Boolean = false
    /**
     * Shared by every handler and by check(). It is null until onCreate loads or creates it, which
     * is why the handlers use safe calls.
     */
    var discount: ContractDiscount? = null
    /**
     * Fee items for the relative dialog. A dialog position indexes straight into this list, so its
     * order must match the names built from it.
     */
    var listToll: ArrayList<Toll> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_add_preferential)

        // Each required label gets a red color span on its "*".
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_name_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_start_date_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_end_date_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_relative_label), Color.parseColor("#ff0000"), "*")
        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")

        mEditFlag = intent.getBooleanExtra("edit", false)
        // Copied into listToll rather than assigned, so the field stays a non-null list even when
        // no "list" extra was sent.
        val list = intent.getSerializableExtra("list") as ArrayList<Toll>?
        if (list != null) {
            listToll.clear()
            listToll.addAll(list)
        }

        if (mEditFlag) {
            discount = intent.getSerializableExtra("data") as ContractDiscount
            discount?.let {
                findViewById<TextView>(R.id.tv_name).text = it.desc
                findViewById<TextView>(R.id.tv_start_date).text = it.startDate
                findViewById<TextView>(R.id.tv_end_date).text = it.endDate
                findViewById<TextView>(R.id.tv_relative).text = it.tollName
                findViewById<EditText>(R.id.edit_discount).setText(it.amount)

                // type is stored as dialog position plus one, so subtracting one recovers the
                // position. For example, type "5" gives tag 4, the unit-based label, while tags 0
                // and 1 hide the amount row.
                val tag = NumberUtils.toInt(it.type) - 1
                if (tag > 1) {
                    findViewById<LinearLayout>(R.id.view_discount).visibility = View.VISIBLE
                    if (tag == 2) {
                        // Setting the text drops earlier spans, so the red asterisk is applied
                        // again after every label change.
                        findViewById<TextView>(R.id.tv_discount_label).text = "单价折扣(%)*"
                        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")
                    } else if (tag == 3) {
                        findViewById<TextView>(R.id.tv_discount_label).text = "每期减免金额(元)*"
                        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")
                    } else if (tag == 4) {
                        findViewById<TextView>(R.id.tv_discount_label).text = "减免金额(元/月)*"
                        SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")
                        // The unit comes from searching listToll with a Toll built from the id, so
                        // the match depends on Toll's equality. With no match, the generic label
                        // set just above stays.
                        discount?.tollId?.let {
                            val toll = Toll(it)
                            val index = listToll.indexOf(toll)
                            if (index >= 0) {
                                findViewById<TextView>(R.id.tv_discount_label).text = "减免金额（${listToll[index].unit}）*"
                                SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")
                            }
                        }
                    }
                } else {
                    findViewById<LinearLayout>(R.id.view_discount).visibility = View.GONE
                }
            }
        }

        initEvent()

        // Handlers read discount only when clicked, after onCreate returns, so creating it after
        // initEvent still gives them a non-null object in add mode.
        if (discount == null) {
            discount = ContractDiscount()
        }
    }

    private fun initEvent() {

        // The current text is passed as the dialog's starting value. The confirmed string goes to
        // both the view and discount, and check() tests only that it is non-empty, not that it
        // comes before the end date.
        findViewById<LinearLayout>(R.id.view_start_date).setOnClickListener { it: View? ->
            DateSelectUtils2(activity!!, booleanArrayOf(true, true, true, false, false, false), "yyyy-MM-dd").showDateDialog(findViewById<TextView>(R.id.tv_start_date).text.toString(), object : DateSelectUtils2.Listener {
                override fun onConfirm(dateStr: String?) {
                    findViewById<TextView>(R.id.tv_start_date).text = dateStr
                    discount?.startDate = dateStr!!
                }
            })
        }
        findViewById<LinearLayout>(R.id.view_end_date).setOnClickListener { it: View? ->
            DateSelectUtils2(activity!!, booleanArrayOf(true, true, true, false, false, false), "yyyy-MM-dd").showDateDialog(findViewById<TextView>(R.id.tv_end_date).text.toString(), object : DateSelectUtils2.Listener {
                override fun onConfirm(dateStr: String?) {
                    findViewById<TextView>(R.id.tv_end_date).text = dateStr
                    discount?.endDate = dateStr!!
                }
            })
        }

        findViewById<LinearLayout>(R.id.view_name).setOnClickListener { it: View? ->

            val dateSource = arrayListOf<String>("免租期", "装修期", "单价折扣", "减免金额", "单价减免")
            val dialog = BottomSelectDialog(activity!!, "减免类型", dateSource)
            dialog.setListener(object : BottomSelectDialog.Listener {
                // Position decides both the amount row and the stored type. For example, picking
                // "单价折扣" at position 2 shows the row with the percent label and stores type "3",
                // for which check() then requires an amount.
                override fun onSelect(position: Int) {
                    findViewById<TextView>(R.id.tv_name).text = dateSource[position]
                    if (position > 1) {
                        findViewById<LinearLayout>(R.id.view_discount).visibility = View.VISIBLE
                        if (position == 2) {
                            findViewById<TextView>(R.id.tv_discount_label).text = "单价折扣(%)*"
                            SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")
                        } else if (position == 3) {
                            findViewById<TextView>(R.id.tv_discount_label).text = "每期减免金额(元)*"
                            SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")
                        } else if (position == 4) {
                            findViewById<TextView>(R.id.tv_discount_label).text = "减免金额(元/月)*"
                            SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")
                            // If a fee was chosen before the type, its unit goes into the label
                            // now; otherwise the relative handler sets it when a fee is picked.
                            discount?.tollId?.let {
                                val toll = Toll(it)
                                val index = listToll.indexOf(toll)
                                if (index >= 0) {
                                    findViewById<TextView>(R.id.tv_discount_label).text = "减免金额（${listToll[index].unit}）*"
                                    SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")
                                }
                            }
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.view_discount).visibility = View.GONE
                    }
                    discount?.let {
                        // The shown name is stored as desc, so the type code and the text always
                        // change together.
                        it.type = (position + 1).toString()
                        it.desc = findViewById<TextView>(R.id.tv_name).text.toString()
                    }

                }

            })
            dialog.show()
        }
        findViewById<LinearLayout>(R.id.view_relative).setOnClickListener { it: View? ->

            val dateSource = ArrayList<String>()
            // Names are asserted non-null, so a fee item without a name throws as soon as this
            // dialog opens.
            for (toll in listToll) {
                dateSource.add(toll.tollName!!)
            }
            val dialog = BottomSelectDialog(activity!!, "关联费项", dateSource)
            dialog.setListener(object : BottomSelectDialog.Listener {
                override fun onSelect(position: Int) {
                    findViewById<TextView>(R.id.tv_relative).text = dateSource[position]
                    discount?.let {
                        // position indexes listToll directly because dateSource was built from it
                        // in the same order.
                        val toll = listToll[position]
                        it!!.tollId = toll.tollId!!
                        it!!.tollName = toll.tollName
                        // Type "5" is the unit-based case, so picking a fee after that type
                        // refreshes the label with this fee's unit.
                        if ("5" == it.type) {
                            findViewById<TextView>(R.id.tv_discount_label).text = "减免金额（${toll.unit}）*"
                            SpanUtil.setTextColorSpan(findViewById<TextView>(R.id.tv_discount_label), Color.parseColor("#ff0000"), "*")
                        }
                    }
                }

            })
            dialog.show()
        }

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener { it: View? ->

            if (check()) {
                val intent: Intent = Intent()
                // The action is "143" in both modes; only the "edit" extra differs between add and
                // edit results.
                intent.action = (143).toString()
                intent.putExtra("data", discount)
                intent.putExtra("edit", mEditFlag)
                setResult(RESULT_OK, intent)
                finish()
            }

        }

    }


    /**
     * Shows one toast for the first missing field, checking in the order type, fee, start date,
     * end date and then amount. It also copies the amount into discount, so confirm must call it
     * before sending the result.
     */
    fun check(): Boolean {

        if (discount?.type.isNullOrEmpty()) {
            ToastUtils.showShort("请选择减免类型")
            return false
        }

        if (discount?.tollId.isNullOrEmpty()) {
            ToastUtils.showShort("请选择关联费项")
            return false
        }

        if (discount?.startDate.isNullOrEmpty()) {
            ToastUtils.showShort("请选择开始日期")
            return false
        }

        if (discount?.endDate.isNullOrEmpty()) {
            ToastUtils.showShort("请选择结束日期")
            return false
        }



        // Only types 3 to 5 show the amount row and need a value. For types 1 and 2 the amount is
        // left as it was, so an edited entry keeps its loaded amount.
        if (NumberUtils.toInt(discount!!.type) > 2) {
            if (findViewById<EditText>(R.id.edit_discount).text.isNullOrEmpty()) {
                when (discount!!.type) {
                    "3"
                    -> {
                        ToastUtils.showShort("请输入单价折扣")
                    }
                    "4"
                    -> {
                        ToastUtils.showShort("请输入每期减免金额")
                    }
                    "5"
                    -> {
                        ToastUtils.showShort("请输入减免金额")
                    }
                }
                return false
            }

            discount?.let {
                // The amount is stored as the raw text, copied only after the empty check above
                // has passed.
                it!!.amount = findViewById<EditText>(R.id.edit_discount).text.toString()
            }
        }


        return true
    }


}
