/*
 * Drives GoogleProvider through the billing library's own callback entry points under Robolectric,
 * with a client that never connects, and checks how the library's error codes and the injected
 * results reach the ProviderDelegate. The delegate turns each callback into a string in calls, or
 * a Transaction in done, and assertions compare those lists in order. register() loads product
 * details by feeding ProductListener hand-built ProductDetails, and purchase() feeds
 * onPurchasesUpdated a hand-built Purchase; price, purchase and finish checks need register()
 * first. Private members, the billing service field and the proration lookup, are reached by
 * reflection.
 */
package com.velsavio.inapppurchases

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProrationMode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.velsavio.inapppurchases.Provider.PurchaseRequestResult
import com.velsavio.inapppurchases.Provider.SubscriptionProrationMode
import com.velsavio.inapppurchases.providers.GoogleProvider
import com.velsavio.inapppurchases.providers.google.BillingService
import com.velsavio.inapppurchases.providers.google.ProductListener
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
class GoogleProviderTest {
    /**
     * Failure, cancel, finish, restore and registration callbacks, one string each in arrival
     * order; tests compare the whole list, so an extra callback anywhere breaks the assertion.
     */
    private val calls = mutableListOf<String>()
    /**
     * Completed purchases, kept as Transaction objects rather than strings so their fields can be
     * checked one by one.
     */
    private val done = mutableListOf<Transaction>()
    private val delegate = object : ProviderDelegate {
        override fun purchaseComplete(transaction: Transaction) { done += transaction }
        override fun purchaseFailed(productId: String, errorCode: Int, error: String) { calls += "failed $productId $errorCode $error" }
        override fun purchaseCancelled(productId: String) { calls += "cancelled $productId" }
        override fun finishPurchaseComplete(productId: String) { calls += "finished $productId" }
        override fun finishPurchaseFailed(productId: String, error: String) { calls += "finishFailed $productId $error" }
        override fun restorePurchasesFailed(error: String) { calls += "restoreFailed $error" }
        override fun registerProductsComplete() { calls += "products" }
        override fun registerProductsFailed(error: String) { calls += "productsFailed $error" }
    }
    private val provider = GoogleProvider(RuntimeEnvironment.getApplication(), delegate)
    /**
     * Reflective handle on the provider's private billing service; register() reads it to build
     * listeners, and purchaseResults() both reads it and writes a substitute into it.
     */
    private val billingService = GoogleProvider::class.java.getDeclaredField("_billingService").apply { isAccessible = true }

    /**
     * A BillingResult carrying only a response code, as the listener callbacks receive it.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    /**
     * The JSON-taking constructor is called through reflection with accessibility forced on; the
     * JSON must carry the fields the provider reads, as the prices test shows.
     */
    private fun details(json: String) = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
        .apply { isAccessible = true }.newInstance(json)

    /**
     * One subscription pricing phase in USD with a one-month period; micros are millionths, so
     * 4990000 is the 4.99 that getPrice later returns, and 0 makes a free phase.
     */
    private fun phase(micros: Int, price: String) =
        """{"priceAmountMicros":$micros,"priceCurrencyCode":"USD","formattedPrice":"$price","billingPeriod":"P1M","recurrenceMode":1}"""

    // Registers the products and hands their details to ProductListener as the library would
    private fun register() {
        // This adds two productsFailed lines, where the first test, with a null third array, gets
        // only one.
        provider.registerProducts(arrayOf("nc"), arrayOf("c"), arrayOf("s"))
        val service = billingService.get(provider) as BillingService
        // A listener still waiting on "s" receives only the details of "c": it keeps them, since
        // "c" later has a price, but reports nothing, so calls still holds just the two failures.
        ProductListener(listOf("s"), service, delegate).onProductDetailsResponse(result(BillingResponseCode.OK), listOf(details(
            """{"productId":"c","type":"inapp","oneTimePurchaseOfferDetails":{"priceAmountMicros":990000,"priceCurrencyCode":"EUR","formattedPrice":"€0.99"}}""")))
        assertEquals(listOf("productsFailed response code:-1", "productsFailed response code:-1"), calls)
        // The listener with nothing left to wait for receives "s" and reports
        // registerProductsComplete, which lands third in calls.
        ProductListener(listOf(), service, delegate).onProductDetailsResponse(result(BillingResponseCode.OK), listOf(details(
            """{"productId":"s","type":"subs","subscriptionOfferDetails":[{"offerIdToken":"o","basePlanId":"b","offerTags":[],"pricingPhases":[${phase(0, "Free")},${phase(4990000, "$4.99")}]}]}""")))
        // Removing it checks that it was the third entry; the list is then emptied so each test
        // sees only its own callbacks.
        assertEquals("products", calls.removeAt(2))
        calls.clear()
    }

    // As the library hands in a purchase update
    private fun purchase(productId: String, token: String, state: Int = 0) = provider.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(Purchase(
        """{"orderId":"GPA.$token","productIds":["$productId"],"purchaseTime":1700000000123,"purchaseState":$state,"purchaseToken":"$token"}""", "sig")))

    // Registering refreshes the history, then queries the details; here billing is unavailable
    @Test
    fun registerProductsReportsUnavailableBilling() {
        // registerProducts returns true although the details query then fails right away.
        assertTrue(provider.registerProducts(arrayOf("nc"), arrayOf("c"), null))
        assertEquals(listOf("productsFailed response code:-1"), calls)
        // No details for "c" were loaded and the request comes back Invalid, so a bare Activity()
        // is enough here.
        assertEquals(PurchaseRequestResult.Invalid, provider.performPurchase(Activity(), "c", "", false))
    }

    // Purchase requests and the updates that answer them
    @Test
    fun purchaseResults() {
        // A real set-up activity, since a request below returns OK and goes on to a billing flow.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        register()
        // An empty product id is Invalid, an id never registered is Unknown, and the registered
        // "c" returns OK although the client is not connected; the refusal only arrives later as a
        // callback.
        assertEquals(PurchaseRequestResult.Invalid, provider.performPurchase(activity, "", "user", false))
        assertEquals(PurchaseRequestResult.Unknown, provider.performPurchase(activity, "x", "user", false))
        assertEquals(PurchaseRequestResult.OK, provider.performPurchase(activity, "c", "user", true))
        shadowOf(Looper.getMainLooper()).idle() // the library hands the refused flow to onPurchasesUpdated too
        purchase("c", "t1")
        // purchaseTime 1700000000123 ms in the JSON comes back as 1700000000, so the provider
        // keeps whole seconds; orderId and token are passed on as given.
        with(done.single()) { assertEquals(listOf("t1", "c", "GPA.t1", 1700000000L), listOf(token(), productId(), orderId(), purchaseTime())) }
        // A cancel with a null purchase list is still reported, with an empty product id, which
        // gives the "cancelled " entry.
        provider.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        // a store opens the purchase flow of "c", then answers that "c" is owned: recovery looks for it, then reports
        val store = object : BillingService(activity, provider) {
            override fun launchBillingFlow(activity: Activity, billingFlowParams: BillingFlowParams) = result(BillingResponseCode.OK)
        }
        // The new service has its own product map; copying the provider's details into it keeps
        // "c" known, so performPurchase returns OK rather than Unknown.
        store.GetProducts().putAll((billingService.get(provider) as BillingService).GetProducts())
        billingService.set(provider, store)
        assertEquals(PurchaseRequestResult.OK, provider.performPurchase(activity, "c", "user", false))
        // ITEM_ALREADY_OWNED with no purchases ends as a failure carrying that response code and a
        // pending-purchase message.
        provider.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null)
        // The first line is the refused flow of the first OK request, the second the cancel; the
        // successful purchase went to done, not here.
        assertEquals(listOf("failed c -1 Service is currently unavailable", "cancelled ", "failed c 7 A purchase is already pending for this product"), calls)
    }

    // Consume, acknowledge (the disconnected client refuses it) and the refused transactions
    @Test
    fun finishTransactions() {
        register()
        purchase("c", "t1")
        purchase("nc", "t2")
        // Finishing the completed Transaction of "c" adds no line to calls, while each later call
        // in this test adds one.
        provider.finishTransaction(done[0])
        provider.finishTransaction("t1") // consumed: no longer pending, nor in the (empty) purchases list
        provider.finishTransaction("t2")
        // A Transaction for an unregistered product fails on its product type.
        provider.finishTransaction(Transaction("t3", "x", "", "", "", 0, -1.0, false, false, false))
        // An empty token is refused by its own check, again with an empty product id in the
        // message.
        provider.finishTransaction("")
        // Four lines for five calls, in call order; the acknowledgement of "nc" carries the
        // library's response code.
        assertEquals(listOf("finishFailed  transaction not found", "finishFailed nc response code:-1",
            "finishFailed x product type not found", "finishFailed  token must not be null or empty"), calls)
    }

    // Prices of a one-time product and of a subscription with a free trial
    @Test
    fun prices() {
        register()
        // 990000 micros give 0.99 and the subscription takes its paid 4.99 phase, not the free
        // one; "nc" was registered but never got details, so it prices like the unknown "x" at
        // -1.0.
        assertEquals(listOf(0.99, 4.99, -1.0, -1.0), listOf("c", "s", "nc", "x").map(provider::getPrice))
        // Unknown products give empty strings for currency and formatted price.
        assertEquals(listOf("EUR", "USD", ""), listOf("c", "s", "x").map(provider::getCurrencyCode))
        assertEquals(listOf("€0.99", "$4.99", ""), listOf("c", "s", "x").map(provider::getPriceString))
        // The zero-price first phase of "s" counts as a free trial; "c" has only a one-time offer.
        assertEquals(listOf(true, false), listOf("s", "c").map(provider::hasSubscriptionFreeTrialPeriod))
    }

    // Completed purchases stay in history for later sessions; restoring is not supported
    @Test
    fun historyIsKept() {
        // Before anything is registered or bought the receipt data is empty.
        assertTrue(provider.isAppReceiptDataEmpty())
        register()
        purchase("c", "t1", 4) // pending payment
        // A purchase in the pending state (4) is not recorded: the receipt data stays empty and
        // "c" is missing from history below.
        assertTrue(provider.isAppReceiptDataEmpty())
        purchase("nc", "t2")
        provider.forceUpdate()
        provider.restorePurchases()
        // A second provider on the same application sees "nc" in its history, so completed
        // purchases are stored outside the provider instance.
        val next = GoogleProvider(RuntimeEnvironment.getApplication(), delegate)
        assertEquals(listOf(true, false, false), listOf(next.isProductInHistory("nc"), next.isProductInHistory("c"), next.isAppReceiptDataEmpty()))
        // The restore attempt is the only delegate string after register(); the purchases went to
        // done and forceUpdate adds nothing.
        assertEquals(listOf("restoreFailed Not supported operation"), calls)
    }

    // The subscription groups decide upgrade or downgrade, each with its proration mode
    @Test
    fun upgradeAndDowngradeProrationModes() {
        // Group 0 holds gold then silver, group 1 holds solo.
        val groups = SubscriptionGrouping(arrayOf("gold", "silver"), arrayOf("solo"))
        provider.registerSubscriptionGroups(groups)
        provider.setSubscriptionProrationModes(SubscriptionProrationMode.Deferred, SubscriptionProrationMode.ImmediateWithoutProration)
        // The private lookup takes the old and new product ids and an Int that both calls below
        // pass as 0.
        val mode = GoogleProvider::class.java.getDeclaredMethod("getSubscriptionProrationMode", String::class.java, String::class.java, Int::class.java)
            .apply { isAccessible = true }
        // Moving from gold to silver, later in its group, gets the first mode set above; silver to
        // gold gets the second.
        assertEquals(listOf(ProrationMode.DEFERRED, ProrationMode.IMMEDIATE_WITHOUT_PRORATION), listOf(mode.invoke(provider, "gold", "silver", 0), mode.invoke(provider, "silver", "gold", 0)))
        // An id in no group gives -1.
        assertEquals(listOf(0, 1, -1), listOf("silver", "solo", "x").map(groups::getSubscriptionGroupIndexForProductId))
    }
}
