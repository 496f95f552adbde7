package com.dalrirex.virtualdiary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.virtualdiary.enums.DurationPremium;
import com.dalrirex.virtualdiary.enums.TypeUser;
import com.dalrirex.virtualdiary.interfaces.OnButtonSnackBarClick;
import com.dalrirex.virtualdiary.interfaces.OnButtonUpdatePremiumListener;
import com.dalrirex.virtualdiary.interfaces.OnInsertNewSubscriptionListener;
import com.dalrirex.virtualdiary.objects.ObjectUser;

/**
 * Upgrade to premium. One tab per subscription: the tab index is the index in arrayIdSubscriptions
 * and in DurationPremium (0 monthly, 1 yearly); the extra "current_tab" picks the tab it opens on.
 * A purchase is saved on the server (insertNewSubscription), then the user type is changed to
 * premium (updateTypeUser), whose reply ParentActivity.onTypeUserUpdated stores in Realm.
 */
public class UpgradeAccountActivity extends ParentActivity implements OnButtonUpdatePremiumListener, OnInsertNewSubscriptionListener {
    private final String TAG = "UpgradeAccountActivity";

    /**
     * Prices of the subscriptions, by tab: monthly, yearly.
     */
    private static final double[] PRICES = {1.99, 14.99};

    private ViewGroup contentPage;
    private TabLayout tabsPremium;
    private RobotoTextView pricePlan;
    private ObjectUser userLogged;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_upgrade_account, null, false);
        contentAllPages.addView(contentView, 0);

        getSupportActionBar().setTitle(getString(R.string.title_update_premium));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userLogged = getUserLogged();

        contentPage = (ViewGroup) findViewById(R.id.contentUpgradeAccount);
        pricePlan = (RobotoTextView) findViewById(R.id.pricePlan);
        ((RobotoTextView) findViewById(R.id.titlePlan)).setText(TypeUser.PREMIUM.typeBuyedText());

        Button btnUpgradePremium = (Button) findViewById(R.id.btnUpgradePremium);
        final OnButtonUpdatePremiumListener listener = this;
        btnUpgradePremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonPremiumClick();
            }
        });

        tabsPremium = (TabLayout) findViewById(R.id.tabsPremium);
        tabsPremium.addTab(tabsPremium.newTab().setText(R.string.plan_monthly));
        tabsPremium.addTab(tabsPremium.newTab().setText(R.string.plan_yearly));
        tabsPremium.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPlan(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // An index out of the tabs opens on the first one.
        int tab = getIntent().getIntExtra("current_tab", 0);
        if (tab < 0 || tab >= arrayIdSubscriptions.size()) tab = 0;
        tabsPremium.getTabAt(tab).select();
        showPlan(tab);

        // This screen has its own billing client: its handler carries the purchase on. It is kept
        // in bp so ParentActivity.onDestroy releases it.
        bp = new BillingProcessor(this, LICENSE_KEY, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                saveSubscription(productId, details);
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.e(TAG, "Billing error: " + errorCode);
                setTextError(contentPage, getString(R.string.error_payment));
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
            }
        });
    }

    private void showPlan(int tab) {
        currentTab = tab;
        String price = formatNumber(2, PRICES[tab]);
        if (DurationPremium.values()[tab] == DurationPremium.YEARLY)
            pricePlan.setText(getString(R.string.price_per_year, price));
        else
            pricePlan.setText(getString(R.string.price_per_month, price));
    }

    @Override
    public void onButtonPremiumClick() {
        // The purchase is kept on the account, so a user must be logged; login comes back here.
        if (userLogged == null) {
            LoginActivity.beforeActivity = UpgradeAccountActivity.class;
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        if (!readyToPurchase) {
            setTextError(contentPage, getString(R.string.error_payment));
            return;
        }

        bp.subscribe(this, arrayIdSubscriptions.get(currentTab));
    }

    /**
     * Saves the purchase on the server. The tab of the product gives its duration and price.
     */
    private void saveSubscription(String productId, TransactionDetails details) {
        int tab = arrayIdSubscriptions.indexOf(productId);
        if (tab < 0) tab = currentTab;

        disableClicks(contentPage, null, true);
        downloadManager.insertNewSubscription(userLogged.getIduser(), TypeUser.PREMIUM.value(), PRICES[tab],
                TypeUser.PREMIUM.typeBuyedText(), details, DurationPremium.values()[tab].value(), this);
    }

    @Override
    public void onSubscriptionInserted(Boolean status, int typeUser, Double price, final TransactionDetails transactionDetails, String duration) {
        if (status != null && status) {
            downloadManager.updateTypeUser(userLogged.getIduser(), TypeUser.PREMIUM.value(), this);
        } else {
            enabledClicks(contentPage, true);
            // The payment is already made: the retry saves the same purchase again.
            setTextErrorWithButton(contentPage, getString(R.string.error_save_subscription), getString(R.string.try_again), new OnButtonSnackBarClick() {
                @Override
                public void onButtonClick() {
                    saveSubscription(transactionDetails.purchaseInfo.purchaseData.productId, transactionDetails);
                }
            });
        }
    }

    @Override
    public void onTypeUserUpdated(Boolean result, int type) {
        // Stores the new type, or shows the error with its retry.
        super.onTypeUserUpdated(result, type);
        enabledClicks(contentPage, true);

        if (result != null && result) {
            // The notes open again from a new task, so no screen of the non-premium user (ads,
            // device limit) is left behind.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
