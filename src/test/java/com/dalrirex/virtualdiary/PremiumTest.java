/*
 * Drives the premium upgrade under Robolectric with the fake billing in TestBilling, which a test
 * sets to pay, to stay unpaid, or to own a subscription. Each test logs a user in, runs the app
 * from the splash screen, and for the purchase tests goes through the drawer to the upgrade
 * screen. Every outcome is checked twice: once in the user type stored in the local Realm and once
 * in the role the server returns on a fresh login. TestBilling keeps its state across tests, so it
 * is reset after each one.
 */
package com.dalrirex.virtualdiary;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.TestBilling;
import com.dalrirex.virtualdiary.enums.TypeUser;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import okhttp3.MultipartBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTestCase {

    /**
     * Runs after every test so that a pay() or own() call cannot carry over into the next test.
     */
    @After
    public void unpaid() {
        TestBilling.reset();
    }

    @Test
    public void paidPurchaseMakesThePremiumUserWithoutAds() throws Exception {
        ObjectUser user = loginUser("paid@example.com", "secret1", false);
        TestBilling.pay();
        final UpgradeAccountActivity upgrade = openUpgradeFromDrawer();
        // The drawer opens the upgrade screen with its second tab, position 1, already selected.
        assertEquals(1, ((TabLayout) upgrade.findViewById(R.id.tabsPremium)).getSelectedTabPosition());

        upgrade.findViewById(R.id.btnUpgradePremium).performClick();
        // waitFor polls this until it is true, because the screen finishes only once the purchase
        // result has been handled.
        waitFor(() -> upgrade.isFinishing());

        assertEquals(TypeUser.PREMIUM.value(), storedTypeUser());
        assertEquals(TypeUser.PREMIUM.value(), typeUserOnServer(user));
        // The intent the upgrade screen started is built into a live MainActivity, so the ad view
        // can be read after the upgrade.
        MainActivity next = Robolectric.buildActivity(MainActivity.class,
                shadowOf(upgrade).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.adViewWapps).getVisibility());
    }

    @Test
    public void unpaidPurchaseShowsThePaymentErrorAndChangesNothing() throws Exception {
        ObjectUser user = loginUser("unpaid@example.com", "secret1", false);
        // pay() is not called here, so the purchase fails.
        final UpgradeAccountActivity upgrade = openUpgradeFromDrawer();

        upgrade.findViewById(R.id.btnUpgradePremium).performClick();
        // The Snackbar's text view exists only once the error is shown, so its appearance is the
        // signal to go on.
        waitFor(() -> upgrade.findViewById(R.id.snackbar_text) != null);

        assertEquals(upgrade.getString(R.string.error_payment),
                ((TextView) upgrade.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(upgrade.isFinishing());
        assertEquals(TypeUser.USER.value(), storedTypeUser());
        assertEquals(TypeUser.USER.value(), typeUserOnServer(user));
    }

    @Test
    public void startFromSplashDowngradesALapsedSubscription() throws Exception {
        // Premium on the server without a live subscription, one still owned on the device
        ObjectUser user = loginUser("lapsed@example.com", "secret1", true);
        // Marks the monthly product as owned for this app's package, as if the device still held
        // the subscription.
        TestBilling.own(RuntimeEnvironment.getApplication().getPackageName(), ParentActivity.PREMIUM_USER_MONTHLY);

        startFromSplash();
        // The downgrade happens after the splash start returns, so this waits until the local type
        // has been rewritten.
        waitFor(() -> storedTypeUser() == TypeUser.USER.value());
        assertEquals(TypeUser.USER.value(), typeUserOnServer(user));
    }

    private UpgradeAccountActivity openUpgradeFromDrawer() throws Exception {
        MainActivity main = startFromSplash();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_upgrade_premium));
        UpgradeAccountActivity upgrade = Robolectric.buildActivity(UpgradeAccountActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return upgrade;
    }

    /**
     * Reads the first ObjectUser in the default Realm. findFirst returns null when no user is
     * stored, and the call then throws.
     */
    private int storedTypeUser() {
        return Realm.getDefaultInstance().where(ObjectUser.class).findFirst().getTypeUser();
    }

    /**
     * Logs in again with the user's email and password and reads Result.Rol from the JSON reply.
     * That server-side role uses the same numbers as TypeUser.value().
     */
    private int typeUserOnServer(ObjectUser user) throws Exception {
        return new JSONObject(post("user/login", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", user.getEmail()).addFormDataPart("password", user.getPass())))
                .getJSONObject("Result").getInt("Rol");
    }
}
