package com.solsarex.smart_platform.utils

/**
 * App-wide settings. Plain vals (not const), so Java reads them as Constant.INSTANCE.getX().
 */
object Constant {
    /** Backend used until another one is stored under sp_base_url. */
    val BASE_URL = "http://localhost:8080/"

    /** Plate recognition service, used until another one is stored under sp_ocr_url. */
    val OCR_URL = "https://ocrcp.market.alicloudapi.com/"

    /** API version sent in the Version header. */
    val VERSION = "1.0"

    /** Client version sent in the Client-Version header. */
    val CLIENT_VERSION = "1.0.0"

    val HOME_PRIVACY_POLICY_URL = "https://app.platform.example/agreement/PrivacyPolicy.html"

    /** Quiet time after typing before a search runs, in milliseconds. */
    val TEXT_CHANGE_TIME_SPAN = 500L

    /** A longer quiet time after typing, in milliseconds. */
    val TEXT_CHANGE_TIME_SPAN_1 = 1000L
}
