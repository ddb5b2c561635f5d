// Stand-in for the Moloco SDK (ad SDK, not served): the mediation that starts the SDK.
package com.moloco.sdk.publisher;

public class MediationInfo {
}
