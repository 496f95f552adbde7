/*
 * A stand-in for the billing library (anjlab android-inapp-billing v3), answering unpaid: it reaches
 * no store, onBillingInitialized is delivered on the main looper after construction, subscribe
 * ends in onBillingError and no subscription is owned. Only test code (a helper in this package
 * under src/test/java) may make it paid, through the package-private state below.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** The error given when no payment can be made (billing unavailable). */
    static final int BILLING_UNAVAILABLE = 3;

    /** When true, subscribe buys the subscription. Set by test code only. */
    static boolean paid = false;

    /** Subscriptions owned, by product id. Filled by a paid subscribe or by test code. */
    static final Map<String, TransactionDetails> owned = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BillingProcessor.this.handler != null)
                    BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    public boolean subscribe(Activity activity, final String productId) {
        if (!paid) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) handler.onBillingError(BILLING_UNAVAILABLE, null);
                }
            });
            return false;
        }

        final TransactionDetails details = newTransaction(activity.getPackageName(), productId);
        owned.put(productId, details);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.onProductPurchased(productId, details);
            }
        });
        return true;
    }

    /** Nothing to load from a store: the owned subscriptions are the ones kept here. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return true;
    }

    public TransactionDetails getSubscriptionTransactionDetails(String productId) {
        return owned.get(productId);
    }

    public void release() {
        handler = null;
    }

    static TransactionDetails newTransaction(String packageName, String productId) {
        PurchaseData data = new PurchaseData();
        data.packageName = packageName;
        data.productId = productId;
        data.purchaseToken = UUID.randomUUID().toString();
        data.purchaseTime = new Date();
        data.autoRenewing = true;
        return new TransactionDetails(new PurchaseInfo(data));
    }
}
