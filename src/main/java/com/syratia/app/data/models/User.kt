/*
 * Immutable record whose fields are all nullable with defaults, so User() builds an instance
 * without any arguments.
 */
package com.syratia.app.data.models

/**
 * Defaults are 0, 0.0 or empty rather than null; balance is a Double and freezeBalance an Int,
 * while the other amounts are Strings.
 */
data class User(
    val createTime: Long? = 0,

    val freezeBalance: Int? = 0,

    val id: Long? = 0,

    val inviteCode: String? = "",

    val loginIp: String? = "",

    val loginTime: Long? = 0,

    val mobile: String? = "",
    val password: String? = "",
    val pid: String? = "",

    val state: Int? = 0,

    val tgwId: String? = "",

    val type: Int? = 0,

    val teamMonthEstimateRevenue: String? = "",


    val teamMonthRebate: String? = "",


    val userMonthRevenue: String? = "",
    val userMonthRebate: String? = "",
    val balance: Double? = 0.0,
    val nickname: String? = "",
    val avatar: String? = "",
    val userType: String? = "",
    val proportion: String? = ""
)
