// Stand-in for the Moloco SDK (ad SDK, not served): the failure of an SDK service call.
package com.moloco.sdk.internal;

public class n {
}
