package com.eltenix.analytics.internal.modues.purchases;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

public interface IPurchases {
    /**
     * priceAmount is a double, and the purchase token is passed as raw text together with an int
     * payment type.
     */
    void autoPayment(
            String orderId,
            double priceAmount,
            String productId,
            String purchaseToken,
            String currencyCode,
            int autoPaymentType
    );

    /**
     * priceAmount is a double here, while IAnalytics.virtualCurrencyPayment takes an int.
     */
    void realCurrencyPayment(
            String orderId,
            double priceAmount,
            String productId,
            String currencyCode
    );

    void subscriptionPayment(
            String orderId,
            double priceAmount,
            String productId,
            String currencyCode
    );

    void subscriptionHistory(List<String> inAppHistory);

    void autoPurchaseIsInitialized();

    /**
     * Both checks answer through a callback rather than a return value.
     */
    void isNeedRestoreHistory(Function1<Object, Unit> result);

    void isRestoreTransactionHistoryRequired(Function1<Object, Unit> result);
}
