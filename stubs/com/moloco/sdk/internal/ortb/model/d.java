// Stand-in for the Moloco SDK (ad SDK, not served): a parsed OpenRTB bid response.
package com.moloco.sdk.internal.ortb.model;

public class d {
}
