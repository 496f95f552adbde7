/*
 * Callback that reports an inserted subscription's status, days, price, in-app billing transaction
 * details and id.
 */
package com.dalrirex.virtualdiary.interfaces;

import com.anjlab.android.iab.v3.TransactionDetails;

public interface OnInsertNewSubscriptionListener {
    void onSubscriptionInserted(Boolean status, int days, Double price, TransactionDetails transactionDetails, String transactionId);
}
