package com.velsavio.madsandroidsdk.base

internal interface IMediationManagerListener {
    fun onMediationInitialized()
    fun onMediationFailedToInitialize(failureReason: FailureReason, error: String?)
}
