/*
 * Extends e and l with a no-argument t() and an a() that exposes b values as a Kotlin Flow, so
 * callers must collect it from a coroutine.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.l;

import kotlinx.coroutines.flow.Flow;

public interface a extends e, l {

  void t();

  Flow<com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec.b> a();
}
