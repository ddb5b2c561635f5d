/*
 * Writes the SDK's messages to Android Log under one tag. It filters them against loggerLevel, and
 * logFromMessages fills a LogMessages template before logging.
 */
package com.velsavio.madsandroidsdk.utils

import android.util.Log
import com.velsavio.oneringandroid.logger.LogLevel

object MediationUtils {
    private const val TAG = "MAdsSDK"

    /** Messages below this level are dropped. */
    var loggerLevel: LogLevel = LogLevel.INFO

    fun log(level: LogLevel, message: String) {
        // Compares by the LogLevel constants' declaration order, the ordering that Kotlin enums
        // carry.
        if (level < loggerLevel) {
            return
        }
        when (level) {
            LogLevel.DEBUG -> Log.d(TAG, message)
            LogLevel.INFO -> Log.i(TAG, message)
            LogLevel.WARN -> Log.w(TAG, message)
            LogLevel.ERROR -> Log.e(TAG, message)
        }
    }

    fun logFromMessages(level: LogLevel, message: LogMessages, vararg args: String?) {
        log(level, message.template.format(*args))
    }
}
