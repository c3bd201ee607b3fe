package com.solsarex.smart_platform.testing

import android.Manifest
import android.app.Activity
import android.widget.CheckBox
import androidx.core.content.FileProvider
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.CommonUtils
import cn.solsarex.android.common.util.SpUtils
import com.imuxuan.floatingview.FloatingView
import com.luck.picture.lib.utils.DoubleUtils
import com.solsarex.smart_platform.MyApplication
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Base of the tests that run the app: the real MyApplication from the manifest, pointed through
 * its own settings at the backend stand-in (a fresh one per test class), and a [Phone] to drive it.
 */
@RunWith(RobolectricTestRunner::class)
// UMeng's classes lack the stack map frames the JVM verifier needs; instrumenting them adds them.
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = ["com.umeng"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    lateinit var phone: Phone

    @Before
    fun pointAppAtBackend() {
        if (backendOwner != javaClass.name) {
            backend?.stop()
            backend = Backend.start()
            backendOwner = javaClass.name
        }
        // The settings the login screen's address switch edits, and the OCR service's.
        SpUtils.put("sp_base_url", backend!!.url)
        SpUtils.put("sp_ocr_url", backend!!.url)
        MyApplication.BASE_URL = ""
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        // The phone plays the app's sounds (MediaPlayer.create of its raw files): a second each.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        phone = Phone()
    }

    /** Robolectric makes a new application for each test in one process; the app allows one. */
    @After
    fun forgetApplication() {
        val delegate = MyApplication::class.java.getDeclaredField("instance\$delegate")
            .apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("value").apply { isAccessible = true }.set(delegate, null)
        CommonUtils::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The bubble follows the screens of the application it was made for.
        FloatingView::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // PictureSelector ignores a picker opened within 600 ms of the last one by the clock, which
        // starts again in each test.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -10000L)
        // FileProvider keeps the roots it resolved, and each test has its own storage folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        BaseActivity.activities.clear()
        MyApplication.BASE_URL = null
    }

    /** Logs in from the launcher as a user would (agreeing to the privacy terms if asked). */
    fun login(mobile: String, password: String = "123456"): Activity {
        phone.launch()
        phone.find("tv_agree")?.let { phone.click(it) }
        phone.type("et_phone", mobile)
        phone.type("et_psd", password)
        (phone.find("cb_agreement") as CheckBox).let { if (!it.isChecked) phone.click(it) }
        phone.click("tv_login")
        return phone.top
    }

    companion object {
        const val STAFF = "13800000001"
        const val LOADER = "13800000002"
        const val DRIVER = "13800000003"
        const val COLD = "13800000005"

        var backend: Backend? = null
        private var backendOwner: String? = null
    }
}
