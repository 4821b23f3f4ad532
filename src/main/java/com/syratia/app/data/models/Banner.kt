/*
 * Banner record; every nullable field defaults to an empty string or zero.
 */
package com.syratia.app.data.models

data class Banner(
    val createTime: String? = "",
    val id: Int? = 0,
    val jumpValue: String? = "",
    val jumpWay: Int? = 0,
    val name: String? = "",
    val pic: String? = "",
    val state: Int? = 0
)
