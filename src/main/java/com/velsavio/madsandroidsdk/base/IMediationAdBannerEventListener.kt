package com.velsavio.madsandroidsdk.base

internal interface IMediationAdBannerEventListener : IMediationAdEventListener {
    fun onAdCollapsed(adInfo: MediationAdInfo)
    fun onAdExpanded(adInfo: MediationAdInfo)
}
