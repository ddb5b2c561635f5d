/*
 * Holds the log message templates. Each template's number of %s placeholders is the number of
 * arguments it expects. Passing fewer makes format throw MissingFormatArgumentException, extra
 * arguments are ignored, and a null argument prints as "null".
 */
package com.velsavio.madsandroidsdk.utils

/** Message templates for MediationUtils.logFromMessages; each %s takes one argument in order. */
enum class LogMessages(val template: String) {
    CREATEAD("Create %s Ad - Placement: %s"),
    CREATEADFAILED("Create %s Ad - Failed: %s"),
    GETMEDIATIONNAME("Get Mediation Name: %s"),
    /**
     * Takes three arguments: the mediation, the adapter version and the app key.
     */
    INITIALIZE("Initialize Mediation: %s - Adapter Version: %s - App Key: %s"),
    INVALIDREFRESHTIME("Banner - Invalid refresh time (10 to 120 seconds) - Placement: %s"),
    ISINITIALIZED("Is MAds SDK Initialized: %s"),
    /**
     * Takes five arguments, in order: format, placement, network, product and amount.
     */
    ONADREWARDED("%s - Ad Rewarded - Placement: %s - Network: %s - Product: %s - Amount: %s"),
    ONADSHOWN("%s - Ad Shown - Placement: %s - Network: %s"),
    ONMEDIATIONFAILEDTOINITIALIZE("Mediation %s failed to initialize - Error: %s"),
    ONMEDIATIONINITIALIZED("Mediation %s initialized"),
    SETDATAPROTECTIONPOLICY("Set Data Protection Policy: %s"),
    SETLOGGINGDEBUG("Set Logging Debug enabled"),
    SETSEGMENT("Set Segment: %s"),
    SETTESTDEVICEID("Set Test Device Ids: %s"),
    SETTESTNETWORK("Set Test Network: %s"),
    SETUSERID("Set User Id: %s"),
    SHOWDEBUGGER("Show Debugger: %s"),
    STARTMEDIATION("Start Mediation: %s - Build: %s - Version: %s")
}
