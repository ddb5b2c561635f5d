/*
 * Runs product registration as two chained queries. The first response stores the in-app product
 * details into BillingService's shared map. The listener then queries the subscriptions through
 * the same BillingService and passes itself as the listener. The second response stores the
 * subscription details and tells the delegate registration is complete. A failed response at
 * either stage reports registerProductsFailed and stops the chain.
 */
package com.velsavio.inapppurchases.providers.google;

import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.velsavio.inapppurchases.ProviderDelegate;

import java.util.List;

// Stores the details of the in-app products, then queries the subscriptions' ones
// and tells the delegate once all of them have been retrieved
public class ProductListener implements ProductDetailsResponseListener {
    private static final String LOG_DOMAIN = "ProductListener";

    // The subscription ids still to be queried, null once they have been
    private List<String> _subscriptionIds;
    private BillingService _billingService;
    private ProviderDelegate _delegate;

    public ProductListener(List<String> subscriptionIds, BillingService billingService, ProviderDelegate delegate) {
        // A null list means there is no subscription stage, so the first OK response completes
        // registration.
        _subscriptionIds = subscriptionIds;
        _billingService = billingService;
        _delegate = delegate;
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        // Details stored by an earlier stage stay in the map when a later stage fails.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(LOG_DOMAIN, "Product details not retrieved, response code:" + billingResult.getResponseCode());
            _delegate.registerProductsFailed("response code:" + billingResult.getResponseCode());
            return;
        }

        for (ProductDetails productDetails : list) {
            // A product id that is already in the map has its details replaced.
            _billingService.GetProducts().put(productDetails.getProductId(), productDetails);
        }

        if (_subscriptionIds != null) {
            List<String> subscriptionIds = _subscriptionIds;
            // Cleared before querying again, so the second response reaches
            // registerProductsComplete instead of querying once more. For example, with ["vip"],
            // the first response queries vip, and the second response completes. With an empty
            // list, BillingService answers synchronously, and completion happens inside this call.
            _subscriptionIds = null;
            _billingService.queryProductDetailsAsync(subscriptionIds, BillingClient.ProductType.SUBS, this);
            return;
        }

        _delegate.registerProductsComplete();
    }
}
