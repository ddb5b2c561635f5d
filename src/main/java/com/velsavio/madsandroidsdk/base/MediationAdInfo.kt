/*
 * Holds the identifiers of one ad and normalizes its network name once, at construction.
 */
package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.mediation.network.NetworkNameResolver

class MediationAdInfo(networkName: String? = null, val networkPlacement: String? = null, val adUnitId: String? = null) {
    /**
     * Never null, unlike the constructor argument of the same name.
     */
    val networkName: String
    init {
        // Null or empty input keeps "unknown"; any other value goes through NetworkNameResolver.
        var resolvedName = "unknown"
        if (!networkName.isNullOrEmpty()) {
            resolvedName = NetworkNameResolver.resolveNetworkName(networkName)
        }
        this.networkName = resolvedName
    }

    companion object
}
