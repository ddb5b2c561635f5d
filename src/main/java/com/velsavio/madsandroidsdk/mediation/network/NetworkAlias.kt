package com.velsavio.madsandroidsdk.mediation.network

/** Known ad networks, each with the pattern that matches its lowercased reported names. */
enum class NetworkAlias(val pattern: String) {
    AdManager("google ad manager"),
    AdMob("admob|google"),
    AppLovin("applovin"),
    Meta("facebook|meta"),
    UnityAds("unity"),
    IronSource("ironsource"),
    Liftoff("liftoff|vungle"),
    Mintegral("mintegral"),
    Pangle("pangle|bytedance"),
    InMobi("inmobi"),
    Chartboost("chartboost"),
    DigitalTurbine("fyber|digital turbine"),
    Moloco("moloco")
}
