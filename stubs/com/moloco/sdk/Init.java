// Stand-in for the Moloco SDK (ad SDK, not served): its init messages, with the SDK init response's regions.
package com.moloco.sdk;

public final class Init {

  public static final class SDKInitResponse {

    public enum Region {
      US
    }
  }
}
