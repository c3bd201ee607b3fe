/*
 * Displays a repair order and the evaluation left for it, read-only. onCreate fills the order
 * header from the RepairEnity in the "data" extra and then, when a "no" extra is present, fetches
 * the CommentEntity for that order. The success callback stores the entity and calls initView,
 * which draws the star rating, rating label, repair photo, comment text, comment photo grid and
 * time. Without the "no" extra no request is made, and the evaluation views keep their layout
 * defaults.
 */
package com.solsarex.smart_platform.ui.module.repair

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity

import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.CommentEntity
import com.solsarex.smart_platform.entity.RepairEnity
import com.solsarex.smart_platform.entity.UploadImageBean
import com.solsarex.smart_platform.service.RepairService
import com.solsarex.smart_platform.ui.widget.Upload4ImageAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.engine.GlideEngine

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_service_evaluation.*

class ServiceEvaluationActivity : ToolbarActivity() {

    // Order number from the "no" extra; the comment request runs only when it is non-null.
    var orderNo: String? = null
    // The five star views, rebuilt by initView in order iv_1 to iv_5 so each list index matches a
    // star position.
    var imgs: ArrayList<ImageView> = ArrayList()
    var repairEnity: RepairEnity? = null
    var commentEntity: CommentEntity? = null
    private var uploadImageAdapter: Upload4ImageAdapter? = null
    // Backing list for the comment photo grid, cleared and refilled on each initView call.
    private var uploadImageList = ArrayList<UploadImageBean>()

    companion object {
        // orderNo is optional, and repairEnity travels as a Serializable extra that onCreate casts
        // back.
        fun start(activity: Activity, orderNo: String?, repairEnity: RepairEnity) {
            val intent = Intent(activity, ServiceEvaluationActivity::class.java)
            intent.putExtra("no", orderNo)
            intent.putExtra("data", repairEnity)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_evaluation)
        setToolbarTitle("服务评价")

        val data = intent.getSerializableExtra("data")
        if (data != null) {
            repairEnity = data as RepairEnity

            tv_order_no.text = "报修单号：${repairEnity!!.odd}"
            // Appends "-" and propertyName only when that name is non-empty; for example, area "A"
            // with property "B" shows "A-B", and with no property it shows just "A".
            tv_region.text = "${repairEnity!!.areaName}${if (repairEnity!!.propertyName.isNullOrEmpty()) "" else "-" + repairEnity!!.propertyName}"
            tv_des.text = repairEnity!!.repairContent
        }

        orderNo = intent.getStringExtra("no")
        if (orderNo != null) {
            RepairService.getComment(orderNo!!)
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy<CommentEntity>())
                    .subscribe(object : HttpObserver<CommentEntity>() {

                        // t may be null, and initView then draws nothing for the evaluation.
                        override fun onSucceed(t: CommentEntity?) {
                            commentEntity = t
                            initView()
                        }

                        override fun showProgressDialog(): Context? {
                            return this@ServiceEvaluationActivity
                        }
                    })
        }
    }

    fun initView() {

        // Cleared first so calling initView again does not append duplicate star views.
        imgs.clear()
        imgs.add(iv_1)
        imgs.add(iv_2)
        imgs.add(iv_3)
        imgs.add(iv_4)
        imgs.add(iv_5)

        if (commentEntity != null) {
            // Every star is reset to the empty icon, then the first score stars are filled: a
            // score of 3 fills indices 0 to 2 and leaves 3 and 4 empty.
            for ((index, img) in imgs.withIndex()) {
                img.setImageResource(R.mipmap.icon_star01)
                if (index < commentEntity!!.score)
                    img.setImageResource(R.mipmap.icon_star02)
            }
            // A score of 0 or below also gets the lowest label; a score above 5 matches no branch
            // and leaves tv_level unchanged.
            if (commentEntity!!.score <= 1) {
                tv_level.text = "非常差"
                tv_level.setTextColor(Color.parseColor("#ff8989"))
            } else if (commentEntity!!.score == 2) {
                tv_level.text = "差"
                tv_level.setTextColor(Color.parseColor("#ff8989"))
            } else if (commentEntity!!.score == 3) {
                tv_level.text = "一般"
                tv_level.setTextColor(resources.getColor(R.color.color_e93a38))
            } else if (commentEntity!!.score == 4) {
                tv_level.text = "满意"
                tv_level.setTextColor(resources.getColor(R.color.color_e93a38))
            } else if (commentEntity!!.score == 5) {
                tv_level.text = "非常满意"
                tv_level.setTextColor(resources.getColor(R.color.color_e93a38))
            }

            val url = commentEntity!!.repairUrl
            // Only the first repair photo is shown and previewed; an empty or null list hides the
            // view.
            if (url != null && url.isNotEmpty()) {
                iv_pic.visibility = View.VISIBLE
                Glide.with(this).load(url[0]).into(iv_pic)
                iv_pic.setOnClickListener {
                    val mediaList = java.util.ArrayList<LocalMedia>()
                    val media = LocalMedia()
                    media.path = url[0]
                    media.compressPath = url[0]
                    media.cutPath = url[0]
                    mediaList.add(media)
                    PictureSelector.create(activity)
                            .openPreview()
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .startActivityPreview(0, false, mediaList)
                }
            } else {
                iv_pic.visibility = View.GONE
            }

            tv_comment.text = commentEntity!!.comment

            // Cleared so a repeated call rebuilds the grid from this comment only.
            uploadImageList.clear()

            commentEntity!!.commentUrlArr?.forEach {
                val uploadImageBean = UploadImageBean()
                uploadImageBean.url = it
                uploadImageList.add(uploadImageBean)
            }

            if (uploadImageList.size > 0) {
                rcy_pic.visibility = View.VISIBLE
                uploadImageAdapter = Upload4ImageAdapter(uploadImageList)
                uploadImageAdapter?.setEdit(false)
                // Four columns with nested scrolling off, so the grid does not scroll on its own.
                rcy_pic.layoutManager = GridLayoutManager(this, 4)
                rcy_pic.isNestedScrollingEnabled = false
                rcy_pic.adapter = uploadImageAdapter

                // Tapping any photo previews the whole set, opening at the tapped position; each
                // URL fills path, compressPath and cutPath alike.
                uploadImageAdapter?.setOnItemClickListener { adapter, view, position ->
                    val item = adapter.getItem(position) as UploadImageBean?
                    if (item != null) {
                        val mediaList = ArrayList<LocalMedia>()
                        uploadImageList.forEach {
                            val media = LocalMedia()
                            media.path = it.url
                            media.compressPath = it.url
                            media.cutPath = it.url
                            mediaList.add(media)
                        }
                        PictureSelector.create(activity)
                                .openPreview()
                                .setImageEngine(GlideEngine.createGlideEngine())
                                .startActivityPreview(position, false, mediaList)
                    }
                }
            } else {
                rcy_pic.visibility = View.GONE
            }

            // createTime is shown as received, with no formatting.
            tv_time.text = commentEntity!!.createTime
        }
    }
}
