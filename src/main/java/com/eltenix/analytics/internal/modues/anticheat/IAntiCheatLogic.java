/*
 * Verifies a Receipt and reports the outcome through a callback instead of a return value.
 */
package com.eltenix.analytics.internal.modues.anticheat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IAntiCheatLogic {
    void verifyPaymentWithCompletion(Receipt receipt, Function1<Object, Unit> result);
}
