package com.solsarex.smart_platform.testing

import android.Manifest
import android.app.Activity
import android.widget.CheckBox
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.CommonUtils
import cn.solsarex.android.common.util.SpUtils
import com.solsarex.smart_platform.MyApplication
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Base of the tests that run the app: the real MyApplication from the manifest, pointed through
 * its own settings at the backend stand-in (a fresh one per test class), and a [Phone] to drive it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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
        phone = Phone()
    }

    /** Robolectric makes a new application for each test in one process; the app allows one. */
    @After
    fun forgetApplication() {
        val delegate = MyApplication::class.java.getDeclaredField("instance\$delegate")
            .apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("value").apply { isAccessible = true }.set(delegate, null)
        CommonUtils::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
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
