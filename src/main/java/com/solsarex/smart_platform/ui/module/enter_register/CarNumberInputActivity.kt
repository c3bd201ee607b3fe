/*
 * Takes a plate number through a custom keyboard and shows it split into boxes. The first
 * character goes in the province box and the rest go in a row of text views. The EditText etv_no
 * holds the real text, and a TextWatcher copies each change into the boxes and cuts it to 8
 * characters. The boxes are built only after layout, once ll_number has a width. Confirm sends
 * "car_number" back only when the screen was opened with a nonzero "mode" extra.
 */
package com.solsarex.smart_platform.ui.module.enter_register

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils

import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.utils.keyboard.KeyboardUtil

/**
 * 修改车牌
 */
class CarNumberInputActivity : ToolbarActivity() {
    private lateinit var keyboardUtil: KeyboardUtil
    /**
     * Last text taken from etv_no by the watcher. The confirm button reads this field, not the
     * EditText.
     */
    private var carNumber: String? = null
    /**
     * Read from the "mode" extra, with 0 as the default. When it is 0, confirm with a number
     * entered does nothing.
     */
    private var mMode = 0
    /**
     * Character boxes after the first character, in order. The watcher clears and fills them.
     */
    private var tvList = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_number_input)
        toolbarTitle = "修改车牌号"
        mMode = intent.getIntExtra("mode", 0)

        // ll_number has no width until layout, so the boxes are built in this callback. The
        // listener removes itself at once, so the boxes are built only one time.
        findViewById<LinearLayout>(R.id.ll_number).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Each box gets a seventh of the row width. For example, a 700 px row gives 100 px
                // per box.
                val itemWidth = findViewById<LinearLayout>(R.id.ll_number).width / 7

                findViewById<LinearLayout>(R.id.ll_number).viewTreeObserver.removeOnGlobalLayoutListener(this)
                findViewById<LinearLayout>(R.id.ll_number).removeAllViews()
                tvList.clear()
                // The inclusive range 0..7 creates eight boxes.
                for (i in 0..7) {
                    val tv = TextView(this@CarNumberInputActivity)
                    tv.textSize = 18f
                    tv.setTextColor(Color.parseColor("#2f2f2f"))
                    tv.gravity = Gravity.CENTER
                    val params = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                    findViewById<LinearLayout>(R.id.ll_number).addView(tv, params)
                    tvList.add(tv)
                }
            }
        })

        keyboardUtil = KeyboardUtil(this, findViewById<EditText>(R.id.etv_no))
        keyboardUtil.hideSoftInputMethod()
        keyboardUtil.showKeyboard()

        findViewById<EditText>(R.id.etv_no).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every box is emptied before being filled again, so characters that were deleted
                // do not stay on screen.
                findViewById<TextView>(R.id.tv_province).text = ""
                for (tv in tvList) {
                    tv.text = ""
                }
                carNumber = findViewById<EditText>(R.id.etv_no).text.toString()
                if (!carNumber.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_province).text = carNumber!![0].toString()
                    // For example, "A1B2C" puts "A" in the province box and "1", "B", "2", "C" in
                    // the first four boxes.
                    val suffix = carNumber!!.substring(1)
                    for (i in 0..7) {
                        if (i < suffix.length) {
                            tvList[i].text = suffix[i].toString()
                        }
                    }

                    // Text longer than 8 characters is cut down. setText runs this watcher again
                    // with the shorter text, which fills the boxes again, and the cursor is moved
                    // back to the end.
                    if (carNumber!!.length > 8) {
                        carNumber = carNumber!!.substring(0, 8)
                        findViewById<EditText>(R.id.etv_no).setText(carNumber)
                        findViewById<EditText>(R.id.etv_no).setSelection(carNumber!!.length)
                    }
                }
            }
        })

        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            // carNumber is null until the first edit, so confirm before any typing also shows this
            // toast.
            if (carNumber.isNullOrEmpty()) {
                ToastUtils.show("请输入车牌号")
            } else {
                if (mMode != 0) {
                    val intent = Intent()
                    intent.putExtra("car_number", carNumber)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
}
