package com.solsarex.smart_platform.ui.module.enter_register

import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AllConfig
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.FeeCalculateResult
import com.solsarex.smart_platform.entity.FeeItem
import com.solsarex.smart_platform.entity.ProductCatInfo
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.kotlin_ext.isIdEmpty
import com.solsarex.smart_platform.ui.module.fee.OtherFeeEditActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductCatEditActivity
import com.solsarex.smart_platform.ui.module.product_cat.ProductSelectActivity
import com.solsarex.smart_platform.ui.widget.BatchAdapter
import com.solsarex.smart_platform.ui.widget.UploadImageAdapter
import com.solsarex.smart_platform.utils.engine.GlideEngine

class EnterRegistActivity : ToolbarActivity() {
    /** 当前进场类型  */
    var mType = 0
    /** 界面编辑模式  */
    var mEditType = 0
    private var mDetail: VehicleDetail? = null
    var mBatchList = ArrayList<Batch>()
    private var uploadImageList = ArrayList<UploadImageBean>()
    private lateinit var mBatchAdapter: BatchAdapter
    private var uploadImageAdapter: UploadImageAdapter? = null
    var mCurrentPos = 0
    var mProductPos = 0
    private lateinit var mAllConfig: AllConfig

    private fun initView() {
        findViewById<RecyclerView>(R.id.rv_batch).layoutManager = LinearLayoutManager(this)
        mBatchAdapter.addChildClickViewIds(R.id.btn_stall, R.id.ll_merchant, R.id.ll_product, R.id.tv_copy, R.id.tv_delete, R.id.tv_unfold, R.id.ll_address, R.id.rl_other_fee)
        mBatchAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Stored for every click so results returned from the opened screens apply to this
                // batch.
                mCurrentPos = position
                when (view.id) {
                    R.id.rl_other_fee -> {
                        val batch = mBatchList[position]
                        val result = ArrayList<FeeItem>()
                        val other = batch.otherTolls
                        if (other != null) {
                            result.addAll(other)
                        }
                        // Holds the budget ids of the fees already on this batch; entries without
                        // a budgetId are skipped.
                        listModifyOther.clear()
                        for (feeItem in result) {
                            feeItem.budgetId?.let {
                                listModifyOther.add(it)
                            }
                        }
                        // orEmpty treats a null number as empty, so a batch without one gets
                        // position plus one before batchNum is read below.
                        batch.batchNum.orEmpty().apply {
                            if(isEmpty()){
                                batch.batchNum = (position+1).toString()
                            }
                        }
                        OtherFeeEditActivity.start(this@EnterRegistActivity, result, batch.batchNum!!, mDetail!!.orderNo!!, position)

                    }
                    R.id.tv_copy -> {
                        // The JSON round trip makes a deep copy, so the new batch shares no nested
                        // lists with the batch it was copied from.
                        val currentBatch = JSON.parseObject(JSON.toJSONString(mBatchList[position]), Batch::class.java)
                        currentBatch.apply {
                            // The copy starts with no other fees; those stay with the source
                            // batch.
                            otherTolls = null
                            resultOtherEntity = null
                            // The number is taken before the add, so copying with 3 batches gives
                            // "4", which keeps numbers equal to position plus one.
                            batchNum = (mBatchList.size + 1).toString()
                        }
                        mBatchList.add(currentBatch)
                        val batchFee = FeeCalculateResult.BatchFee()
                        batchFee.apply {
                            batchNum = currentBatch.batchNum
                            propertyName = currentBatch.propertyName
                            entryTollDtos = currentBatch.entryTollDtos
                            otherTolls = currentBatch.otherTolls
                        }
                        // A matching fee entry is appended so the fee list keeps one entry per
                        // batch, in the same order as mBatchList.
                        mDetail?.calculateCostVo?.batchCostVos?.add(batchFee)
                        mBatchAdapter.notifyDataSetChanged()
                        if(mType == 2 || mType == 3){
                            // Points the cost calculation at the new copy, which is always the
                            // last batch.
                            mCurrentPos = mBatchList.size-1
                            presenter.calculateCost(createData(2))
                        }

                        if (mBatchList.size == 0) {
                            findViewById<TextView>(R.id.tv_batch_number).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_batch_number).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_batch_number).text = "(" + mBatchList.size + ")"
                        }
                    }
                    R.id.tv_delete -> {
                        // At least one batch must remain; the return leaves the click handler
                        // without changing anything.
                        if (mBatchList.size == 1) {
                            ToastUtils.show("至少保留一个批次")
                            return
                        }

                        //移除费用列表里的费用
                        var deletePos = -1
                        val targetBatch = mBatchList[position].batchNum
                        // If several fee entries share the number, the last match is the one
                        // removed.
                        mDetail?.calculateCostVo?.batchCostVos?.forEachIndexed { index, costVo ->
                            if(targetBatch.equals(costVo.batchNum)){
                                deletePos = index
                            }
                        }
                        if(deletePos>-1){
                            mDetail?.calculateCostVo?.batchCostVos?.removeAt(deletePos)
                        }


                        mDetail?.form?.batchCostVos?.apply {
                            val item = FeeCalculateResult.BatchFee()
                            item.batchNum = targetBatch
                            // The lookup goes through BatchFee equality with a probe that carries
                            // only batchNum.
                            val position = indexOf(item)
                            if(position>=0){
                                removeAt(position)
                            }
                        }

                        // The batch is removed only after its number was read and its fee entries
                        // dropped.
                        mBatchList.removeAt(position)

                        //遍历剩余批次，修改number
                        mBatchList.forEachIndexed { index, batch ->
                            val oldNum = batch.batchNum
                            // The probe is built from the old number before it is overwritten, so
                            // the form entry can still be found and renamed.
                            val item = FeeCalculateResult.BatchFee()
                            item.batchNum = oldNum
                            // Remaining batches are renumbered 1..n; deleting "2" of 3 turns "3"
                            // into "2".
                            batch.batchNum = (index+1).toString()
                            mDetail?.form?.batchCostVos?.apply {
                                val indexOf = indexOf(item)
                                if(indexOf>=0){
                                    get(indexOf).batchNum = batch.batchNum
                                }
                            }

                        }
                        // Fees are renumbered by position, which relies on this list staying in
                        // the same order as mBatchList.
                        mDetail?.calculateCostVo?.batchCostVos?.forEachIndexed { index, batchFee ->
                            batchFee.batchNum = (index+1).toString()
                        }
                        mBatchAdapter.notifyDataSetChanged()
                        if (mBatchList.size == 0) {
                            findViewById<TextView>(R.id.tv_batch_number).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_batch_number).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_batch_number).text = "(" + mBatchList.size + ")"
                        }
                        if(mType == 2 || mType == 3){
                            // With the switch on, costs are fetched again; otherwise the local
                            // cost data is shown as it stands.
                            if(findViewById<Switch>(R.id.sv_car_fee).isChecked){
                                presenter.calculateCost(createData(2))
                            } else {
                                refreshCost(mDetail?.calculateCostVo)
                            }
                        }
                    }
                    R.id.ll_address -> {
                        AddressSelectActivity.start(this@EnterRegistActivity)
                    }
                    R.id.ll_product -> {
                        val productIds = ArrayList<String>()
                        val batch = mBatchList[mCurrentPos]
                        batch.productDetailVos?.forEach {
                            productIds.add(it.productId!!)
                        }
                        ProductSelectActivity.start(this@EnterRegistActivity, productIds, if(mType == 0 || mType == 1) 2 else 1)
                    }
                    R.id.btn_stall -> {
                        // With no stall chosen yet, the picker opens by the batch's region
                        // instead.
                        if (mBatchList[position].propertyId.isIdEmpty()) {
                            StallSelectActivity.startWithRegion(this@EnterRegistActivity, mBatchList[position].regionId, false)
                        } else {
                            StallSelectActivity.start(this@EnterRegistActivity, mBatchList[position].propertyId, false)
                        }
                    }
                    R.id.ll_merchant -> {
                        MerchantListActivity.start(this@EnterRegistActivity, mBatchList[position].sellerId, false)
                    }
                    R.id.tv_unfold -> {
                        // Only this row is rebound, since the fold state changes nothing else.
                        mBatchList[position].foldFlag = !mBatchList[position].foldFlag
                        mBatchAdapter.notifyItemChanged(position)
                    }
                }
            }
        })
        mBatchAdapter.setChangeListener(object : BatchAdapter.OnChangeListener{
            //商品编辑
            override fun onProductClick(position: Int) {
                mCurrentPos = position
                val batchProducts =
                    ArrayList<ProductCatInfo>().apply {
                        val productDetailVos = mBatchList[mCurrentPos].productDetailVos
                        if(productDetailVos != null && productDetailVos.isNotEmpty()) {

                            addAll(productDetailVos)
                        }
                    }

                ProductCatEditActivity.start(
                        this@EnterRegistActivity,
                    batchProducts
                )
            }

            override fun onProductEditClick(batchPos: Int, productPos: Int) {
                mCurrentPos = batchPos
                mProductPos = productPos
                // Assumes the batch has products whenever a product row is tapped.
                showProductInfoDialog(mBatchList[mCurrentPos].productDetailVos!![mProductPos])
            }

            override fun onChange(batchPos: Int?) {
                // Costs are recalculated only for entry types 2 and 3; a null batchPos keeps the
                // current batch.
                if(mType == 2 || mType == 3) {
                    if(batchPos!=null){
                        mCurrentPos = batchPos
                    }
                    presenter.calculateCost(createData(2))
                }
            }

        })


        findViewById<ImageView>(R.id.img_car_number_arrow).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_car_type_arrow).visibility = View.VISIBLE
        // The adapter is configured before it is attached, so the first bind already sees these
        // values.
        mBatchAdapter.mCanEdit = true
        mBatchAdapter.mAllConfig = mAllConfig
        mBatchAdapter.mEditType = mEditType
        mBatchAdapter.mType = mType
        findViewById<RecyclerView>(R.id.rv_batch).adapter = mBatchAdapter
        uploadImageAdapter = UploadImageAdapter(uploadImageList)
        uploadImageAdapter?.setEdit(true)
        findViewById<RecyclerView>(R.id.rcy_voucher).layoutManager = GridLayoutManager(this, 3)
        // The grid scrolls with its parent instead of on its own.
        findViewById<RecyclerView>(R.id.rcy_voucher).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rcy_voucher).adapter = uploadImageAdapter
        uploadImageAdapter?.addChildClickViewIds(R.id.iv_delete, R.id.iv_add)
        uploadImageAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                if (view.id == R.id.iv_add) {
                    // Adding an image goes through the permission check first.
                    presenter.judgePermission(uploadImageList)
                } else if (view.id == R.id.iv_delete) {
                        uploadImageList.removeAt(position)
                        uploadImageAdapter?.notifyDataSetChanged()
                }
            }
        })
        uploadImageAdapter?.setOnItemClickListener { adapter, view, position ->
            if (adapter.getItem(position) != null) {
                val selectList = ArrayList<LocalMedia>()
                for (imageBean in uploadImageList) {
                    val media = LocalMedia()
                    // All three paths carry the same URL, so the preview finds the image whichever
                    // path it reads.
                    media.path = imageBean.url
                    media.compressPath = imageBean.url
                    media.cutPath = imageBean.url
                    selectList.add(media)
                }
                // The position indexes selectList directly, which holds one entry per uploaded
                // image in the same order.
                PictureSelector.create(activity).openPreview()
                        .setImageEngine(GlideEngine.createGlideEngine() as ImageEngine)
                        .startActivityPreview(position, true, selectList)
            }
        }
    }
}
