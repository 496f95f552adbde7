/*
 * A stand-in for the billing library (anjlab android-inapp-billing v3), answering unpaid: the
 * purchase part of TransactionDetails.
 */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final PurchaseData purchaseData;

    PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
