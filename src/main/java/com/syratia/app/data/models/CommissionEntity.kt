/*
 * Holds commission figures for the current month and day, plus last month's and yesterday's sums,
 * all kept as strings.
 */
package com.syratia.app.data.models

/**
 * Each field defaults to an empty string, so unset values are never null.
 */
data class CommissionEntity(
    val userMonthEstimateRevenue: String = "",
    val userMonthEstimateEarning: String = "",
    val userDayEstimateRevenue: String = "",
    val userDayOrdernum: String = "",
    val userDayEstimateEarning: String = "",
    val lastMonthEffectEstimateSum: String = "",
    val lastMonthEstimateRevenueSum: String = "",
    val yesterDayEffectEstimateSum: String = "",
    val yesterDayEstimateRevenueSum: String = "",
    val yesterDaySalesVolume: String = ""
)
