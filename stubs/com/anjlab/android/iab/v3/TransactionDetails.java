/*
 * A stand-in for the billing library (anjlab android-inapp-billing v3), answering unpaid: the
 * details of a purchase, made only by a paid BillingProcessor (test code).
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
