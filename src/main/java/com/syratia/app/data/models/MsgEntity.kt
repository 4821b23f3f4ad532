/*
 * Holds one message record; only state has no default, so callers must supply it.
 */
package com.syratia.app.data.models

data class MsgEntity(
    val id: Long?=0,
    val title: String?="",
    val type: Int?=0,
    val state: Int,                              //是否已读
    val typeName: String?="",
    val createTime: String?=""
)
