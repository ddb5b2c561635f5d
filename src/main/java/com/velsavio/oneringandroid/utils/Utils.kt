/*
 * Shared helpers for timing, app identity, activity state and retry delays; the package name and
 * version are kept in static fields and reused after the first non-empty lookup.
 */
package com.velsavio.oneringandroid.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import kotlin.math.pow

object Utils {
    // Cached after the first successful lookup
    @JvmField
    var appVersion: String = ""

    @JvmField
    var bundleId: String = ""

    /**
     * Elapsed wall-clock time since the given start, for example a start 1500 ms ago gives 1.5.
     */
    fun timeIntervalInSeconds(startTimeInMillis: Long): Double {
        val endTimeInMillis = System.currentTimeMillis()
        return (endTimeInMillis - startTimeInMillis) / 1000.0
    }

    fun getBundleId(context: Context): String {
        if (bundleId.isEmpty()) {
            bundleId = context.packageName ?: ""
        }
        return bundleId
    }

    fun getAppVersion(context: Context): String {
        // A null version name or a missing package leaves the cache empty, so the next call looks
        // it up again.
        if (appVersion.isEmpty()) {
            try {
                // API 33 and later take a flags object, while older versions take a plain int
                // flag.
                appVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val packageInfo: PackageInfo? = context.packageManager?.getPackageInfo(getBundleId(context), PackageManager.PackageInfoFlags.of(0))
                    packageInfo?.versionName ?: ""
                } else {
                    @Suppress("DEPRECATION")
                    val packageInfo: PackageInfo? = context.packageManager?.getPackageInfo(getBundleId(context), 0)
                    packageInfo?.versionName ?: ""
                }
            } catch (_: PackageManager.NameNotFoundException) {
            }
        }
        return appVersion
    }

    fun isActivityValidForUIOperations(activity: Activity): Boolean {
        // Returns true only while the activity is neither finishing nor destroyed.
        return !activity.isDestroyed && !activity.isFinishing
    }

    fun calculateExponentialBackoffDelay(numRetries: Int): Long {
        // The delay doubles from 100 ms, so 0 retries gives 100 and 3 retries gives 800.
        return (2.0.pow(numRetries.toDouble()) * 100).toLong()
    }
}
