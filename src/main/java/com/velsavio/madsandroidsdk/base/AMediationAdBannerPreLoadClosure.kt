/*
 * Prepares a banner before loading, as a suspend block run in a coroutine scope. It clears the
 * banner's parameters and view, resolves the tablet flag, picks the phone or tablet default size
 * from it, and logs that size. Any exception is logged as a warning and not rethrown.
 */
package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.R
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import kotlinx.coroutines.CoroutineScope

internal class AMediationAdBannerPreLoadClosure(
    private val banner: AMediationAdBanner,
    private val loadParameters: AdLoadParameters,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            banner.resetBannerParameters()
            banner.resetBannerView()

            // The tablet flag is resolved from resources only once.
            banner.isTablet = banner.isTablet ?: loadParameters.context?.resources?.getBoolean(R.bool.isTablet)
            // If no context is given and the flag was never set, it stays null and the default
            // size is left as the reset set it.
            banner.isTablet?.let {
                banner.setBannerDefaultSize(
                    if (it) AMediationAdBanner.BannerDefaults.TABLET else AMediationAdBanner.BannerDefaults.PHONE
                )
            }

            MediationUtils.log(
                LogLevel.DEBUG,
                "Banner - Default Size Pixels: ${banner.bannerDefaultSize.widthPixels} x ${banner.bannerDefaultSize.heightPixels} - (${banner.bannerDefaultSize.width} x ${banner.bannerDefaultSize.height})",
            )
        } catch (exception: Exception) {
            MediationUtils.log(
                LogLevel.WARN,
                "Banner - Loading - Error preparing the banner - Error: ${exception.message}",
            )
        }
    }
}
