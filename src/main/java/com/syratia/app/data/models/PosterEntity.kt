/*
 * Holds one poster record; checked is its only mutable field and defaults to false.
 */
package com.syratia.app.data.models

data class PosterEntity(
    val id: Int,
    val pic: String,
    val createTime: String,
    var checked: Boolean = false
    )
