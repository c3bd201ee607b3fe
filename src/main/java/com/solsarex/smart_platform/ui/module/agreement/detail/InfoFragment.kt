/*
 * Fills the agreement detail layout from an AgreementDetailEnity assigned to agreementDetailEnity
 * from outside the fragment. onInit calls initView, which writes each field into its view, sums
 * the floor area of proDetails, picks a status badge from contractState and an approval icon from
 * approveState, rentLeases and rentState. refreshState can later restyle only the status badge
 * from a code passed in. Every view lookup goes through view!!, so both methods need the
 * fragment's view to exist.
 */
package com.solsarex.smart_platform.ui.module.agreement.detail

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.ui.fragment.ProgressFragment
import cn.solsarex.android.common.util.NumberUtils
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.BtnActinEntity
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ProAdapter

/**
 * The fragment has no loading step of its own: all data comes from the agreementDetailEnity field,
 * and the view is filled once in onInit.
 */
class InfoFragment : ProgressFragment() {
    /**
     * Every id looked up below comes from this layout, so renaming an id there means changing the
     * matching findViewById call here.
     */
    override fun onCreateContentResId(): Int {
        return R.layout.frag_agreement_info
    }

    /**
     * Must be set before onInit runs. If it is still null then, initView skips everything and the
     * layout keeps its defaults. Assigning it later has no effect unless initView is called again.
     */
    var agreementDetailEnity: AgreementDetailEnity? = null

    override fun onLoad() {

    }

    /**
     * This is the only call to initView in this class, so the screen shows the entity as it was at
     * this point.
     */
    override fun onInit(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    /**
     * Each field is written with a fresh findViewById on view!!, so calling this before the view
     * is created or after it is destroyed throws.
     */
    fun initView() {
        agreementDetailEnity?.run {
            view!!.findViewById<TextView>(R.id.tv_order_no).text = contractNo
            view!!.findViewById<RoundTextView>(R.id.tv_contract_type).text = this.propertyName

            // renew is force-unwrapped, so a null value throws here before any later field is
            // filled. GONE, not INVISIBLE, is used so that a hidden tag takes up no space.
            if (renew!!) {
                view!!.findViewById<RoundTextView>(R.id.tv_tv_renew_tag).visibility = View.VISIBLE
            } else {
                view!!.findViewById<RoundTextView>(R.id.tv_tv_renew_tag).visibility = View.GONE
            }

            // proDetails is force-unwrapped, so a null list throws before the recycler is set up.
            // The adapter gets the same list that is summed below.
            var adapter = ProAdapter(proDetails!!)
            // The recycler needs a layout manager, or it will not lay out any rows. This one uses
            // the fragment's context and the default vertical list.
            view!!.findViewById<RecyclerView>(R.id.recycler_pro).layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.recycler_pro).adapter = adapter
            // Starts at 0.0, so an empty proDetails list leaves the total at zero. The ?. below
            // never meets null, because the !! above has already thrown in that case.
            var allArea: Double = 0.0
            proDetails?.forEach { it ->
                allArea = NumberUtils.add(allArea, it.constructionArea)
            }
            // The summed area is formatted by NumberUtils.toString with 2 as its second argument,
            // then wrapped with the label prefix and the ㎡ unit.
            view!!.findViewById<TextView>(R.id.tv_zone).text = "总租赁面积:" + NumberUtils.toString(allArea, 2) + "㎡"

            view!!.findViewById<TextView>(R.id.tv_name).text = contractName
            // The same propertyName shown in the type tag is reused here with the 合同 suffix
            // appended, so a change to one text changes both.
            view!!.findViewById<TextView>(R.id.tv_type).text = this.propertyName + "合同"
            // The date strings are shown exactly as the entity holds them, with no parsing or
            // formatting in this fragment.
            view!!.findViewById<TextView>(R.id.tv_contract_date).text = this.contractDate
            // a time span of "0" shows only the cycle unit
            view!!.findViewById<TextView>(R.id.tv_cycle).text = (if ("0" == timeSpan) "" else timeSpan) + cycle

            // Like the other plain fields, these are assigned directly, so a null value leaves the
            // TextView empty rather than showing placeholder text.
            view!!.findViewById<TextView>(R.id.tv_rental_date).text = this.contractRentalDate
            view!!.findViewById<TextView>(R.id.tv_end_date).text = this.contractExpiryDate
            view!!.findViewById<TextView>(R.id.tv_follow).text = this.followPeople
            view!!.findViewById<TextView>(R.id.tv_admin).text = this.signAdmin
            view!!.findViewById<TextView>(R.id.tv_shop_name).text = this.shopName
            view!!.findViewById<TextView>(R.id.tv_operate).text = this.operateTypeName
            view!!.findViewById<TextView>(R.id.tv_sign_people).text = this.signPeople
            view!!.findViewById<TextView>(R.id.tv_lessee_name).text = this.lesseeName //租方信息

            view!!.findViewById<TextView>(R.id.tv_lessee_card).text = this.lesseeIdCard  //证件号码
            view!!.findViewById<TextView>(R.id.tv_lessee_phone).text = this.lesseePhone //电话号码
            view!!.findViewById<TextView>(R.id.tv_fixed_phone).text = this.fixedPhone //租方联系人电话
            view!!.findViewById<TextView>(R.id.tv_entry_admin).text = this.entryAdmin //制单人
            view!!.findViewById<TextView>(R.id.edit_remark).text = this.remark //备注
            view!!.findViewById<TextView>(R.id.tv_entry_time).text = this.entryTime //制单时间


            val btnActinEntities: ArrayList<BtnActinEntity> = ArrayList<BtnActinEntity>()
            val btnActinEntity = BtnActinEntity()

            // contractState picks the badge text and its colour pair. The codes handled are "-1",
            // "0" to "6". Any other value, and null, only sets the grey pair and leaves the badge
            // text as the layout had it.
            if (this.contractState != null) {
                when (this.contractState) {
                    "-1" -> { //签订
                        // "-1" is the signed state, with its own text and background colours.
                        view!!.findViewById<RoundTextView>(R.id.tv_state).text = "签订"
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#00A82D"))
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#E7FBEC"))
                    }
                    "0" -> { //草稿
                        // "0" is a draft. It shares the grey text and background pair used by the
                        // voided, surrendered, invalid and fallback cases.
                        view!!.findViewById<RoundTextView>(R.id.tv_state).text = "草稿"
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#888888"))
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))
                        val btnActinEntity1 = BtnActinEntity()
                        btnActinEntity1.title = "编辑"
                        btnActinEntity1.state = 8
                        btnActinEntity1.colors = 0
                        btnActinEntities.add(btnActinEntity1)
                        val btnActinEntity5 = BtnActinEntity()
                        btnActinEntity5.title = "复制"
                        btnActinEntity5.state = 5
                        btnActinEntity5.colors = 0
                        btnActinEntities.add(btnActinEntity5)
                        val btnActinEntity3 = BtnActinEntity()
                        btnActinEntity3.title = "删除"
                        btnActinEntity3.state = 7
                        btnActinEntity3.colors = 0
                        btnActinEntities.add(btnActinEntity3)
                    }
                    "1" -> { //待生效
                        // "1" means waiting to take effect.
                        view!!.findViewById<RoundTextView>(R.id.tv_state).text = "待生效"
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#FF8409"))
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#FFF8F2"))
                        val btnActinEntity1 = BtnActinEntity()
                        btnActinEntity1.title = "复制"
                        btnActinEntity1.state = 5
                        btnActinEntity1.colors = 0
                        btnActinEntities.add(btnActinEntity1)
                        val btnActinEntity3 = BtnActinEntity()
                        btnActinEntity3.title = "作废"
                        btnActinEntity3.state = 3
                        btnActinEntity3.colors = 0
                        btnActinEntities.add(btnActinEntity3)
                    }
                    "2" -> { //正常
                        // "2" shows the normal execution label.
                        view!!.findViewById<RoundTextView>(R.id.tv_state).text = "正常执行"
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#0062FF"))
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F3F8FF"))
                        btnActinEntity.title = "变更"
                        btnActinEntity.state = 0
                        btnActinEntity.colors = 1
                        btnActinEntities.add(btnActinEntity)
                        val btnActinEntity2 = BtnActinEntity()
                        btnActinEntity2.title = "续签"
                        btnActinEntity2.state = 1
                        btnActinEntity2.colors = 2
                        btnActinEntities.add(btnActinEntity2)
                        val btnActinEntity4 = BtnActinEntity()
                        btnActinEntity4.title = "退租"
                        btnActinEntity4.state = 2
                        btnActinEntity4.colors = 3
                        btnActinEntities.add(btnActinEntity4)
                        val btnActinEntity3 = BtnActinEntity()
                        btnActinEntity3.title = "作废"
                        btnActinEntity3.state = 3
                        btnActinEntity3.colors = 0
                        btnActinEntities.add(btnActinEntity3)
                        val btnActinEntity5 = BtnActinEntity()
                        btnActinEntity5.title = "复制"
                        btnActinEntity5.state = 5
                        btnActinEntity5.colors = 0
                        btnActinEntities.add(btnActinEntity5)
                    }
                    "3" -> { //已到期
                        // "3" marks the agreement as expired.
                        view!!.findViewById<RoundTextView>(R.id.tv_state).text = "已到期"
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#E93A38"))
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#FFF2F2"))
                        val btnActinEntity1 = BtnActinEntity()
                        btnActinEntity1.title = "续签"
                        btnActinEntity1.state = 1
                        btnActinEntity1.colors = 2
                        btnActinEntities.add(btnActinEntity1)
                        val btnActinEntity3 = BtnActinEntity()
                        btnActinEntity3.title = "复制"
                        btnActinEntity3.state = 5
                        btnActinEntity3.colors = 0
                        btnActinEntities.add(btnActinEntity3)
                    }
                    "4" -> { //已作废
                        // "4" is voided and keeps the grey pair.
                        view!!.findViewById<RoundTextView>(R.id.tv_state).text = "已作废"
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#888888"))
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))
                        val btnActinEntity1 = BtnActinEntity()
                        btnActinEntity1.title = "复制"
                        btnActinEntity1.state = 5
                        btnActinEntity1.colors = 0
                        btnActinEntities.add(btnActinEntity1)
                        val btnActinEntity3 = BtnActinEntity()
                        btnActinEntity3.title = "删除"
                        btnActinEntity3.state = 7
                        btnActinEntity3.colors = 0
                        btnActinEntities.add(btnActinEntity3)
                    }
                    "5" -> { //已退租
                        // "5" is the surrendered lease, also grey.
                        view!!.findViewById<RoundTextView>(R.id.tv_state).text = "已退租"
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#888888"))
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))

                        val btnActinEntity3 = BtnActinEntity()
                        btnActinEntity3.title = "复制"
                        btnActinEntity3.state = 5
                        btnActinEntity3.colors = 0
                        btnActinEntities.add(btnActinEntity3)
                    }
                    "6" -> { //已失效
                        // "6" is invalidated, also grey.
                        view!!.findViewById<RoundTextView>(R.id.tv_state).text = "已失效"
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#888888"))
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))

                        val btnActinEntity3 = BtnActinEntity()
                        btnActinEntity3.title = "复制"
                        btnActinEntity3.state = 5
                        btnActinEntity3.colors = 0
                        btnActinEntities.add(btnActinEntity3)
                    }
                    else -> {
                        // Reached for a code not listed above. No text is set, so the badge keeps
                        // whatever text the layout defines.
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#888888"))
                        view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))
                    }
                }
            } else {
                // contractState is null, handled the same way as an unknown code: colours only, no
                // text.
                view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#888888"))
                view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))
            }

            // The approval icon shows only for approveState "0" or "3"; any other value, including
            // null, hides it. When shown, rentLeases true selects label_state05. Otherwise
            // rentState "3" selects label_state05_1, and anything else selects label_state04.
            if ("0" == this.approveState || "3" == this.approveState) {
                view!!.findViewById<ImageView>(R.id.iv_state).visibility = View.VISIBLE
                // A when on a nullable Boolean sends both false and null to the else branch. So a
                // missing rentLeases falls through to the rentState check.
                when (this.rentLeases) {
                    true -> {
                        view!!.findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.label_state05)
                    }
                    else -> {
                        when (this.rentState) {
                            "3" -> {
                                view!!.findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.label_state05_1)
                            }
                            else -> {
                                view!!.findViewById<ImageView>(R.id.iv_state).setImageResource(R.mipmap.label_state04)
                            }
                        }
                    }
                }
            } else {
                // GONE removes the icon from the layout, so it takes no space when there is no
                // approval state to show.
                view!!.findViewById<ImageView>(R.id.iv_state).visibility = View.GONE
            }

        }
    }

    /**
     * Restyles only the status badge. Its codes are its own table and do not follow the
     * contractState codes used in initView: here "1" is the running label and "4" is the draft. A
     * null state, or a code outside "1" to "7", changes nothing. view!! means it must be called
     * while the view exists.
     */
    fun refreshState(state: String?) {
        if (state == "1") {
            // "1" uses the same colour pair that initView gives to contractState "2".
            view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F3F8FF"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#0062FF"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).text = "正在执行"
        } else if (state == "2") {
            // "2" shows the waiting-to-take-effect label. Its text colour string is not the same
            // one initView uses for that label.
            view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#FFF8F2"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#FF840A"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).text = "待生效"
        } else if (state == "3") {
            // "3" gives the expired label, with the same colours as in initView.
            view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#FFF2F2"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#E93A38"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).text = "已到期"
        } else if (state == "4") {
            // Codes "4" to "7" share this grey background and a grey text colour string that is
            // not the one used in initView. Only the label text differs between them.
            view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#919191"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).text = "草稿"
        } else if (state == "5") {
            // "5" is the surrendered lease.
            view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#919191"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).text = "已退租"
        } else if (state == "6") {
            // "6" is invalidated.
            view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#919191"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).text = "已失效"
        } else if (state == "7") {
            // "7" is voided, the last code handled. Anything after it falls through with no
            // change.
            view!!.findViewById<RoundTextView>(R.id.tv_state).setRvBackgroundColor(Color.parseColor("#F0F0F0"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).setTextColor(Color.parseColor("#919191"))
            view!!.findViewById<RoundTextView>(R.id.tv_state).text = "已作废"
        }
    }
}
