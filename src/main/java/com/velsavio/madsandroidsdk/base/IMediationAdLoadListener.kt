package com.velsavio.madsandroidsdk.base

internal interface IMediationAdLoadListener {
    fun onAdLoaded(adInfo: MediationAdInfo)
    fun onAdLoadFailed(adInfo: MediationAdInfo, error: String?)
}
