/*
 * A stand-in for the billing library (anjlab android-inapp-billing v3), answering unpaid: the data
 * of a purchase that the app reads.
 */
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String packageName;
    public String productId;
    public Date purchaseTime;
    public String purchaseToken;
    public boolean autoRenewing;
}
