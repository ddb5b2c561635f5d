package com.velsavio.madsandroidsdk.mediation

/** The available mediations; the constant's name also names its adapter package and class. */
enum class Mediations(val mediationName: String) {
    AppLovin("AppLovin MAX")
}
