/*
 * Converts between epoch milliseconds and display strings. Output uses
 * android.text.format.DateFormat, and parsing uses SimpleDateFormat with the default locale and
 * time zone. Most formatters are one-line wrappers that differ only in pattern, and the string
 * parsers expect yyyy-MM-dd or yyyy-MM-dd HH:mm:ss input. convertTimeToFormat turns a past
 * timestamp into a relative label and falls back to a date. No state is shared, and each parsing
 * call creates its own SimpleDateFormat instead of reusing one.
 */
package com.syratia.app.util

import android.text.format.DateFormat

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateTimeUtils {
    private const val FORMAT = "yyyy-MM-dd HH:mm:ss"
    /**
     * 给个毫秒级别的数字，输出其时间格式为YYYY-MM
     */
    fun dateString2YYMM(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM", dateTaken).toString()
    }

    /**
     * 给个毫秒级别的数字，输出其时间格式为YYYY-MM-DD
     */
    fun dateString2YYMMDD(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM-dd", dateTaken).toString()
    }

    /**
     * 给个毫秒级别的数字，输出其时间格式为yyyy-MM-dd
     */
    fun dateString2yyMMdd(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM-dd", dateTaken).toString()
    }

    /**
     * 给个毫秒级别的数字，输出其时间格式为MM月dd日 周几
     */
    fun dateString2MMdd2(dateTaken: Long): String {
        // The E field prints the abbreviated weekday name in the device locale's language.
        return DateFormat.format("MM月dd日 E", dateTaken).toString()
    }

    /**
     * 给个毫秒级别的数字，输出其时间格式为yyyy-MM-dd HH:mm
     */
    fun dateString2yyyMMddHHmm(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM-dd HH:mm", dateTaken).toString()
    }
    /**
     * 给个毫秒级别的数字，输出其时间格式为yyyy年MM月dd日 HH:mm
     */
    fun dateString2yyyMMddHHmm2(dateTaken: Long): String {
        return DateFormat.format("yyyy年MM月dd日 HH:mm", dateTaken).toString()
    }


    fun dateString2yyyMMddHHmm3(dateTaken: Long): String {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", dateTaken).toString()
    }

    /**
     * 给个毫秒级别的数字，输出其时间格式为MM-dd HH:mm
     */
    fun dateString2MMddHHmm(dateTaken: Long): String {
        return DateFormat.format("MM-dd HH:mm", dateTaken).toString()
    }
    fun dateString2MMdd(dateTaken: Long): String {
        return DateFormat.format("MM-dd", dateTaken).toString()
    }

    // 返回毫秒
    fun dateString2Time(dateTaken: String): Long {
        // Parses a yyyy-MM-dd string as midnight in the default time zone and returns its epoch
        // milliseconds; input that does not match throws ParseException to the caller.
        val d = SimpleDateFormat("yyyy-MM-dd")
        val date = d.parse(dateTaken)
        return date.time
    }

    fun getPreDay(datetime: String): String {
        val d = SimpleDateFormat("yyyy-MM-dd")
        val date = d.parse(datetime)
        val l = date.time - 24*60*60
        return d.format(l)
    }

    fun getNextDay(datetime: String): String {
        val d =SimpleDateFormat("yyyy-MM-dd")
        val date = d.parse(datetime)
        // Adds 24*60*60*1000 = 86,400,000 ms to the parsed midnight and formats the sum back with
        // the same pattern, so month and year ends roll over naturally.
        val l = date.time + 24*60*60*1000
        return d.format(l)
    }
    /**
     * 给个毫秒级别的数字，输出其时间格式为mm:ss
     */
    fun dateString2mmss(dateTaken: Long): String {
        return DateFormat.format("mm:ss", dateTaken).toString()
    }

    /**
     * 给定yyyy-MM-dd HH:mm:ss格式的时间，转换成MM月dd日 HH:mm
     */
    fun dateString2mmddhhmm(datetime: String): String {
        // Only ParseException is caught; in that case the trace is printed and an empty string is
        // returned.
        try {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime)
            return DateFormat.format("MM月dd日 HH:mm", date).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return ""
    }

    fun convertTimeToFormat(timeStamp: Long): String {
        // 单位秒
        val timeDiff = (System.currentTimeMillis() - timeStamp)/1000
        // when takes the first matching range, so 86400..172799 always gives 昨天, and the next
        // branch applies only from 172800 to 604800. For example, 7200 s gives 2小时前 and 259200 s
        // gives 3天前; anything above 604800 shows the date.
        return when (timeDiff) {
            in 0..59 -> "刚刚"
            in 60..3599 -> (timeDiff / 60).toString() + "分钟前"
            in 3600..86399 -> (timeDiff / 3600).toString() + "小时前"
            in 86400..172799 -> "昨天"
            in 86400..604800 -> (timeDiff / 86400).toString() + "天前"
            else -> dateString2yyMMdd(timeStamp)
        }

    }

    /**
     * 时间转换成星期
     * @param time ：文本时间
     */
    // 通过 Calendar 直接获得周几
    fun timeToWeekDay(time: String): String {
        //转换时间
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var date: Date? = null
        try {
            date = sdf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so else covers 7.
        val cd = Calendar.getInstance()
        cd.setTime(date)
        val dateOfWeek = cd.get(Calendar.DAY_OF_WEEK)
        return when (dateOfWeek) {
            1 -> "星期日"
            2 -> "星期一"
            3 -> "星期二"
            4 -> "星期三"
            5 -> "星期四"
            6 -> "星期五"
            else -> "星期六"
        }
    }


}
