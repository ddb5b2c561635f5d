// Stand-in for the Moloco SDK (ad SDK, not served): an interface of its VAST ad renderers.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

public interface e {
}
