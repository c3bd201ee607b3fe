/*
 * Binds AgreementFeeType items to rows inflated from item_fee_type_merge; convert writes no item
 * data, so each row shows its layout as inflated.
 */
package com.solsarex.smart_platform.ui.widget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementFeeType

class FeeTypeMergeAdapter(data: MutableList<AgreementFeeType>) :
    BaseQuickAdapter<AgreementFeeType,BaseViewHolder>(R.layout.item_fee_type_merge, data)
{
    override fun convert(holder: BaseViewHolder, item: AgreementFeeType) {

    }
}
