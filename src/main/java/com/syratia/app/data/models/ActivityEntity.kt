/*
 * Immutable record of an activity item with id, name, type, pic and createTime.
 */
package com.syratia.app.data.models

data class ActivityEntity(
        val id: Int,
        val name: String,
        val type: Int,
        val pic: String,
        val createTime: String
)
