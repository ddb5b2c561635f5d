package com.velsavio.baconandroidsdk

// Same order as UMP's ConsentStatus: the game reads the ordinal
enum class ConsentStatus { UNKNOWN, NOT_REQUIRED, REQUIRED, OBTAINED }

// Matched to UMP's PrivacyOptionsRequirementStatus by name: the game reads the ordinal
enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

/**
 * consentGiven is getConsentValue as read once the form has been dismissed.
 */
class ConsentResult(val consentGiven: Boolean)

/**
 * The code and message are taken unchanged from UMP's FormError.
 */
class ConsentError(val code: Int, val message: String)

class ConsentMode(
    val analyticsStorage: Boolean,
    val adStorage: Boolean,
    val adUserData: Boolean,
    val adPersonalization: Boolean
)
