/*
 * Draws a horizontally scrollable progress indicator for a fixed sequence of three contract steps.
 * Numbered circles joined by line segments sit in one row, with their labels in a row below. The
 * constructor fills in the step labels and builds every child view once, keeping references in
 * parallel lists indexed by step. setStepIndex then recolours and swaps those stored views in
 * place without rebuilding, so its loop depends on the lists that initView built. Taps on a step's
 * circle or label are passed, with the step index, to the registered Listener if one is set.
 */
package com.solsarex.smart_platform.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.luck.picture.lib.utils.DensityUtil
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView

class StepView(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs) {
    /**
     * The step being worked on: steps below it render as completed and steps above it as pending.
     * It starts at 0, so the first render marks the first step as current.
     */
    private var currentStepIndex = 0//从0开始
    /**
     * Step labels in display order (contract information, fee terms, contract text). Their count
     * decides how many circles, labels and connectors are built.
     */
    private val list = ArrayList<String>()
    /**
     * Parallel per-step lists filled by initView. The icon, circle and label lists hold one entry
     * per step, while the two connector lists hold one entry per gap, which is list.size - 1.
     */
    private val imgList = ArrayList<ImageView>()
    private val tvNumberList = ArrayList<RoundTextView>()
    private val line1List = ArrayList<View>()
    private val line2List = ArrayList<View>()
    private val tvContentList = ArrayList<TextView>()
    init {
        list.clear()
        list.add("合同信息")
        list.add("费用条款")
        list.add("合同文本")
        // The labels must be in place before initView runs, because it builds one step per entry.
        initView()
    }

    /**
     * Builds the whole view tree and adds it as the scroll view's only child. A
     * HorizontalScrollView accepts a single direct child, so calling this a second time would fail
     * at addView.
     */
    private fun initView() {
        //初始化View
        val vLayout = LinearLayout(context)
        vLayout.orientation = LinearLayout.VERTICAL
        val vLayoutCircle = LinearLayout(context)
        vLayoutCircle.gravity = Gravity.CENTER_VERTICAL
        // The circle row is fixed at 30dp high to match the 30dp circles and icons. The labels go
        // in a second row 10dp below it.
        vLayout.addView(vLayoutCircle,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, 30f)))

        val vLayoutText = LinearLayout(context)
        val txtParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        txtParams.topMargin = DensityUtil.dip2px(context, 10f)
        vLayout.addView(vLayoutText, txtParams)

        imgList.clear()
        tvNumberList.clear()
        line1List.clear()
        line2List.clear()
        tvContentList.clear()

        list.forEachIndexed { index, s ->
            val layout = RelativeLayout(context)
            val tvParam = LinearLayout.LayoutParams(DensityUtil.dip2px(context, 30f), DensityUtil.dip2px(context, 30f))
            // These offsets centre each 100dp label under its 30dp circle. For the first step, the
            // circle spans 35–65dp (centre 50) and the label spans 0–100dp (centre 50). For the
            // second step, the circle starts at 65 + 2 + 43 + 43 + 2 = 155dp (centre 170), and the
            // label starts at 100 + 20 = 120dp (centre 170).
            if (index == 0) {
                tvParam.leftMargin = DensityUtil.dip2px(context, 35f)
            } else {
                tvParam.leftMargin = 0
            }
            //已完成步骤的图标
            val tvStep = ImageView(context)
            tvStep.setImageResource(R.mipmap.icon_complete)
            tvStep.tag = "img"
            val tvStepLP = RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 30f), DensityUtil.dip2px(context, 30f))
            layout.addView(tvStep, tvStepLP)

            val tvStepNumber = RoundTextView(context)
            tvStepNumber.setRvBackgroundColor(resources.getColor(R.color.colorPrimary), Color.parseColor("#f0f0f0"))
            tvStepNumber.delegate.cornerRadius = DensityUtil.dip2px(context, 15f)
            tvStepNumber.delegate.setBgSelector()
            tvStepNumber.text = (index + 1).toString()
            tvStepNumber.delegate.strokeWidth = DensityUtil.dip2px(context, 5f)
            tvStepNumber.textSize = 14f
            tvStepNumber.gravity = Gravity.CENTER
            tvStepNumber.tag = "tv"
            val textLP = RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 30f), DensityUtil.dip2px(context, 30f))
            layout.addView(tvStepNumber, textLP)

            val tvStepText = TextView(context)
            val tvtxtParams = LinearLayout.LayoutParams(DensityUtil.dip2px(context, 100f), ViewGroup.LayoutParams.WRAP_CONTENT)
            if (index > 0) {
                tvtxtParams.leftMargin = DensityUtil.dip2px(context, 20f)
            }
            tvStepText.text = s
            tvStepText.gravity = Gravity.CENTER
            vLayoutText.addView(tvStepText, tvtxtParams)

            // This is the same three-way state styling as in setStepIndex. Any change here must be
            // mirrored there, or the first render will look different from later updates.
            if (index < currentStepIndex) {
                //已完成的步骤，显示完成的按钮
                tvStepNumber.visibility = View.GONE
                tvStep.visibility = View.VISIBLE
                tvStepText.setTextColor(Color.parseColor("#2f2f2f"))
            } else if (index == currentStepIndex) {
                //目前进行到的步骤
                tvStepNumber.visibility = View.VISIBLE
                tvStep.visibility = View.GONE
                tvStepNumber.setTextColor(Color.WHITE)
                tvStepNumber.setRvBackgroundColor(resources.getColor(R.color.colorPrimary), Color.TRANSPARENT)
                tvStepText.setTextColor(resources.getColor(R.color.colorPrimary))
            } else {
                //未进行的步骤
                tvStepNumber.visibility = View.VISIBLE
                tvStep.visibility = View.GONE
                tvStepNumber.setTextColor(resources.getColor(R.color.colorPrimary))
                tvStepNumber.setRvBackgroundColor(Color.WHITE, resources.getColor(R.color.colorPrimary))
                tvStepText.setTextColor(Color.parseColor("#2f2f2f"))
            }
            vLayoutCircle.addView(layout, tvParam)

            // Every step except the last is followed by two 43dp connector halves. The first half
            // is coloured once its step is reached, and the second only once that step is
            // completed, so the current step shows a half-filled connector toward the next one.
            if (index < list.size - 1) {
                val tx1 = View(context)
                val line1Param = LinearLayout.LayoutParams(DensityUtil.dip2px(context, 43f), DensityUtil.dip2px(context, 2f))
                line1Param.leftMargin = DensityUtil.dip2px(context, 2f)
                vLayoutCircle.addView(tx1, line1Param)
                val tx2 = View(context)
                val line2Param = LinearLayout.LayoutParams(DensityUtil.dip2px(context, 43f), DensityUtil.dip2px(context, 2f))
                line2Param.rightMargin = DensityUtil.dip2px(context, 2f)
                vLayoutCircle.addView(tx2, line2Param)

                if (index < currentStepIndex) {
                    //已完成的步骤
                    tx1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                    tx2.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                } else if (index == currentStepIndex) {
                    //目前进行到的步骤
                    tx1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                    tx2.setBackgroundColor(Color.parseColor("#f0f0f0"))
                } else {
                    //未进行的步骤
                    tx1.setBackgroundColor(Color.parseColor("#f0f0f0"))
                    tx2.setBackgroundColor(Color.parseColor("#f0f0f0"))
                }
                line1List.add(tx1)
                line2List.add(tx2)
            }

            // Appended in step order, so position i in each list belongs to step i, which
            // setStepIndex relies on.
            imgList.add(tvStep)
            tvNumberList.add(tvStepNumber)
            tvContentList.add(tvStepText)

            // The index is captured per iteration, so the circle cell and the label report the
            // same step. Taps are ignored while no listener is set.
            layout.setOnClickListener { mListener?.onStepClick(index) }
            tvStepText.setOnClickListener { mListener?.onStepClick(index) }
        }
        addView(vLayout)
    }

    /**
     * 设置当前的步骤index，对view的状态进行设置
     */
    fun setStepIndex(index: Int) {
        // Stored before the loop because the comparisons below read the field. A value past the
        // last step marks every step complete and a negative value marks every step pending.
        // Neither throws, because the loop only runs over list indices.
        currentStepIndex = index
        //对每一个步骤进行设置
        for (i in 0 until list.size) {
            val tvStepNumber = tvNumberList.get(i)
            val tvStep = imgList.get(i)
            val tvStepText = tvContentList.get(i)
            if (i < currentStepIndex) {
                //已完成的步骤，显示完成的按钮
                tvStepNumber.visibility = View.GONE
                tvStep.visibility = View.VISIBLE
                tvStepText.setTextColor(Color.parseColor("#2f2f2f"))
            } else if (i == currentStepIndex) {
                //目前进行到的步骤
                tvStepNumber.visibility = View.VISIBLE
                tvStep.visibility = View.GONE
                tvStepNumber.setTextColor(Color.WHITE)
                tvStepNumber.setRvBackgroundColor(resources.getColor(R.color.colorPrimary), Color.TRANSPARENT)
                tvStepText.setTextColor(resources.getColor(R.color.colorPrimary))
            } else {
                //未进行的步骤
                tvStepNumber.visibility = View.VISIBLE
                tvStep.visibility = View.GONE
                tvStepNumber.setTextColor(resources.getColor(R.color.colorPrimary))
                tvStepNumber.setRvBackgroundColor(Color.WHITE, resources.getColor(R.color.colorPrimary))
                tvStepText.setTextColor(Color.parseColor("#2f2f2f"))
            }

            // Only gaps have connectors, so the last step is skipped to keep i within the
            // list.size - 1 entries of the line lists.
            if (i < list.size - 1) {
                val tx1 = line1List.get(i)
                val tx2 = line2List.get(i)
                if (i < currentStepIndex) {
                    //已完成的步骤
                    tx1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                    tx2.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                } else if (i == currentStepIndex) {
                    //目前进行到的步骤
                    tx1.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                    tx2.setBackgroundColor(Color.parseColor("#f0f0f0"))
                } else {
                    //未进行的步骤
                    tx1.setBackgroundColor(Color.parseColor("#f0f0f0"))
                    tx2.setBackgroundColor(Color.parseColor("#f0f0f0"))
                }
            }
        }
    }

    /**
     * Set through setListener and null until then.
     */
    internal var mListener: Listener? = null

    fun setListener(l: Listener) {
        mListener = l
    }

    /**
     * Receives the zero-based index of the tapped step. A tap does not change currentStepIndex by
     * itself, so the listener must call setStepIndex to move the highlight.
     */
    interface Listener {
        fun onStepClick(index: Int)
    }
}
