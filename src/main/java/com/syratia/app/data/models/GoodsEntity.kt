/*
 * Holds one goods record; most fields are nullable yet default to zero or empty values.
 */
package com.syratia.app.data.models

/**
 * Callers must always pass imgList, which has no default; check is the only mutable field.
 */
data class GoodsEntity(
    val favorite: Int? = 0,
    val commissionMoney: Double?=0.0,
    val commissionRate: String?="",
    val couponId: String?="",
    val couponMoney: Float?=0f,
    val couponPrice: String?="",
    val imgUrl: String?="",
    val salesVolume: Int=0,
    val shortTitle: String?="",
    val tradeAddress: String?="",
    val tradeId: String?="",
    val tradePrice: String?="",
    val videoAddress: String?="",
    val imgList: ArrayList<String>?,
    var check: Boolean = false
)
