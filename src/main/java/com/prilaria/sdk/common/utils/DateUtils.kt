/*
 * Formats Date values and epoch-millisecond timestamps into fixed pattern strings, and turns the
 * span between two timestamps into short Chinese duration text prefixed with 约. Each call builds
 * its own SimpleDateFormat, so the patterns use the default locale and time zone and no formatter
 * is shared between calls.
 */
package com.prilaria.sdk.common.utils

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {



    fun formatDateString(date: Date): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return dateFormat.format(date)
    }

    fun formatDateStringWithZ(date: Date): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ")
        return dateFormat.format(date)
    }

    fun formatYYMMDD(time: Long?): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        return dateFormat.format(time)
    }

    fun formatYYMMDDHHMMSS(time: Long?): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return dateFormat.format(time)
    }

    fun formatYYMMDDHHMM(time: Long?): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return dateFormat.format(time)
    }

    fun formatHHMM(time: Long?): String {
        val dateFormat = SimpleDateFormat("HH:mm")
        return dateFormat.format(time)
    }

    fun formathhMM(time: Long?): String {
        // 12-hour hh pattern, unlike formatHHMM.
        val dateFormat = SimpleDateFormat("hh:mm")
        return dateFormat.format(time)
    }

    /**
     * Splits the millisecond span into whole days, leftover hours and leftover minutes, dropping
     * seconds; for example 90061000 ms gives days 1, hours 25 then 1, minutes 1501 then 1, so the
     * result is 约1天1小时1分钟.
     */
    fun formatTotalTime(startTime: Long, endTime: Long): String {
        var diff = endTime - startTime
        //计算出相差天数
        val days = diff / (1000 * 60 * 60 * 24)
        // 计算出小时数
        var hours = diff / (1000 * 60 * 60)
        // 计算差多少分钟
        var minutes = diff / (1000 * 60)
        // 拼字符串
        val FormatTime = StringBuilder()
        FormatTime.append("约")
        if (days > 0) {
            FormatTime.append(days.toInt().toString() + "天")
        }
        if (hours > 0) {
            diff = diff - days * (1000 * 60 * 60 * 24)
            hours = diff / (1000 * 60 * 60)
            FormatTime.append(hours.toInt().toString() + "小时")
        }
        // For a non-negative span this leaves only the remainder minutes because hours was reduced
        // to its remainder above; when that branch is skipped both days and hours are already
        // zero.
        minutes = minutes - days * 24 * 60 - hours * 60
        if (minutes > 0) {
            FormatTime.append(minutes.toInt().toString() + "分钟")
        }
        // A span under one minute appends nothing above, so it prints 约0分钟.
        if (days == 0L && hours == 0L && minutes == 0L) {
            FormatTime.append("0分钟")
        }
        return FormatTime.toString()
    }

    /**
     * Reports a single unit: minutes when under an hour, otherwise whole hours, since Long
     * division already truncates before rounding; 119 minutes gives 约1小时.
     */
    fun formatTotalTime2(startTime: Long, endTime: Long): String {
        val diff = endTime - startTime
        var hours = diff / (1000 * 60 * 60)
        val minutes = diff / (1000 * 60)
        // 拼字符串
        val FormatTime = StringBuilder()
        FormatTime.append("约")
        if (hours <= 0) {
            FormatTime.append("${Math.round(minutes.toDouble())}" + "分钟")
        } else {
            FormatTime.append("${Math.round(hours.toDouble())}" + "小时")
        }
        return FormatTime.toString()
    }

}
