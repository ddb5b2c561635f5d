package com.velsavio.madsandroidsdk.privacy

/** A data protection policy handed to the mediation networks. */
sealed class DataProtectionPolicy

/** CCPA: optOut is true when the user opts out of interest based ads (do not sell). */
class DataProtectionPolicyCCPA(val optOut: Boolean) : DataProtectionPolicy()

/** GDPR: optIn is true when the user consents to the use of personal information. */
class DataProtectionPolicyGDPR(val optIn: Boolean) : DataProtectionPolicy()
