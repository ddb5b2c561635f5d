/*
 * Copies the purchase history into LocalHistoryItemsRetriever: each product id of each returned
 * record is marked as in history. It only ever sets entries to true and never clears one. A failed
 * answer or a null list is only logged. In either case it then runs the next step once, so the
 * request that asked for history goes on.
 */
package com.velsavio.inapppurchases.providers.google;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

// Adds the products of the purchase history to the local history, then runs the next step
// whatever the answer, so that the request goes on without the history
public class HistoryListener implements PurchaseHistoryResponseListener {
    private static final String LOG_DOMAIN = "HistoryListener";

    private Runnable _nextStep;
    private LocalHistoryItemsRetriever _localHistoryItemsRetriever;

    public HistoryListener(Runnable nextStep, LocalHistoryItemsRetriever localHistoryItemsRetriever, BillingService billingService) {
        // The next step is run exactly once for each history response, after any marking is done.
        _nextStep = nextStep;
        _localHistoryItemsRetriever = localHistoryItemsRetriever;
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
        // A record can list several product ids, and each one is marked. An OK answer with a null
        // list is treated as a failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (PurchaseHistoryRecord record : list) {
                for (String productId : record.getProducts()) {
                    _localHistoryItemsRetriever.setItemInHistory(productId, true);
                }
            }
        } else {
            Log.e(LOG_DOMAIN, "Purchase history not retrieved, response code:" + billingResult.getResponseCode());
        }

        // Runs on both the success and the failure path.
        _nextStep.run();
    }
}
