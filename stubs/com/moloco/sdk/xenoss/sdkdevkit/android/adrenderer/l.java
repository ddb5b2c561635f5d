// Stand-in for the Moloco SDK (ad SDK, not served): an ad renderer's interface.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer;

public interface l {
}
