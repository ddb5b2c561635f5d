/*
 * Calls RateLauncher.openInAppRateDialog with Robolectric's package manager and reads back the
 * intent of the activity it starts. The tests cover a device with no store, one where the Play
 * Store resolves, and an Amazon device. ShadowRateLauncher takes the popup callbacks, so its
 * shared list shows the order they fired in. Every check goes through rate(), which drains the
 * main looper before it reads the intent.
 */
package com.velsavio.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import com.velsavio.framework.Velsavio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowRateLauncher::class])
class RateLauncherTest {

    private val appId = "com.velsavio.game"
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Velsavio.setActivity(activity)
        // The list is static and outlives each test, so it is emptied here before every test.
        ShadowRateLauncher.calls.clear()
    }

    /**
     * Registers a resolve entry so that an ACTION_VIEW intent for exactly this URI resolves to an
     * activity of the given store package.
     */
    private fun storeResolves(uri: String, packageName: String) {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                name = "$packageName.StoreActivity"
                this.packageName = packageName
                applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
            }
        }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info)
    }

    private fun rate(): Intent {
        RateLauncher().openInAppRateDialog(appId)
        // Runs whatever was posted to the main looper, so the started activity and the callbacks
        // are recorded before the intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    // No store app, so the store page opens in the browser
    @Test
    fun withoutStoreOpensBrowserPage() {
        assertEquals("https://play.google.com/store/apps/details?id=$appId", rate().dataString)
        assertEquals(listOf("willAppear", "didAppear", "willDisappear", "didDisappear"), ShadowRateLauncher.calls)
    }

    // With the Play Store the in-app review is tried; it fails here, so the Play Store page opens
    @Test
    fun withPlayStoreFallsBackToMarketPage() {
        storeResolves("market://details?id=$appId&hl=en", "com.android.vending")
        assertTrue(RateLauncher.canOpenInAppReviewDialog(appId))
        val intent = rate()
        assertEquals("market://details?id=$appId&hl=en", intent.dataString)
        assertEquals("com.android.vending", intent.component!!.packageName)
        // All four popup callbacks still fire when the review fails and the store page opens
        // instead.
        assertEquals(4, ShadowRateLauncher.calls.size)
    }

    @Test
    fun onAmazonOpensAmazonStore() {
        ShadowBuild.setManufacturer("Amazon")
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=$appId", rate().dataString)
        storeResolves("amzn://apps/android?p=$appId", "com.amazon.venezia")
        assertEquals("amzn://apps/android?p=$appId", rate().dataString)
    }
}
