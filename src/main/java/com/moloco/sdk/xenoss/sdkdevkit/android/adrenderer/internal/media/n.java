/*
 * Declares one Kotlin suspending call that takes a source string and a File and resumes with an
 * i.a.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media;

import java.io.File;

import kotlin.coroutines.Continuation;

public interface n {

  Object a(String source, File file, Continuation<? super i.a> continuation);
}
