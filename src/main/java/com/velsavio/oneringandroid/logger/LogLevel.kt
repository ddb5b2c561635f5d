package com.velsavio.oneringandroid.logger

/**
 * Severity of a log message, from the most verbose to the most severe.
 */
enum class LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
