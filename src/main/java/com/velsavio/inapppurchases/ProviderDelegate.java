package com.velsavio.inapppurchases;

// Implemented by the C++ portion of the module: it hears the results of the Provider's requests
public interface ProviderDelegate {
    void purchaseComplete(Transaction transaction);

    void purchaseFailed(String productId, int errorCode, String error);

    void purchaseCancelled(String productId);

    void finishPurchaseComplete(String productId);

    void finishPurchaseFailed(String productId, String error);

    void restorePurchasesFailed(String error);

    // The registered products' details have been retrieved
    void registerProductsComplete();

    void registerProductsFailed(String error);
}
