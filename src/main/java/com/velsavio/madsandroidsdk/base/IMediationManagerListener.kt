/*
 * Reports whether mediation setup succeeded or failed, giving a FailureReason and an optional
 * message.
 */
package com.velsavio.madsandroidsdk.base

interface IMediationManagerListener {
    fun onMediationInitialized()
    fun onMediationFailedToInitialize(failureReason: FailureReason, error: String?)
}
