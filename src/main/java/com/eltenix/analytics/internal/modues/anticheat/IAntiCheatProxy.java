package com.eltenix.analytics.internal.modues.anticheat;

import B1.ResultCallback;

public interface IAntiCheatProxy {
    /**
     * Takes product id, transaction id and receipt data as separate strings, while IAntiCheatLogic
     * takes a Receipt.
     */
    void verifyPaymentWithCompletion(String productId, String transactionId, String receiptData, ResultCallback result);
    void initialize(IAntiCheatLogic anticheatLogic);
}
