/*
 * Declares one Kotlin suspending call that takes a string and resumes with a w of d and String.
 */
package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.w;

import kotlin.coroutines.Continuation;

public interface a {

  Object a(String value, Continuation<? super w<com.moloco.sdk.internal.ortb.model.d, String>> continuation);
}
