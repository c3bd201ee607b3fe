package com.solsarex.smart_platform.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Current dates as text and conversions of "yyyy-MM-dd" text, the form the date pickers show.
 */
object DateUtil {
    private const val DATE = "yyyy-MM-dd"
    private const val TIME = "yyyy-MM-dd HH:mm:ss"

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    fun getTime(): String = SimpleDateFormat(TIME, Locale.getDefault()).format(Date())

    /** Today as "yyyy-MM-dd". */
    fun getDate(): String = SimpleDateFormat(DATE, Locale.getDefault()).format(Date())

    /** The first day of the current month as "yyyy-MM-dd". */
    fun getFirstDayOfMonth(): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return SimpleDateFormat(DATE, Locale.getDefault()).format(calendar.time)
    }

    /** A "yyyy-MM-dd" date as a Calendar; null, empty or unreadable text gives now. */
    fun str2Calendar(date: String?): Calendar {
        val calendar = Calendar.getInstance()
        parse(date)?.let { calendar.time = it }
        return calendar
    }

    /** A "yyyy-MM-dd" date as milliseconds since the epoch; null, empty or unreadable text gives 0. */
    fun dateStr2Stamp(date: String?): Long = parse(date)?.time ?: 0L

    private fun parse(date: String?): Date? {
        if (date.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(DATE, Locale.getDefault()).parse(date)
        } catch (e: ParseException) {
            null
        }
    }
}
