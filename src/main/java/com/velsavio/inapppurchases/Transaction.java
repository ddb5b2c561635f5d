package com.velsavio.inapppurchases;

// A purchase as the C++ portion of the module sees it; the purchase time is in seconds
// and the price is -1.0 when unknown
public record Transaction(String token,
                          String productId,
                          String receipt,
                          String signature,
                          String orderId,
                          long purchaseTime,
                          double price,
                          boolean isRestored,
                          boolean isPendingPayment,
                          boolean isAcknowledged) {
}
