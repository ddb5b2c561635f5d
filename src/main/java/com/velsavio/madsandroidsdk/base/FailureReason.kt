package com.velsavio.madsandroidsdk.base

/** Reasons for a mediation failing to initialize. */
enum class FailureReason {
    MediationNotAvailable,
    MediationAlreadyInitialized,
    MediationInvalidInitParameters,
    ContextNotAvailable
}
