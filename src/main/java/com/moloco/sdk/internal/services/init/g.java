/*
 * Declares one abstract method that takes a result object and a region, and a static helper b.a
 * that forwards to it after substituting a.a()'s region (US) when bit 1 of mask is set.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.Init;
import com.moloco.sdk.internal.w;

import kotlin.Unit;

public interface g {

  a a_4 = a.a;

  final class a {
    public static final a a = new a();

    public static final Init.SDKInitResponse.Region b = Init.SDKInitResponse.Region.US;

    public final Init.SDKInitResponse.Region a() {
      return b;
    }
  }

  final class b {
    public static void a(g instance, w result, Init.SDKInitResponse.Region region, int mask, Object handler) {
      // Any non-null handler makes the call throw before the region is resolved or anything is
      // delegated, so callers must pass null.
      if (handler != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
      }
      // Bit 1 of the mask means the region argument was omitted
      if ((mask & 2) != 0) {
        region = g.a_4.a();
      }
      instance.a(result, region);
    }
  }

  void a(w<Unit, Integer> result, Init.SDKInitResponse.Region region);
}
