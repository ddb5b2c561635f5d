package com.velsavio.madsandroidsdk.base

import java.util.TimerTask

// Reports a load failure once the load timer expires.
class AMediationAdLoadTimeoutTask(private val ad: AMediationAd) : TimerTask() {
    override fun run() {
        // The ad info is empty because no network answered. This runs on the timer's thread.
        ad.onAdLoadFailed(MediationAdInfo(), " The adapter failed due to load timeout")
    }
}
