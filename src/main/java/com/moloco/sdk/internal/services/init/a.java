/*
 * Declares one Kotlin suspending call that takes a string and MediationInfo and resumes with a w
 * of Init.SDKInitResponse and n.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.Init;
import com.moloco.sdk.internal.n;
import com.moloco.sdk.internal.w;
import com.moloco.sdk.publisher.MediationInfo;

import kotlin.coroutines.Continuation;

public interface a {

  /**
   * The Object return follows Kotlin's suspend convention, so the call may suspend or return its
   * result directly.
   */
  Object a(String value, MediationInfo mediationInfo, Continuation<? super w<Init.SDKInitResponse, n>> continuation);
}
