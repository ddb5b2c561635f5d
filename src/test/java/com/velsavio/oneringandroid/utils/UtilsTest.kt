/*
 * Runs single Utils calls under Robolectric against the test application and a built activity. It
 * checks the bundle id, a version name planted in the shadow package info, that a finished
 * activity stops counting as valid, one backoff value and the elapsed seconds since a past
 * timestamp.
 */
package com.velsavio.oneringandroid.utils

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    // The app's identity, activity checks and retry timing
    @Test
    fun utilsAnswerForTheRunningApp() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("com.velsavio.madsandroidsdk", Utils.getBundleId(context))
        // The version name is planted before getAppVersion runs, so the call must read the package
        // info live to return 1.2.3.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.2.3"
        assertEquals("1.2.3", Utils.getAppVersion(context))

        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(Utils.isActivityValidForUIOperations(controller.get()))
        controller.get().finish()
        assertFalse(Utils.isActivityValidForUIOperations(controller.get()))

        assertEquals(800L, Utils.calculateExponentialBackoffDelay(3))
        // The check uses at least rather than equality, since time passes between taking the
        // timestamp and the call.
        assertTrue(Utils.timeIntervalInSeconds(System.currentTimeMillis() - 2000) >= 2.0)
    }
}
