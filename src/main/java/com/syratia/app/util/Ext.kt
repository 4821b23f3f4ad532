/*
 * Adds Context extensions for short toasts and for converting between dp, sp and px through the
 * display metrics, plus a typed Gson helper and a plain-text clipboard writer.
 */
package com.syratia.app.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.TypedValue
import android.widget.Toast

import com.google.gson.Gson

fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * The reified T lets callers inside this file write fromJson<Foo>(json) instead of passing the
 * class.
 */
private inline fun <reified T> Gson.fromJson(data: String?): T {
    return fromJson(data, T::class.java)
}

/**
 * applyDimension multiplies by density and toInt truncates, whereas the conversions below add 0.5f
 * first to round. For example, sp2px(10) at scaledDensity 2.75 gives 27.5 + 0.5 = 28, where
 * truncation alone would give 27.
 */
fun Context.dp2px(dp: Number) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp.toFloat(), // Decimal value. Note: This converts the Number to Float.
    resources.displayMetrics
).toInt()

/**
 * SP转PX
 *
 * @param sp
 */
fun Context.sp2px(sp: Number): Int {
    return (sp.toFloat() * resources.displayMetrics.scaledDensity + 0.5f).toInt()
}

/**
 * PX转dp
 *
 * @param px
 */
fun Context.px2dp(px: Number): Int {
    return (px.toFloat() / resources.displayMetrics.density + 0.5f).toInt()
}

/**
 * PX转SP
 *
 * @param px
 */
fun Context.px2sp(px: Number): Int {
    return (px.toFloat() / resources.displayMetrics.scaledDensity + 0.5f).toInt()
}


/**
 * 文本的复制
 * @param context
 * @param txt
 */
fun putTextIntoClip(context: Context, txt: String) {
    // 得到剪贴板管理器
    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The first argument is only the clip's label; txt is the copied content.
    val clipData = ClipData.newPlainText("复制成功", txt)
    // 设置剪贴板内容
    cmb.setPrimaryClip(clipData)
}
