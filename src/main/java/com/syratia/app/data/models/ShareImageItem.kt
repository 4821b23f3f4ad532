/*
 * Pairs an image URL with a mutable selection flag.
 */
package com.syratia.app.data.models

/**
 * 说明: 分享素材的item实体类
 */
data class ShareImageItem(val url: String, var checked: Boolean = false) {

    /**
     * 选中取反
     */
    fun toggle() {
        checked = !checked
    }

}
