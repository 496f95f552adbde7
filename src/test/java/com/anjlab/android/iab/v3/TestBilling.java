package com.anjlab.android.iab.v3;

/**
 * Test-only switches of the billing stand-in: the only way to make it paid.
 */
public class TestBilling {

    /** Every later subscribe buys its subscription. */
    public static void pay() {
        BillingProcessor.paid = true;
    }

    /** The subscription is owned, as bought earlier on this device. */
    public static void own(String packageName, String productId) {
        BillingProcessor.owned.put(productId, BillingProcessor.newTransaction(packageName, productId));
    }

    public static void reset() {
        BillingProcessor.paid = false;
        BillingProcessor.owned.clear();
    }
}
