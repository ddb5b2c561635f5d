// Stand-in for the Moloco SDK (ad SDK, not served): a value emitted by a VAST renderer (dec.a).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

public class b {
}
