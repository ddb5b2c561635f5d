/*
 * Copies a MaxAd's network name, network placement and ad unit id, in that positional order, into
 * the SDK's MediationAdInfo.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAd
import com.velsavio.madsandroidsdk.base.MediationAdInfo

class AppLovinUtils {
    companion object {
        fun getAdInfoFromMaxAd(maxAd: MaxAd): MediationAdInfo {
            return MediationAdInfo(
                maxAd.networkName,
                maxAd.networkPlacement,
                maxAd.adUnitId
            )
        }
    }
}
