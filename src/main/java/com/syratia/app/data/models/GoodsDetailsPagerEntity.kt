/*
 * Holds one product-detail image and an optional video.
 */
package com.syratia.app.data.models

import android.text.TextUtils

/**
 * 商品详情资源
 */
data class GoodsDetailsPagerEntity(
    val imgUrl: String,
    var videoUrl: String?
) {
    /**
     * False when videoUrl is null or empty.
     */
    fun hasVideo(): Boolean = !TextUtils.isEmpty(videoUrl)
}
