/*
 * Bottom-sheet dialog for adding a product from a typed name and a category picked in
 * CategoryListActivity, submitted through ProductService.addProduct. Nothing is built until
 * show(), which inflates the layout, wires the close, category and save clicks, and then styles
 * the window. The chosen category lives in mCategory and is set only through setCategory, which
 * also shows its name. On success the dialog shows a toast, dismisses itself and hands the new
 * Product to callback.
 */
package com.solsarex.smart_platform.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.Category
import com.solsarex.smart_platform.entity.Product
import com.solsarex.smart_platform.service.ProductService
import com.solsarex.smart_platform.ui.module.statistics.CategoryListActivity
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.SpanUtil

class ProductAddDialog(var activity:BaseActivity, var callback:(Product)->Unit):AlertDialog(activity,R.style.BottomDialog){
    init {
        // Window features must be requested before any content is set, so this runs in init to
        // drop the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Assigned only inside show(), so setCategory must not be called before the first show().
     */
    private lateinit var mTvCate:TextView
    /**
     * Stays null until setCategory runs, and save refuses to submit while it is null.
     */
    private var mCategory:Category? = null

    override fun show() {
        super.show()
        // The layout is inflated again on every show(), so each call replaces the content and
        // re-attaches all listeners.
        val view = layoutInflater.inflate(R.layout.dialog_product_add,null)
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dismiss()
        }

        val etvName = view.findViewById<EditText>(R.id.etv_name)
        mTvCate = view.findViewById(R.id.tv_category)

        view.findViewById<View>(R.id.ll_category).setOnClickListener {
            activity.let {
                // Opens the category list with the current category id, or null before any is
                // chosen.
                CategoryListActivity.start(it,mCategory?.id,false)
            }
        }

        val nameLabel = view.findViewById<TextView>(R.id.tv_name_label)
        val cateLabel = view.findViewById<TextView>(R.id.tv_cate_label)
        // Both required-field labels pass their "*" marker and #ff0000 to SpanUtil.
        SpanUtil.setTextColorSpan(nameLabel, Color.parseColor("#ff0000"),"*")
        SpanUtil.setTextColorSpan(cateLabel, Color.parseColor("#ff0000"),"*")

        view.findViewById<View>(R.id.tv_save).setOnClickListener {
            // The checks run in order, so a missing category is only reported once a name is
            // typed; a name of only spaces passes.
            if(etvName.text.toString().isEmpty()){
                ToastUtils.show("请输入商品名称")
                return@setOnClickListener
            }
            if(mCategory  == null){
                ToastUtils.show("请选择商品类目")
                return@setOnClickListener
            }
            // The request goes through the response transform and then the activity's
            // bindUntilDestroy, and only the success path is handled here.
            ProductService
                    .addProduct(etvName.text.toString(),mCategory?.id)
                    .compose(ResponseTransformer.transform())
                    .compose(activity.bindUntilDestroy())
                    .subscribe(object :HttpObserver<Product>(){
                        override fun onSucceed(result: Product?) {
                            ToastUtils.show("添加成功")
                            dismiss()
                            // Dismissing first means the caller gets the Product after the dialog
                            // is gone.
                            callback.invoke(result!!)
                        }
                    })
        }

        setContentView(view)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Clearing this flag lets the soft keyboard open for the name EditText in the custom
        // content.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    fun setCategory(category: Category){
        mCategory = category
        mTvCate.text = mCategory?.name
    }
}
