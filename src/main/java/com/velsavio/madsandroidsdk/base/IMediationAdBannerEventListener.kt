/*
 * Extends the shared ad event callbacks with banner collapse and expand notifications.
 */
package com.velsavio.madsandroidsdk.base

interface IMediationAdBannerEventListener : IMediationAdEventListener {
    fun onAdCollapsed(adInfo: MediationAdInfo)
    fun onAdExpanded(adInfo: MediationAdInfo)
}
