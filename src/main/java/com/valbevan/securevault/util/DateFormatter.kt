package com.valbevan.securevault.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Helper object, perform date format action
 */
object DateFormatter {

    /**
     * Format date object into string with given format
     *
     * @param format
     *
     * @return string present formatted the given date
     */
    fun formatDate(format: String, date: Date): String {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe. Output
        // follows the device locale and time zone.
        val formatter = SimpleDateFormat(format, Locale.getDefault())
        return formatter.format(date)
    }
}
