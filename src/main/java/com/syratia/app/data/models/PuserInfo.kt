/*
 * Holds one user record with every property nullable but defaulted to zero or an empty string, so
 * an instance built without arguments carries no nulls, though callers can still pass null
 * explicitly.
 */
package com.syratia.app.data.models

data class PuserInfo(
    val id: Long? = 0,
    val mobile: String? = "",
    val password: String? = "",
    val nickname: String? = "",
    val avatar: String? = "",
    val inviteCode: String? = "",
    val state: Int? = 0,
    val type: Int? = 0,
    val createTime: String? = "",
    val loginTime: String? = "",
    val loginIp: String? = "",
    val tgwId: String? = "",
    val pid: String? = "",
    val balance: Double? = 0.00,
    val freezeBalance: Double? = 0.00,
    val docTemplate: String? = "",
    val mediaId: String? = "",
    val serverIp: String? = "",
    val unionAccount: String? = "",
    val shareUrl: String? = "",
    val unionId: String? = "",
)
