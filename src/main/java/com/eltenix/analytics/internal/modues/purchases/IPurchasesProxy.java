/*
 * Adds to IPurchases an initialize step that takes another IPurchases instance.
 */
package com.eltenix.analytics.internal.modues.purchases;

public interface IPurchasesProxy extends IPurchases {
    void initialize(IPurchases purchases);
}
