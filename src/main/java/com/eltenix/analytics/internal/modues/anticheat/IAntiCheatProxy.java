/*
 * Takes the receipt as separate product id, transaction id and receipt data strings, while
 * IAntiCheatLogic takes a single Receipt object.
 */
package com.eltenix.analytics.internal.modues.anticheat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IAntiCheatProxy {
    void verifyPaymentWithCompletion(String productId, String transactionId, String receiptData, Function1<Object, Unit> result);
    void initialize(IAntiCheatLogic anticheatLogic);
}
