/*
 * Wraps one Google Play BillingClient and keeps the product details that ProductListener stores
 * into it. Requests go through executeServiceRequest, which connects on demand and moves work off
 * the main thread. The other public methods pass straight through to the client, so they assume
 * that a request wrapper has already connected it. The client is built with the purchases listener
 * passed in, and pending purchases are enabled. queryProductDetailsAsync answers an empty id list
 * itself, so the caller's chain of listener steps still moves on.
 */
package com.velsavio.inapppurchases.providers.google;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Owns the Google Play billing client and the product details retrieved with it
public class BillingService {
    private static final String LOG_DOMAIN = "BillingService";

    /**
     * Built once in the constructor and used for every call, so all connections and requests share
     * this client.
     */
    private BillingClient _billingClient;

    // Product details by product id
    private HashMap<String, ProductDetails> _products = new HashMap<>();

    // While connected the client answers on the main thread, so a request that waits for an answer
    // (GoogleProvider waits for the purchases lists) must not run there: it runs on this thread instead
    private ExecutorService _requestExecutor = Executors.newSingleThreadExecutor();

    /**
     * The listener hears the purchase updates from every billing flow launched through this
     * client.
     */
    public BillingService(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        _billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Returns the live map, not a copy. ProductListener writes into it, so readers see each
     * product as soon as its details are stored.
     */
    public HashMap<String, ProductDetails> GetProducts() {
        return _products;
    }

    // Runs the request once the client is connected, connecting it first when needed.
    // If the connection fails, the failure step runs instead, when given
    public void executeServiceRequest(final Runnable request, @Nullable final Runnable onConnectionFailed) {
        // A client that is already connected skips the connection and runs the request directly.
        if (_billingClient.isReady()) {
            runConnectedRequest(request);
            return;
        }

        // While the client is not ready, each call starts its own connection attempt, with a
        // listener that holds this call's request.
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only an OK setup runs the request. Any other response code logs the error and
                // runs the failure step instead.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    runConnectedRequest(request);
                } else {
                    Log.e(LOG_DOMAIN, "Billing setup failed, response code:" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    // Without a failure step, a failed connection leaves the request unrun, and
                    // the caller never hears about it.
                    if (onConnectionFailed != null) {
                        onConnectionFailed.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(LOG_DOMAIN, "Billing service disconnected");
            }
        });
    }

    private void runConnectedRequest(Runnable request) {
        // The connection callback comes on the main thread, so a request started from there moves
        // to the executor. A request made on any other thread, including the executor's own, runs
        // at once on that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The single thread runs the queued requests one at a time, in the order they were
            // submitted.
            _requestExecutor.execute(request);
        } else {
            request.run();
        }
    }

    /**
     * Returns only the result of launching the flow. The purchase itself is reported to the
     * PurchasesUpdatedListener given to the constructor.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        return _billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        _billingClient.queryPurchasesAsync(params, listener);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        _billingClient.consumeAsync(params, listener);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        _billingClient.acknowledgePurchase(params, listener);
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        _billingClient.queryPurchaseHistoryAsync(params, listener);
    }

    // Queries the details of the given products of one type (BillingClient.ProductType)
    public void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsResponseListener listener) {
        // The query refuses an empty product list: there is nothing to retrieve
        if (productIds.isEmpty()) {
            // Answers synchronously on the caller's thread with OK and an empty list. The listener
            // then takes its next step just as if the query had come back empty.
            listener.onProductDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                                              new LinkedList<ProductDetails>());
            return;
        }

        // Every product of this query gets the one type passed in, so in-app products and
        // subscriptions need separate queries.
        List<QueryProductDetailsParams.Product> products = new LinkedList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                                 .setProductId(productId)
                                 .setProductType(productType)
                                 .build());
        }

        // The listener is answered later, by the billing client.
        _billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }
}
