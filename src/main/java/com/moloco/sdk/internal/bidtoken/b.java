/*
 * Declares one Kotlin suspending call that takes a mediation string and resumes with a w of a and
 * n.
 */
package com.moloco.sdk.internal.bidtoken;

import com.moloco.sdk.internal.n;
import com.moloco.sdk.internal.w;

import kotlin.coroutines.Continuation;

public interface b {

  Object a(String mediation, Continuation<? super w<a, n>> continuation);
}
