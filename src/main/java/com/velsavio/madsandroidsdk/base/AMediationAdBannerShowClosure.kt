/*
 * Shows a loaded banner in an activity from a coroutine. A banner moving from Hidden to Displaying
 * is only resized, made visible, marked Displayed and has its auto refresh restarted. In any other
 * case the view is detached from any old parent and added to the activity's content. On failure
 * the banner view is reset and a show failure is reported with the exception message.
 */
package com.velsavio.madsandroidsdk.base

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.velsavio.madsandroidsdk.utils.LogMessages
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import kotlinx.coroutines.CoroutineScope

internal class AMediationAdBannerShowClosure(
    private val ad: AMediationAdBanner,
    private val banner: View,
    private val activity: Activity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A hidden banner that is shown again only becomes visible; otherwise it is attached to the activity.
            if (ad.currentState == AMediationAd.AdState.Displaying &&
                ad.previousState == AMediationAd.AdState.Hidden
            ) {
                MediationUtils.logFromMessages(
                    LogLevel.DEBUG,
                    LogMessages.ONADSHOWN,
                    ad.adFormat.name,
                    ad.getCompletePlacementForLog(ad.currentLoadedAdInfo),
                    ad.currentLoadedAdInfo.networkName,
                )

                ad.setBannerSizeAndPosition(banner)
                banner.visibility = View.VISIBLE
                ad.setAdCurrentState(AMediationAd.AdState.Displayed)
                ad.startAutoRefresh()
            } else {
                (banner.parent as? ViewGroup)?.let { parent -> parent.removeView(banner) }

                ad.setBannerSizeAndPosition(banner)
                // Size and position were set just before this, so the layout params passed here
                // are the updated ones.
                activity.addContentView(banner, banner.layoutParams)
                ad.onAdShown(ad.currentLoadedAdInfo)
            }
        } catch (exception: Exception) {
            ad.resetBannerView()
            ad.onAdShowFailed(
                ad.currentLoadedAdInfo,
                "Unable to show the banner - Error: ${exception.message}",
            )
        }
    }
}
