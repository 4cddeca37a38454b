package com.eltenix.analytics.internal.modues.purchases;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

public interface IPurchases {
    /**
     * priceSum is a double, and the receipt is passed as raw text together with an int type.
     */
    void autoPayment(
            String transactionId,
            double priceSum,
            String priceCurrencyCode,
            String priceCurrencyIso,
            String receipt,
            int type
    );

    /**
     * amount is a double here, while IAnalytics.virtualCurrencyPayment takes an int.
     */
    void realCurrencyPayment(
            String currencyCode,
            double amount,
            String impression,
            String orderId
    );

    void subscriptionPayment(
            String currencyCode,
            double currencyAmount,
            String impression,
            String orderId
    );

    void subscriptionHistory(List<String> inAppHistory);

    void autoPurchaseIsInitialized();

    /**
     * Both checks answer through a callback rather than a return value.
     */
    void isNeedRestoreHistory(Function1<Object, Unit> result);

    void isRestoreTransactionHistoryRequired(Function1<Object, Unit> result);
}
