/*
 * Immutable record whose only required argument is puserId; every other field defaults to an empty
 * string.
 */
package com.syratia.app.data.models

data class TeamEntity (
    val mobile: String? = "",
    val teamPersonNum: String? = "",
    val nickname: String? = "",
    val avatar: String? = "",
    val puserId: Long,
    val teamMonthOrdernum:String? = "",
    val teamMonthBonus: String? = ""
)
