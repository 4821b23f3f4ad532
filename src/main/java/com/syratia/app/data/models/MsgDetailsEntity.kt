/*
 * Holds one message record whose every field is non-null and has no default.
 */
package com.syratia.app.data.models

data class MsgDetailsEntity(
    val id: Long,
    val puserId:Long,
    val title: String,
    val content: String,
    val type: Int,
    val state: Int,
    val createTime: String,
    val updateTime: String
)
