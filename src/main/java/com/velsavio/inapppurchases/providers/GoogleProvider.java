package com.velsavio.inapppurchases.providers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.ProviderDelegate;
import com.velsavio.inapppurchases.SubscriptionGrouping;
import com.velsavio.inapppurchases.Transaction;
import com.velsavio.inapppurchases.providers.google.BillingService;
import com.velsavio.inapppurchases.providers.google.HistoryListener;
import com.velsavio.inapppurchases.providers.google.LocalHistoryItemsRetriever;
import com.velsavio.inapppurchases.providers.google.ProductListener;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class GoogleProvider implements Provider, PurchasesUpdatedListener {
    private static final String LOG_DOMAIN = "GoogleProvider";
    private static final String FREE_TRIAL_PRICE_TAG = "Free";

    final double MICRO_UNITS_COEFF = 1000000;

    private ProviderDelegate _delegate = null;
    private BillingService _billingService;
    private LocalHistoryItemsRetriever _localHistoryItemsRetriever;

    // The product id associated with a purchase request
    private String _currentPurchaseProductId = "";

    // Sets that hold the product ids for each product type
    private Set<String> _nonConsumableIds = new HashSet<>();
    private Set<String> _consumableIds = new HashSet<>();
    private Set<String> _subscriptionsIds = new HashSet<>();

    private HashMap<String, Transaction> _pendingTransactions = new HashMap<>();

    // Default definitions for proration mode
    private Provider.SubscriptionProrationMode _upgradeProrationMode = Provider.SubscriptionProrationMode.ImmediateWithTimeProration;
    private Provider.SubscriptionProrationMode _downgradeProrationMode = Provider.SubscriptionProrationMode.ImmediateWithTimeProration;

    // The subscription grouping module
    private SubscriptionGrouping _subscriptionGrouping = null;

    // Read the constructor doc from C++ portion of the module for more information about the arguments of this method
    public GoogleProvider(Context context, ProviderDelegate delegate) {
        if (delegate == null){
            throw new IllegalArgumentException("Delegate must not be null");
        }

        // Initialize the retriever and billing services
        _delegate = delegate;
        _localHistoryItemsRetriever = new LocalHistoryItemsRetriever(context);
        _billingService = new BillingService(context, this);
    }

    // Returns true if such product exists in the consumable product ids set
    private boolean isConsumable(String productId) {
        return _consumableIds != null && _consumableIds.contains(productId);
    }

    // Returns true if such product exists in the non consumable product ids set
    private boolean isNonConsumable(String productId) {
        return _nonConsumableIds != null && _nonConsumableIds.contains(productId);
    }

    // Returns true if such product id either exists in the consumable
    // or the non consumable product set
    private boolean isInApp(String productId) {
        return isConsumable(productId) || isNonConsumable(productId);
    }

    // Returns true if such product exists in the subscription product ids set
    private boolean isSubscription(String productId) {
        return _subscriptionsIds != null && _subscriptionsIds.contains(productId);
    }

    private void addPendingTransaction(Transaction transaction) {
        // Do not add transaction ids if they are already in the pending transactions map
        if (!transaction.isPendingPayment() && !_pendingTransactions.containsKey(transaction.token())) {
            if (!_localHistoryItemsRetriever.isItemInHistory(transaction.productId())) {
                _localHistoryItemsRetriever.setItemInHistory(transaction.productId(), true);
            }
            _pendingTransactions.put(transaction.token(), transaction);
        }
    }

    private void processPurchaseFailure(final String productId, int purchaseFailureCode) {
        // In case we exceed the number of maximum items of a product owned, we try to recover by
        // retrieving the list of purchases of its type and sending a purchase complete signal to the delegate
        if (purchaseFailureCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Infer product type given product id
            String type = null;
            if (isInApp(productId)) {
                type = BillingClient.ProductType.INAPP;
            } else if (isSubscription(productId)) {
                type = BillingClient.ProductType.SUBS;
            }

            // Query the product type purchases of the application and then trigger a purchase complete signal
            queryPurchasesListOfType(type, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : list) {
                            if (purchase.getProducts().contains(productId)) {
                                Transaction transaction = PurchaseToTransaction(purchase, false);
                                addPendingTransaction(transaction);
                                _delegate.purchaseComplete(transaction);
                                break;
                            }
                        }
                    }
                }
            });
        }

        // Trigger purchase failed signal
        _delegate.purchaseFailed(productId,
                                 purchaseFailureCode,
                                 errorMessageForPurchaseFailure(purchaseFailureCode, isConsumable(productId)));
    }

    final private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Maps a subscription proration mode to the Billing library's proration mode value
    private int subscriptionToBillingFlowParamsProrationMode(Provider.SubscriptionProrationMode subscriptionProrationMode) {
        switch(subscriptionProrationMode) {
            case ImmediateWithTimeProration:
                return BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION;
            case ImmediateAndChargeProratedPrice:
                return BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE;
            case ImmediateWithoutProration:
                return BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION;
            case Deferred:
                return BillingFlowParams.ProrationMode.DEFERRED;
            default:
                return BillingFlowParams.ProrationMode.UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY;
        }
    }

    @Override
    public void registerSubscriptionGroups(SubscriptionGrouping subscriptionGrouping) {
        _subscriptionGrouping = subscriptionGrouping;
    }

    @Override
    public void setSubscriptionProrationModes(Provider.SubscriptionProrationMode upgradeProrationMode, Provider.SubscriptionProrationMode downgradeProrationMode) {
        this._upgradeProrationMode = upgradeProrationMode;
        this._downgradeProrationMode = downgradeProrationMode;
    }

    private int getSubscriptionProrationMode(String productIdToBePurchased, String currentProductId, int groupIndex) {
        // A higher index in the group than the current subscription's is treated as a downgrade
        boolean isDowngrade = _subscriptionGrouping.getIndexInGroupForSubscriptionProductId(productIdToBePurchased, groupIndex)
                > _subscriptionGrouping.getIndexInGroupForSubscriptionProductId(currentProductId, groupIndex);
        return (isDowngrade ?
                subscriptionToBillingFlowParamsProrationMode(_downgradeProrationMode):
                subscriptionToBillingFlowParamsProrationMode(_upgradeProrationMode));
    }

    private void launchBillingFlow(Activity activity, BillingFlowParams.Builder billingFlowParamsBuilder, String productId, String appUserID, boolean generateUserID) {
        if (appUserID != null && !appUserID.isEmpty()) {
            if (generateUserID) {
                // Hash the appUserID using SHA256 and the result convert it to hexadecimal
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-256");

                    byte[] digest = md.digest(appUserID.getBytes());
                    if (digest != null && digest.length > 0) {
                        String hexRepresentation = bytesToHex(digest);
                        billingFlowParamsBuilder.setObfuscatedAccountId(hexRepresentation);
                    }
                } catch (Exception e) {
                    Log.e(LOG_DOMAIN, "Error creating account Id hash: " + e.getMessage());
                }

            } else {
                billingFlowParamsBuilder.setObfuscatedAccountId(appUserID);
            }
        }

        // Launch purchase flow
        BillingResult result = _billingService.launchBillingFlow(activity, billingFlowParamsBuilder.build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {

            // Avoid process the OnPurchaseUpdateListener returning callback
            if (!_currentPurchaseProductId.equals("")) {
                _currentPurchaseProductId = "";
                processPurchaseFailure(productId, result.getResponseCode());
            }
        }
    }

    private void performSubscriptionPurchase(final Activity activity, final BillingFlowParams.Builder billingFlowParamsBuilder, final String productId, final String appUserId, final boolean generateAccountId) {
        final int subscriptionGroupIndex = _subscriptionGrouping.getSubscriptionGroupIndexForProductId(productId);

        // Don't query the purchase list if the subscription product is not in one of the declared groups
        if (subscriptionGroupIndex != -1){
            queryPurchasesListOfType(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    for (Purchase purchase : list) {
                        for (String purchaseProductId : purchase.getProducts()) {
                            if (_subscriptionGrouping.getSubscriptionGroupIndexForProductId(purchaseProductId) == subscriptionGroupIndex) {
                                int prorationMode = getSubscriptionProrationMode(productId, purchaseProductId, subscriptionGroupIndex);
                                BillingFlowParams.SubscriptionUpdateParams subscriptionParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                        .setOldPurchaseToken(purchase.getPurchaseToken())
                                        .setReplaceProrationMode(prorationMode)
                                        .build();
                                billingFlowParamsBuilder.setSubscriptionUpdateParams(subscriptionParams);
                                break;
                            }
                        }
                    }

                    // Launch purchase flow after the subscription params have been set
                    launchBillingFlow(activity, billingFlowParamsBuilder, productId, appUserId, generateAccountId);
                }
            });
        } else {
            launchBillingFlow(activity, billingFlowParamsBuilder, productId, appUserId, generateAccountId);
        }
    }

    @Override
    public PurchaseRequestResult performPurchase(final Activity activity, final String productId, final String appUserID, final boolean generateAccountId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return PurchaseRequestResult.Invalid;
        }

        if (_billingService.GetProducts().isEmpty()) {
            Log.e(LOG_DOMAIN, "No products have been found");
            return PurchaseRequestResult.Invalid;
        }

        // Check if the product has been queried from the Google Play store.
        // This is checked even for consumable products
        // as it is required to query ProductDetails for starting the purchase action.
        final ProductDetails product = _billingService.GetProducts().get(productId);
        if (product == null) {
            return PurchaseRequestResult.Unknown;
        }

        Runnable alwaysExecutedLastStep = new Runnable() {
            @Override
            public void run() {
                _currentPurchaseProductId = productId;

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new LinkedList<>();

                BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder();
                productDetailsParamsBuilder.setProductDetails(product);

                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = product.getSubscriptionOfferDetails();

                if (_subscriptionGrouping != null && isSubscription(productId)) {
                    // Use the offer token of the first subscription offer
                    if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                        productDetailsParamsBuilder.setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken());
                    }

                    productDetailsParamsList.add(productDetailsParamsBuilder.build());
                    billingFlowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);

                    performSubscriptionPurchase(activity, billingFlowParamsBuilder, productId, appUserID, generateAccountId);
                } else {
                    productDetailsParamsList.add(productDetailsParamsBuilder.build());
                    billingFlowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);

                    launchBillingFlow(activity, billingFlowParamsBuilder, productId, appUserID, generateAccountId);
                }

            }
        };

        _billingService.executeServiceRequest(alwaysExecutedLastStep, alwaysExecutedLastStep);

        return PurchaseRequestResult.OK;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        boolean isResultOK = (responseCode == BillingClient.BillingResponseCode.OK);
        String productId = _currentPurchaseProductId;

        // Reset the current requested product identifier
        _currentPurchaseProductId = "";

        List<Transaction> transactions = new LinkedList<>();
        if (isResultOK && purchases != null) {
            for (Purchase purchase : purchases) {
                transactions.add(PurchaseToTransaction(purchase, false));
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            _delegate.purchaseCancelled(productId);
        } else if (!productId.equals("")) {
            processPurchaseFailure(productId, responseCode);
        }

        if (transactions.size() > 0) {
            for (Transaction transaction : transactions) {
                addPendingTransaction(transaction);
                _delegate.purchaseComplete(transaction);
            }
        }
    }

    private Transaction PurchaseToTransaction(Purchase purchase, boolean isRestored) {
        String productId = "";
        if (!purchase.getProducts().isEmpty()) {
            productId = purchase.getProducts().get(0);
        }

        return new Transaction(purchase.getPurchaseToken(), productId, purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId(),
                               purchase.getPurchaseTime() / 1000, -1.0,
                               isRestored,
                               purchase.getPurchaseState() == Purchase.PurchaseState.PENDING,
                               purchase.isAcknowledged());
    }

    @Override
    public void restorePurchases() {
        _delegate.restorePurchasesFailed("Not supported operation");
    }

    private class RegisterProductsLastSteps implements Runnable {
        private List<String> inAppsIds;
        private List<String> subscriptionIds;

        public RegisterProductsLastSteps(List<String> inAppsIds, List<String> subscriptionIds) {
            this.inAppsIds = inAppsIds;
            this.subscriptionIds = subscriptionIds;
        }

        @Override
        public void run() {
            // Query skus
            ProductListener productListener = new ProductListener(subscriptionIds, _billingService, _delegate);
            _billingService.queryProductDetailsAsync(inAppsIds, BillingClient.ProductType.INAPP, productListener);
        }
    }

    // Read the registration method doc from C++ portion of the module for more information about the arguments of this method
    // This method is used to both restore purchases and set up the products to be queried/sold
    @Override
    public boolean registerProducts(@Nullable String[] nonConsumableIds, @Nullable String[] consumableIds, @Nullable String[] subscriptionsIds) {
        // Print an error in such case as if products can be wrong if product arrays aren't
        // properly set in C++
        if ((nonConsumableIds == null || nonConsumableIds.length == 0)
                && (consumableIds == null || consumableIds.length == 0)
                && (subscriptionsIds == null || subscriptionsIds.length == 0)) {
            Log.e(LOG_DOMAIN, "Empty product Id lists");
        }

        // Store in-app product ids
        _nonConsumableIds.clear();
        _nonConsumableIds.addAll(asListSkipNulls(nonConsumableIds));
        _consumableIds.clear();
        _consumableIds.addAll(asListSkipNulls(consumableIds));

        // Store subscriptionIds
        _subscriptionsIds.clear();
        _subscriptionsIds.addAll(asListSkipNulls(subscriptionsIds));

        // Add all inapp ids to a common list so that it can be passed to the queryInAppPurchases
        // so it can be used later in ProductListener

        List<String> inAppsIds = new LinkedList<>();
        inAppsIds.addAll(asListSkipNulls(nonConsumableIds));
        inAppsIds.addAll(asListSkipNulls(consumableIds));

        final Runnable registerProductsLastSteps = new RegisterProductsLastSteps(inAppsIds, asListSkipNulls(subscriptionsIds));

        // First, query previous inapp purchases so to enable a later call to queryInAppSkuDetails
        // given an inapp skuId
        Runnable updatePurchaseHistory = new Runnable() {
            @Override
            public void run() {
                // Update local purchase history with the current purchases
                GetPurchasesListOfTypeAndUpdateDiskData(false);

                // Retrieve purchase history and then query sku details
                HistoryListener queryPurchaseHistoryResponseListener = new HistoryListener(registerProductsLastSteps,
                                                                                           _localHistoryItemsRetriever,
                                                                                           _billingService);
                _billingService.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                                                                                    .setProductType(BillingClient.ProductType.INAPP).build(),
                                                          queryPurchaseHistoryResponseListener);
            }
        };

        // It might be that purchase history is only correctly updated after a service connection has been properly established
        _billingService.executeServiceRequest(updatePurchaseHistory, updatePurchaseHistory);
        return true;
    }

    // Returns a list helper that has no null values when converting an array to a list, as empty arrays may be passed to the method
    private List<String> asListSkipNulls(String[] strings) {
        List<String> r = new LinkedList<>();
        if (strings == null) {
            return r;
        }

        for (String str : strings) {
            if (str != null){
                r.add(str);
            }
        }
        return r;
    }

    // Queries the current purchases of both product types and adds the purchased products to the local history
    private List<Purchase> GetPurchasesListOfTypeAndUpdateDiskData(boolean updatePendingTransactionTokens) {
        // Both subscriptions and in-app purchases will be returned (assuming there are any)
        String[] ProductTypes = new String[] {BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS};
        final CountDownLatch latch = new CountDownLatch(ProductTypes.length);

        // Return all the purchases for the requested product type (in-app, subscriptions)
        final List<Purchase> allPurchases = new LinkedList<>();
        PurchasesResponseListener responseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    allPurchases.addAll(list);
                    addPurchasesToLocalHistory(list);
                }
                latch.countDown();
            }
        };

        for (String productType : ProductTypes) {
            queryPurchasesListOfType(productType, responseListener);
        }

        try {
            latch.await();
        } catch (InterruptedException ex) {
            Log.e(LOG_DOMAIN, "Error while retrieving purchases list: " + ex.getMessage());
        }

        return allPurchases;
    }

    private void addPurchasesToLocalHistory(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            for (String productId : purchase.getProducts()) {
                if (!_localHistoryItemsRetriever.isItemInHistory(productId)) {
                    _localHistoryItemsRetriever.setItemInHistory(productId, true);
                }
            }
        }
    }

    private void queryPurchasesListOfType(String productType, PurchasesResponseListener purchasesResponseListener) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        _billingService.queryPurchasesAsync(params, purchasesResponseListener);
    }

    // Caches a transaction for every purchased item, keyed by its purchase token
    private void UpdateCachedPurchaseTokens(List<Purchase> allPurchases, boolean isRestored) {
        if (allPurchases == null || allPurchases.size() == 0){
            return;
        }

        for (Purchase purchase : allPurchases) {
            if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            Transaction transaction = PurchaseToTransaction(purchase, isRestored);
            _pendingTransactions.put(purchase.getPurchaseToken(), transaction);
        }
    }

    private ProductDetails getProductDetails(String productId) {
        ProductDetails productDetails = _billingService.GetProducts().get(productId);
        if (productDetails == null) {
            Log.e(LOG_DOMAIN, String.format("Product details not found for productId %s", productId));
            return null;
        }
        return productDetails;
    }

    private ProductDetails.PricingPhase GetSubscriptionPricingPhase(String productId, boolean freeTrial) {
        ProductDetails productDetails = getProductDetails(productId);
        if (productDetails == null) {
            return null;
        }

        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
        if (subscriptionOfferDetailsList == null || subscriptionOfferDetailsList.isEmpty()) {
            Log.e(LOG_DOMAIN, String.format("Subscription data not found for productId %s", productId));
            return null;
        }

        // Only the first offer detail is used
        for (ProductDetails.SubscriptionOfferDetails item : subscriptionOfferDetailsList) {
            // Use the last pricing phase of the offer (a free trial is its first one)
            List<ProductDetails.PricingPhase> pricingPhaseList = item.getPricingPhases().getPricingPhaseList();
            ProductDetails.PricingPhase pricingPhase = pricingPhaseList.get(freeTrial ? 0 : pricingPhaseList.size() - 1);
            if (pricingPhase == null) {
                Log.e(LOG_DOMAIN, String.format("Pricing phase not found for productId %s", productId));
                return null;
            }

            return pricingPhase;
        }

        return null;
    }

    private ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseDetails(String productId) {
        ProductDetails productDetails = getProductDetails(productId);
        if (productDetails == null) {
            return null;
        }

        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTimePurchaseOfferDetails == null) {
            Log.e(LOG_DOMAIN, String.format("product details not found for productId %s", productId));
            return null;
        }

        return oneTimePurchaseOfferDetails;
    }

    @Override
    public double getPrice(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return -1.0;
        }

        if (isSubscription(productId)) {
            ProductDetails.PricingPhase pricingPhase = GetSubscriptionPricingPhase(productId, false);
            return ((pricingPhase != null) ? pricingPhase.getPriceAmountMicros() / MICRO_UNITS_COEFF : -1.0);
        }

        ProductDetails.OneTimePurchaseOfferDetails productDetails = getOneTimePurchaseDetails(productId);
        return ((productDetails != null) ? productDetails.getPriceAmountMicros() / MICRO_UNITS_COEFF : -1.0);
    }

    @Override
    public String getCurrencyCode(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }

        if (isSubscription(productId)) {
            ProductDetails.PricingPhase pricingPhase = GetSubscriptionPricingPhase(productId, false);
            return ((pricingPhase != null) ? pricingPhase.getPriceCurrencyCode() : "");
        }

        ProductDetails.OneTimePurchaseOfferDetails productDetails = getOneTimePurchaseDetails(productId);
        return ((productDetails != null) ? productDetails.getPriceCurrencyCode() : "");
    }

    @Override
    public String getPriceString(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return "";
        }

        if (isSubscription(productId)) {
            ProductDetails.PricingPhase pricingPhase = GetSubscriptionPricingPhase(productId, false);
            return ((pricingPhase != null) ? pricingPhase.getFormattedPrice() : "");
        }

        ProductDetails.OneTimePurchaseOfferDetails productDetails = getOneTimePurchaseDetails(productId);
        return ((productDetails != null) ? productDetails.getFormattedPrice() : "");
    }

    public boolean hasSubscriptionFreeTrialPeriod(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return false;
        }

        if (isSubscription(productId)) {
            ProductDetails.PricingPhase pricingPhase = GetSubscriptionPricingPhase(productId, true);
            return ((pricingPhase != null &&
                    pricingPhase.getPriceAmountMicros() == 0 &&
                     pricingPhase.getFormattedPrice().equalsIgnoreCase(FREE_TRIAL_PRICE_TAG) ) ? true : false);
        }

        return false;
    }

    @Override
    public boolean isAppReceiptDataEmpty() {
        return _localHistoryItemsRetriever.isHistoryEmpty();
    }

    @Override
    public boolean isProductInHistory(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");
            return false;
        }

        return _localHistoryItemsRetriever.isItemInHistory(productId);
    }

    // It is called by the C++ portion of the module when it retrieves finished transactions from its local storage.
    // In the case of Google Play, a finishTransaction(String token) signature is also declared.
    // This might be useful if the registerProducts method somehow failed, so to let the finishPurchaseComplete/finishPurchaseFailed _delegate methods
    // be executed when a given purchase needs to be finished.
    @Override
    public void finishTransaction(final Transaction transaction) {
        if (transaction == null){
            _delegate.finishPurchaseFailed("", "transaction must not be null");
            return;
        }

        final String productId = transaction.productId();
        if (productId == null || productId.isEmpty()) {
            _delegate.finishPurchaseFailed("", "productId must not be null or empty");
            return;
        }

        final String token = transaction.token();
        if (token == null || token.length() == 0) {
            _delegate.finishPurchaseFailed(productId, "token must not be null or empty");
            return;
        }

        // Non-consumable and subscription products are acknowledged
        if (isNonConsumable(productId) || isSubscription(productId)) {
            finishTransaction(productId, token, false);

        } else if (isConsumable(productId)) {  // Consume products
            finishTransaction(productId, token, true);

        } else {   // Product type not recognized.
            _delegate.finishPurchaseFailed(productId, "product type not found");
        }
    }

    private void finishTransaction(final String productId, final String token, final boolean isConsumable) {
        Runnable alwaysExecutedLastStep = new Runnable() {
            @Override
            public void run() {
                if (isConsumable) {
                    consumeProduct(productId, token);
                } else {
                    acknowledgePurchase(productId, token);
                }
            }
        };

        _billingService.executeServiceRequest(alwaysExecutedLastStep, alwaysExecutedLastStep);
    }

    // It is called when the C++ finishTransaction method is called. So here, the method
    // consumeProduct/acknowledgePurchase should be called via getting the token of the Transaction
    // object inferred from the given token string
    @Override
    public void finishTransaction(final String token) {
        if (token == null || token.length() == 0) {
            _delegate.finishPurchaseFailed("", "token must not be null or empty");
            return;
        }

        final Transaction transaction = GetTransaction(token);
        if (transaction == null) {
            _delegate.finishPurchaseFailed("", "transaction not found");
            return;
        }

        finishTransaction(transaction);
    }

    // Consumes the purchase associated with the given token.
    // The token is cleared from the pending transactions list
    // once the consume response arrives.
    private void consumeProduct(final String productId, final String token) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();

        _billingService.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String token) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    _delegate.finishPurchaseComplete(productId);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    _delegate.finishPurchaseFailed(productId, "response code:" + billingResult.getResponseCode());
                }

                _pendingTransactions.remove(token);
            }
        });
    }

    // Acknowledge a purchase and report the result to the delegate.
    private void acknowledgePurchase(final String productId, final String token) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build();

        _billingService.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    _delegate.finishPurchaseComplete(productId);
                } else {
                    _delegate.finishPurchaseFailed(productId, "response code:" + billingResult.getResponseCode());
                }
                _pendingTransactions.remove(token);
            }
        });
    }

    /**
     * Check if a given token corresponds to a pending transaction by scanning the cached pending transactions.
     * If not, the purchases list is queried to refresh the cache.
     * @param token The purchase state token associated with a given product.
     * @return The pending transaction, or null if no transaction has been found
     */
    private Transaction GetTransaction(final String token) {
        // Check if the token associated to a transaction has already been restored
        if (!_pendingTransactions.containsKey(token)) {
            // Attempt to finish a transaction, even for non consumable /subscriptions.
            // which may have been restored from a previous app session, by updating the purchase list.
            List<Purchase> allPurchases = GetPurchasesListOfTypeAndUpdateDiskData(false);
            UpdateCachedPurchaseTokens(allPurchases, false);
        }

        return _pendingTransactions.get(token);
    }

    private String errorMessageForPurchaseFailure(int responseCode, boolean isConsumable) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User has cancelled";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "Service is currently unavailable";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Service is currently unavailable";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "A timeout has occurred";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Product is not owned";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                return "An error has occurred";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return (isConsumable) ? "A purchase is already pending for this product"
                        : "Product is already owned";
            default:
                return "";
        }
    }

    @Override
    public void forceUpdate() {
        Runnable runForceUpdate = new Runnable() {
            @Override
            public void run() {
                // Check if complete transactions that couldn't be finished were missed
                List<Purchase> allPurchases = GetPurchasesListOfTypeAndUpdateDiskData(true);

                ForceUpdateLastStep forceUpdateLastStep = new ForceUpdateLastStep(allPurchases);
                // Retrieve purchase history before re-sending the complete transactions
                HistoryListener queryPurchaseHistoryResponseListener = new HistoryListener(forceUpdateLastStep,
                                                                                           _localHistoryItemsRetriever,
                                                                                           _billingService);

                _billingService.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                                                                                    .setProductType(BillingClient.ProductType.INAPP).build(),
                                                          queryPurchaseHistoryResponseListener);
            }
        };

        _billingService.executeServiceRequest(runForceUpdate, null);
    }

    private class ForceUpdateLastStep implements Runnable {
        private List<Purchase> purchases;

        ForceUpdateLastStep(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        @Override
        public void run() {
            // for every complete transaction not acknowledged
            // trigger a purchasesComplete in order for it to be (re)finished
            for (Purchase purchase: this.purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Transaction transaction = PurchaseToTransaction(purchase, false);

                    final String productId = transaction.productId();
                    if (productId == null || productId.length() == 0) {
                        Log.e(LOG_DOMAIN, "Empty product Id");
                        continue;
                    }

                    if ((isNonConsumable(productId) || isSubscription(productId)) && transaction.isAcknowledged()) {
                        continue;
                    }

                    addPendingTransaction(transaction);
                    _delegate.purchaseComplete(transaction);
                }
            }
        }
    }
};
