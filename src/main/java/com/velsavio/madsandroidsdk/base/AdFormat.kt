package com.velsavio.madsandroidsdk.base

/** Formats of the ads a mediation can create. */
enum class AdFormat {
    Banner,
    Interstitial,
    RewardedVideo
}
