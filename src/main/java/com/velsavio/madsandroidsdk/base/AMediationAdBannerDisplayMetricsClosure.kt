/*
 * Supplies the system-wide display metrics from Resources.getSystem(), independent of any activity
 * or its configuration.
 */
package com.velsavio.madsandroidsdk.base

import android.content.res.Resources
import android.util.DisplayMetrics

internal object AMediationAdBannerDisplayMetricsClosure : () -> DisplayMetrics {
    override fun invoke(): DisplayMetrics {
        return Resources.getSystem().displayMetrics
    }
}
