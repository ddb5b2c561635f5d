package com.velsavio.inapppurchases;

import android.app.Activity;

import androidx.annotation.Nullable;

// The purchases provider the C++ portion of the module calls (GoogleProvider on Google Play)
public interface Provider {
    // How a subscription replaces the one of its group that is already owned
    enum SubscriptionProrationMode {
        ImmediateWithTimeProration,
        ImmediateAndChargeProratedPrice,
        ImmediateWithoutProration,
        Deferred
    }

    // The answer to a purchase request; the purchase result itself comes through the ProviderDelegate
    enum PurchaseRequestResult {
        OK,
        Invalid,
        Unknown
    }

    void registerSubscriptionGroups(SubscriptionGrouping subscriptionGrouping);

    void setSubscriptionProrationModes(SubscriptionProrationMode upgradeProrationMode, SubscriptionProrationMode downgradeProrationMode);

    PurchaseRequestResult performPurchase(Activity activity, String productId, String appUserID, boolean generateAccountId);

    void restorePurchases();

    boolean registerProducts(@Nullable String[] nonConsumableIds, @Nullable String[] consumableIds, @Nullable String[] subscriptionsIds);

    double getPrice(String productId);

    String getCurrencyCode(String productId);

    String getPriceString(String productId);

    boolean isAppReceiptDataEmpty();

    boolean isProductInHistory(String productId);

    void finishTransaction(Transaction transaction);

    void finishTransaction(String token);

    void forceUpdate();
}
