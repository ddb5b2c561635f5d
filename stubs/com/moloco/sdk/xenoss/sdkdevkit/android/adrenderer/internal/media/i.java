// Stand-in for the Moloco SDK (ad SDK, not served): media download results, a being the result of one download.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

public final class i {

  public static class a {
  }
}
