package com.solsarex.smart_platform.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.Hashtable

/**
 * Draws QR codes (zxing core) into bitmaps.
 */
object QRCodeUtil {

    /**
     * A [width] x [height] bitmap of [content] in [colorBlack] on [colorWhite]. [characterSet],
     * [errorCorrection] and [margin] (the quiet zone in modules, as text) are optional hints.
     * Empty content, a non-positive size or content that does not fit gives null.
     */
    fun createQRCodeBitmap(
        content: String?, width: Int, height: Int, characterSet: String?,
        errorCorrection: ErrorCorrectionLevel?, margin: String?, colorBlack: Int, colorWhite: Int
    ): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        val hints = Hashtable<EncodeHintType, Any>()
        if (!characterSet.isNullOrEmpty()) hints[EncodeHintType.CHARACTER_SET] = characterSet
        if (errorCorrection != null) hints[EncodeHintType.ERROR_CORRECTION] = errorCorrection
        if (!margin.isNullOrEmpty()) hints[EncodeHintType.MARGIN] = margin
        return try {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    pixels[y * width + x] = if (matrix.get(x, y)) colorBlack else colorWhite
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
