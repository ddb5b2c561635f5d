/*
 * Receives the results of loading a consent dialog, requesting consent and managing consent; each
 * reports either success or an error code with a message.
 */
package com.velsavio.bacon.unity

interface UnityConsentCallback {
    fun onConsentDialogLoaded()
    fun onConsentDialogFailed(errorCode: Int, message: String)
    fun onRequestConsentFinished(consentGiven: Boolean)
    fun onRequestConsentFailed(errorCode: Int, message: String)
    fun onManageConsentFinished(consentGiven: Boolean)
    fun onManageConsentFailed(errorCode: Int, message: String)
}
