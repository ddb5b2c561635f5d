/*
 * Runs MAdsSDK with the AppLovin mediation under Robolectric and checks what the game would
 * receive. Rec records each listener callback as one string, and await() idles the main looper and
 * polls those strings, since results arrive asynchronously. The SDK keeps its started state in
 * static fields, so reset() clears them by reflection and started() starts the SDK only when
 * needed, clearing events so each test sees only its own callbacks. Calls that should reach
 * AppLovin are checked through the messages logged under the AppLovinSdk tag.
 */
package com.velsavio.madsandroidsdk

import android.app.Activity
import android.os.Looper
import android.view.View
import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.FailureReason
import com.velsavio.madsandroidsdk.base.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.IMediationAdLoadListener
import com.velsavio.madsandroidsdk.base.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.IMediationManagerListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.mediation.ImpressionData
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.mediations.applovin.AppLovinMediationManager
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Records every callback the game would get, as one line each. */
class Rec : IMediationManagerListener, IMediationAdLoadListener, IMediationAdRewardedVideoEventListener,
    IMediationAdBannerEventListener {
    /**
     * A copy-on-write list, so await() can read it while callbacks add to it.
     */
    val events = CopyOnWriteArrayList<String>()
    override fun onMediationInitialized() { events += "initialized" }
    override fun onMediationFailedToInitialize(failureReason: FailureReason, error: String?) { events += "failed $failureReason" }
    override fun onAdLoaded(adInfo: MediationAdInfo) { events += "loaded ${adInfo.networkName} ${adInfo.adUnitId}" }
    /**
     * The error is appended with no space, so awaited strings such as "loadFailed Invalid
     * placement" rely on the space at the start of the error text.
     */
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String?) { events += "loadFailed$error" }
    override fun onAdDismissed(adInfo: MediationAdInfo) { events += "dismissed" }
    override fun onAdShown(adInfo: MediationAdInfo) { events += "shown" }
    override fun onAdClicked(adInfo: MediationAdInfo) { events += "clicked" }
    /**
     * Impression lines keep currency and revenue, as in "impression USD 0.001" in the show tests.
     */
    override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData) {
        events += "impression ${impressionData.currency} ${impressionData.revenue}"
    }
    override fun onAdShowFailed(adInfo: MediationAdInfo, error: String?) { events += "showFailed$error" }
    override fun onAdRewarded(adInfo: MediationAdInfo, product: String, amount: Double) { events += "rewarded $product $amount" }
    /**
     * Collapse and expand record nothing, so they never appear in events.
     */
    override fun onAdCollapsed(adInfo: MediationAdInfo) {}
    override fun onAdExpanded(adInfo: MediationAdInfo) {}
}

@RunWith(RobolectricTestRunner::class)
class MAdsSDKTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val rec = Rec()
    /**
     * Load and show parameters both carry the same set-up activity as context.
     */
    private val load = AdLoadParameters.Builder().setContext(activity).build()
    private val show = AdShowParameters.Builder().setContext(activity).build()

    /**
     * Polls up to 300 times, idling the main looper each round and sleeping 10 ms between, so an
     * event has about 3 seconds before the AssertionError lists what did arrive.
     */
    private fun await(event: String) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            // A membership check, so the event may sit anywhere among those recorded, not only
            // last.
            if (event in rec.events) return
            Thread.sleep(10)
        }
        throw AssertionError("no '$event' in ${rec.events}")
    }

    private fun start(appKey: String?) =
        MAdsSDK.startMediation(Mediations.AppLovin, MediationInitParameters.Builder().setContext(activity).setAppKey(appKey).build(), rec)

    /** Forgets any start made by an earlier test. */
    private fun reset() {
        // mediationManager is static, so null is the target object; with it cleared and the
        // AppLovin flag reset, startMediation can run again.
        MAdsSDK::class.java.getDeclaredField("mediationManager").apply { isAccessible = true }.set(null, null)
        AppLovinMediationManager.isMediationSdkInitialized = false
    }

    private fun started() {
        // Starts only when needed; events are then cleared so the initialized line does not shift
        // the drop() offsets used in later tests.
        if (!MAdsSDK.isMAdsSDKInitialized()) {
            start("key")
            await("initialized")
            rec.events.clear()
        }
    }

    /**
     * Messages logged under the AppLovinSdk tag; tests mostly check the last one to see which call
     * went through.
     */
    private fun appLovinLog() = ShadowLog.getLogsForTag("AppLovinSdk").map { it.msg }

    @Test
    fun startMediation() {
        reset()
        // Before any start no ad can be created, so null comes back.
        assertNull(MAdsSDK.createInterstitialAd("inter", rec))
        // A null app key fails with MediationInvalidInitParameters and leaves the SDK unstarted,
        // so the next start with a key succeeds.
        start(null)
        await("failed MediationInvalidInitParameters")
        start("key")
        await("initialized")
        assertTrue(MAdsSDK.isMAdsSDKInitialized())
        assertEquals("AppLovin MAX", MAdsSDK.getMediationName())
        // A second start reports MediationAlreadyInitialized but leaves the SDK running.
        start("key")
        await("failed MediationAlreadyInitialized")
        assertTrue(MAdsSDK.isMAdsSDKInitialized())
    }

    @Test
    fun interstitial() {
        started()
        val ad = MAdsSDK.createInterstitialAd("inter", rec)!!
        ad.loadAd(load, rec)
        await("loaded AppLovin inter")
        // Showing without parameters fails for lack of a context and leaves the loaded ad
        // showable.
        ad.showAd(null)
        await("showFailed Context not available")
        ad.showAd(show)
        await("dismissed")
        // drop(2) skips the loaded and showFailed lines; the show then gives shown, one impression
        // of 0.001 USD and dismissed, in that order.
        assertEquals(listOf("shown", "impression USD 0.001", "dismissed"), rec.events.drop(2))

        // An empty placement still creates an ad, but loading it fails.
        MAdsSDK.createInterstitialAd("", rec)!!.loadAd(load, rec)
        await("loadFailed Invalid placement")
    }

    @Test
    fun rewardedVideo() {
        started()
        val ad = MAdsSDK.createRewardedVideoAd("rewarded", rec)!!
        ad.loadAd(load, rec)
        await("loaded AppLovin rewarded")
        ad.showAd(show)
        await("dismissed")
        // Only the loaded line is dropped; the reward arrives after the impression and before
        // dismissal.
        assertEquals(listOf("shown", "impression USD 0.001", "rewarded coins 1.0", "dismissed"), rec.events.drop(1))
    }

    @Test
    fun banner() {
        started()
        MAdsSDK.setLoggingDebug(true)
        val ad = MAdsSDK.createBannerAd("banner", rec)!!
        ad.loadAd(load, rec)
        await("loaded AppLovin banner")
        // The default test configuration gives the phone size; bannerOnTablet checks the tablet
        // one.
        assertEquals(AMediationAdBanner.BannerDefaults.PHONE, ad.bannerDefaultSize)
        val view = ad.getBannerView()!!
        // A failed show leaves the banner view detached.
        ad.showAd(null)
        await("showFailed Context not available")
        assertNull(view.parent)
        ad.hideAd() // before the first show: nothing to hide
        // Idling lets any main-thread work posted by hideAd run before the real show.
        shadowOf(Looper.getMainLooper()).idle()

        // The first real show attaches the view to the activity's content frame, with the default
        // banner width.
        ad.showAd(show)
        await("shown")
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        assertEquals(content, view.parent)
        assertEquals(ad.bannerDefaultSize.widthPixels, view.layoutParams.width)
        // Hiding keeps the view attached but GONE and stops AppLovin's auto-refresh.
        ad.hideAd()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, view.visibility)
        assertTrue(appLovinLog().last().endsWith("stopAutoRefresh"))
        // Showing again only makes the view visible and restarts auto-refresh; the count below
        // shows there is no second shown callback.
        ad.showAd(show)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.visibility)
        assertTrue(appLovinLog().last().endsWith("startAutoRefresh"))
        assertEquals(1, rec.events.count { it == "shown" })

        // 30 seconds is accepted and passed on as ad_refresh_seconds; 5 is refused and only logged
        // under the MAdsSDK tag.
        ad.setRefreshTime(30f)
        assertTrue(appLovinLog().last().endsWith("ad_refresh_seconds=30"))
        ad.setRefreshTime(5f)
        assertTrue(ShadowLog.getLogsForTag("MAdsSDK").last().msg.startsWith("Banner - Invalid refresh time"))
        // Destroying the ad detaches its view once the main looper runs.
        ad.destroyAd()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(view.parent)
    }

    // A tablet gets the tablet banner size
    @Test
    @Config(qualifiers = "sw600dp")
    fun bannerOnTablet() {
        started()
        val ad = MAdsSDK.createBannerAd("banner", rec)!!
        ad.loadAd(load, rec)
        await("loaded AppLovin banner")
        // The sw600dp qualifier makes the configuration a tablet, so the loaded banner takes the
        // TABLET defaults.
        assertEquals(AMediationAdBanner.BannerDefaults.TABLET, ad.bannerDefaultSize)
    }

    @Test
    fun settingsReachAppLovin() {
        reset()
        // These settings are made before start, yet their lines below show they still reach
        // AppLovin, with the test device ids inside the initialize call itself.
        MAdsSDK.setGDPRDataProtectionPolicy(true)
        MAdsSDK.setUserId("before")
        MAdsSDK.setLoggingDebug(true)
        MAdsSDK.setTestMode(listOf("device-1"))
        start("key")
        await("initialized")
        // After start the settings go straight through; the CCPA flag shows up as setDoNotSell.
        MAdsSDK.setCCPADataProtectionPolicy(true)
        MAdsSDK.setUserId("after")
        MAdsSDK.setLoggingDebug(false)
        MAdsSDK.setTestNetwork("Google")
        MAdsSDK.showDebugger()
        val log = appLovinLog()
        // Each line must equal a whole logged message, and the line itself serves as the failure
        // message.
        for (line in listOf(
            "setHasUserConsent: true", "setUserIdentifier: before", "setVerboseLogging: true",
            "initialize: sdkKey=key, mediationProvider=max, testDeviceAdvertisingIds=[device-1]",
            "setDoNotSell: true", "setUserIdentifier: after", "setVerboseLogging: false",
            "setExtraParameter: test_mode_network=Google", "showMediationDebugger",
        )) assertTrue(line, line in log)
    }

    @Test
    fun networkNames() {
        // Known network names map to short forms, an empty name becomes unknown, and other names
        // get underscores in place of spaces.
        assertEquals("AdMob", MediationAdInfo("Google AdMob").networkName)
        assertEquals("AdManager", MediationAdInfo("Google Ad Manager").networkName)
        assertEquals("Liftoff", MediationAdInfo("Vungle").networkName)
        assertEquals("unknown", MediationAdInfo("").networkName)
        assertEquals("My_Net", MediationAdInfo("My Net").networkName)
    }
}
