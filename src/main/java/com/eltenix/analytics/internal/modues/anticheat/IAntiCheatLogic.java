package com.eltenix.analytics.internal.modues.anticheat;

import B1.ResultCallback;

public interface IAntiCheatLogic {
    /**
     * The receipt arrives as one Receipt object, and the outcome is delivered through the
     * callback.
     */
    void verifyPaymentWithCompletion(Receipt receipt, ResultCallback result);
}
