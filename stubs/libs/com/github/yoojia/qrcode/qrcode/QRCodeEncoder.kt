// Stand-in for yoojia's QRCodeEncoder (not served here): only the members this app calls.
// The encoding itself is ZXing's QRCodeWriter.
package com.github.yoojia.qrcode.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

class QRCodeEncoder private constructor(
    private val width: Int,
    private val height: Int,
    private val paddingPx: Int,
    private val marginPt: Int
) {

    /**
     * A black-on-white QR code of text: the code fills width x height less paddingPx on each side,
     * with a quiet zone of marginPt modules. A size of 0 gives the code's own module size. text is
     * nullable as the callers hand it over; ZXing refuses a null or empty one.
     */
    fun encode(text: String?): Bitmap {
        val hints = mapOf(EncodeHintType.MARGIN to marginPt, EncodeHintType.CHARACTER_SET to "UTF-8")
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,
            maxOf(width - 2 * paddingPx, 0), maxOf(height - 2 * paddingPx, 0), hints)
        val w = matrix.width + 2 * paddingPx
        val h = matrix.height + 2 * paddingPx
        val pixels = IntArray(w * h) { Color.WHITE }
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix.get(x, y)) pixels[(y + paddingPx) * w + x + paddingPx] = Color.BLACK
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    class Builder {
        private var width = 0
        private var height = 0
        private var paddingPx = 0
        private var marginPt = 0

        fun width(px: Int) = apply { width = px }
        fun height(px: Int) = apply { height = px }
        fun paddingPx(px: Int) = apply { paddingPx = px }
        fun marginPt(modules: Int) = apply { marginPt = modules }
        fun build() = QRCodeEncoder(width, height, paddingPx, marginPt)
    }
}
