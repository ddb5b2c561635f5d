/*
 * Stands in for the game on a Robolectric Android host and drives each plug-in once, in a fixed
 * order: ads, rate dialog, system queries, consent, purchases, local notifications, then HTTP. The
 * Activity is built first and registered with Velsavio before any plug-in runs. Plug-in answers
 * arrive through the listener objects each step creates, several of which count down
 * CountDownLatches. Many of those callbacks are delivered through the main looper, so the steps
 * alternate between idling that looper and waiting on a latch. Results are only printed: nothing
 * is asserted, and a missing answer just leaves a shorter printout.
 */
package com.velsavio.example

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Notification
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.moloco.sdk.acm.http.getSharedClient
import com.sun.net.httpserver.HttpServer
import com.velsavio.bacon.unity.BaconWrapper
import com.velsavio.bacon.unity.UnityConsentCallback
import com.velsavio.framework.Velsavio
import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.FailureReason
import com.velsavio.madsandroidsdk.base.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.IMediationAdLoadListener
import com.velsavio.madsandroidsdk.base.IMediationManagerListener
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.mediation.ImpressionData
import com.velsavio.madsandroidsdk.mediation.Mediations
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.inapppurchases.ProviderDelegate
import com.velsavio.inapppurchases.Transaction
import com.velsavio.inapppurchases.providers.GoogleProvider
import com.velsavio.mu_notifications.NotificationData
import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.mu_notifications.local_notifications.LocalNotifications
import com.velsavio.mu_notifications.local_notifications.SchedulingContext
import com.velsavio.ui.RateLauncher
import com.velsavio.ui.ShadowRateLauncher
import com.velsavio.utils.SystemUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import java.net.InetSocketAddress
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

/**
 * Plays the game's part (Unity/C++ is not rebuilt): creates the Activity, hands it to Velsavio,
 * implements the interfaces the game hands in, calls each plug-in once and prints what comes back.
 * Robolectric is the Android host; ShadowRateLauncher stands in for the game's C++ rate callbacks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.velsavio.ui"], shadows = [ShadowRateLauncher::class])
class GameHostExample {

    /**
     * Runs the tasks that are due on Robolectric's main looper. Callbacks a plug-in posts to the
     * main thread are delivered only here, so each step that expects such an answer must call this
     * or await().
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun runEveryPlugin() {
        // setup() drives the Activity through its create, start and resume calls, so plug-ins get
        // an Activity in its resumed state.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set before any plug-in runs, so plug-ins that read Velsavio.getActivity() find this
        // Activity rather than null.
        Velsavio.setActivity(activity)

        ads(activity)

        // The game's C++ creates RateLauncher through JNI, which ignores its package-private constructor
        val rateLauncher = RateLauncher::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // The dialog's callbacks go to ShadowRateLauncher, which records them in calls for the
        // print below.
        rateLauncher.openInAppRateDialog(activity.packageName)
        idle()
        // nextStartedActivity takes the next started Intent off Robolectric's queue. If nothing
        // was started, it prints "null".
        println("Rate: opened ${shadowOf(activity).nextStartedActivity?.dataString}, callbacks ${ShadowRateLauncher.calls}")

        println("System: architecture ${SystemUtils.deviceArchitecture()}, " +
            "isAppInstalled(${activity.packageName}) ${SystemUtils.isAppInstalled(activity.packageName)}")

        consent(activity)
        purchases(activity)
        notifications(activity)
        http()
    }

    // Lets the main thread run until the plug-in has answered
    private fun await(answered: CountDownLatch) {
        // Waits at most 500 rounds of 10 ms, about 5 seconds. It then returns silently, and the
        // caller goes on as if answered.
        repeat(500) {
            idle()
            // Idling first lets any queued callback run and count the latch down before the short
            // wait checks it.
            if (answered.await(10, TimeUnit.MILLISECONDS)) return
        }
    }

    private fun ads(activity: Activity) {
        // Each latch is counted down once, by the one callback whose answer the following await()
        // waits for.
        val initialized = CountDownLatch(1)
        val dismissed = CountDownLatch(1)
        val loaded = CountDownLatch(1)
        // A single object serves as the manager listener, the load listener and the event
        // listener, so every ads callback prints through it.
        val listener = object : IMediationManagerListener, IMediationAdLoadListener, IMediationAdEventListener {
            override fun onMediationInitialized() = println("Ads: mediation initialized").also { initialized.countDown() }
            // A failure does not count down initialized, so await(initialized) then runs its full
            // 5 seconds before the step continues.
            override fun onMediationFailedToInitialize(failureReason: FailureReason, error: String?) = println("Ads: mediation failed $failureReason $error")
            override fun onAdLoaded(adInfo: MediationAdInfo) = println("Ads: loaded from ${adInfo.networkName}").also { loaded.countDown() }
            override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String?) = println("Ads: load failed$error")
            override fun onAdShown(adInfo: MediationAdInfo) = println("Ads: shown")
            override fun onAdShowFailed(adInfo: MediationAdInfo, error: String?) = println("Ads: show failed$error")
            override fun onAdClicked(adInfo: MediationAdInfo) = println("Ads: clicked")
            override fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData) =
                println("Ads: impression ${impressionData.revenue} ${impressionData.currency}")
            override fun onAdDismissed(adInfo: MediationAdInfo) = println("Ads: dismissed").also { dismissed.countDown() }
        }
        MAdsSDK.startMediation(Mediations.AppLovin, MediationInitParameters.Builder().setContext(activity).setAppKey("game-app-key").build(), listener)
        await(initialized)
        println("Ads: ${MAdsSDK.getMediationName()} initialized ${MAdsSDK.isMAdsSDKInitialized()}")
        // A null interstitial ends the ads step early, without loading or showing anything.
        val interstitial = MAdsSDK.createInterstitialAd("level_end", listener) ?: return
        interstitial.loadAd(AdLoadParameters.Builder().setContext(activity).build(), listener)
        await(loaded)
        // The show result arrives only through the listener. Waiting for dismissed keeps the next
        // plug-in from starting while the ad is on screen.
        interstitial.showAd(AdShowParameters.Builder().setContext(activity).build())
        await(dismissed)
    }

    private fun consent(activity: Activity) {
        val callback = object : UnityConsentCallback {
            override fun onConsentDialogLoaded() = println("Consent: dialog loaded")
            override fun onConsentDialogFailed(errorCode: Int, message: String) = println("Consent: dialog failed $errorCode $message")
            override fun onRequestConsentFinished(consentGiven: Boolean) = println("Consent: request finished, consentGiven $consentGiven")
            override fun onRequestConsentFailed(errorCode: Int, message: String) = println("Consent: request failed $errorCode $message")
            override fun onManageConsentFinished(consentGiven: Boolean) = println("Consent: manage finished, consentGiven $consentGiven")
            override fun onManageConsentFailed(errorCode: Int, message: String) = println("Consent: manage failed $errorCode $message")
        }
        BaconWrapper.setTestDeviceGeography(activity, 1) // EEA
        BaconWrapper.loadConsent(activity, callback)
        // Idling between the two calls delivers the load callbacks before the consent request is
        // made.
        idle()
        BaconWrapper.requestConsentIfRequired(activity, callback)
        idle()
        println("Consent: status ${BaconWrapper.getConsentStatus(activity)}")
    }

    private fun purchases(activity: Activity) {
        val delegate = object : ProviderDelegate {
            override fun purchaseComplete(transaction: Transaction) = println("Purchases: complete ${transaction.productId()}")
            override fun purchaseFailed(productId: String, errorCode: Int, error: String) = println("Purchases: failed $productId $errorCode $error")
            override fun purchaseCancelled(productId: String) = println("Purchases: cancelled $productId")
            override fun finishPurchaseComplete(productId: String) = println("Purchases: finished $productId")
            override fun finishPurchaseFailed(productId: String, error: String) = println("Purchases: finish failed $productId $error")
            override fun restorePurchasesFailed(error: String) = println("Purchases: restore failed $error")
            override fun registerProductsComplete() = println("Purchases: products ready")
            override fun registerProductsFailed(error: String) = println("Purchases: products failed, $error")
        }
        val provider = GoogleProvider(activity, delegate)
        // The three arrays are the non-consumable, consumable and subscription ids, in the order
        // Provider.registerProducts declares. The boolean only tells whether the request was
        // accepted; the product details arrive later through registerProductsComplete or
        // registerProductsFailed.
        println("Purchases: registerProducts ${provider.registerProducts(arrayOf("no_ads"), arrayOf("coins"), arrayOf("vip"))}")
        // Lets the billing connection and product queries deliver their main-thread callbacks
        // before the purchase is attempted.
        idle()
        // Prints the immediate PurchaseRequestResult. The purchase outcome itself can only come
        // through the delegate.
        println("Purchases: performPurchase(coins) ${provider.performPurchase(activity, "coins", "player", true)}")
    }

    private fun notifications(activity: Activity) {
        // The game's Activity is the app's launch activity, which a notification opens
        shadowOf(activity.packageManager).addIntentFilterForActivity(activity.componentName,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // notificationId 7 is the id looked up again from NotificationManager once the alarm has
        // fired.
        val notification = NotificationData().apply {
            notificationId = 7; title = "Your energy is full"; text = "Come back and play"; payload = "energy"
            groupName = "general"; channelId = "game"; summaryText = ""
        }
        // Its result's timeInMillis is the alarm time that is saved with the notification on the
        // next line.
        val alarmTime = LocalNotifications.SetupAlarm(activity, notification, 3600)
        SchedulingContext(activity).apply { Add(notification, Date(alarmTime.timeInMillis)); Save() }
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        // Delivers the next scheduled alarm at once, without advancing the clock.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        idle()
        // A null result, meaning nothing was posted under id 7, prints as "null".
        val posted = shadowOf(activity.getSystemService(NotificationManager::class.java)).getNotification(7)
        println("Notifications: alarm fired, posted \"${posted?.extras?.getCharSequence(Notification.EXTRA_TITLE)}\"")
    }

    private fun http() {
        // A local server plays the game's backend
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = "hello from ${exchange.requestURI}".toByteArray()
            // The exact body length is sent, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // server.address.port gives the port the system actually chose.
        val url = "http://127.0.0.1:${server.address.port}/status"
        try {
            val answered = CountDownLatch(1)
            HttpHandler().makeRequest(HttpRequest.Builder().setUrl(url).build()) { response ->
                println("OneRing: GET ${response.responseCode} ${response.content}")
                answered.countDown()
            }
            // Waits up to 10 seconds. On a timeout it continues without a failure, so the print
            // may never appear.
            answered.await(10, TimeUnit.SECONDS)
            // runBlocking holds the test thread until the suspending Ktor get has finished and its
            // body has been read.
            println("Moloco: shared client GET " + runBlocking { getSharedClient().get(url).bodyAsText() })
        } finally {
            // Runs from finally, so the server stops even when a request throws, and stop(0) does
            // not wait for open exchanges.
            server.stop(0)
        }
    }
}
