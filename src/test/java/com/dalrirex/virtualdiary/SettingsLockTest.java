/*
 * Walks the settings screen and the app lock as a device would, holding each screen in an
 * ActivityController so its lifecycle can be driven by hand. follow, back and leaveAndReturn
 * pause, stop, restart and destroy screens in device order. leaveAndReturn also moves the stored
 * exit time back to fake time spent away. The lock is observed through the lock package's shared
 * preferences and through whether lock_root_view is in a screen's layout. Digits are typed by
 * tapping its keypad buttons. openSettings keeps the settings controller in a field, which
 * openLockSettings and the lifecycle helpers then use.
 */
package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirex.lockapporactivity.ConfiguratePasswordActivity;
import com.dalrirex.lockapporactivity.util.Consts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and the app lock, from the launcher through the drawer's settings item.
 */
public class SettingsLockTest extends AppTestCase {
    /**
     * Indexed by digit value, so DIGITS[3] is the button for 3.
     */
    private static final int[] DIGITS = {R.id.lock_button_0, R.id.lock_button_1, R.id.lock_button_2, R.id.lock_button_3,
            R.id.lock_button_4, R.id.lock_button_5, R.id.lock_button_6, R.id.lock_button_7, R.id.lock_button_8, R.id.lock_button_9};

    /**
     * Set by openSettings. Tests that use openLockSettings, back or leaveAndReturn on it must call
     * openSettings first.
     */
    private ActivityController<SettingsActivity> settings;

    /** Launcher > notes > drawer's settings item; each screen left behind stops as on a device. */
    private SettingsActivity openSettings() throws Exception {
        // waitFor polls the Callable until the splash screen finishes, and only then has it
        // started the next screen.
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.get().isFinishing();
            }
        });
        ActivityController<MainActivity> main = follow(splash, MainActivity.class);
        main.get().onNavigationItemSelected(main.get().navigationView.getMenu().findItem(R.id.nav_settings));
        settings = follow(main, SettingsActivity.class);
        return settings.get();
    }

    /** Opens the screen that from started: from pauses, stops, and is destroyed if it finished. */
    private <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> to) {
        // The previous screen pauses before the new one is set up and stops only after, the order
        // a device uses. This matters to the lock, which reacts to these lifecycle calls.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(to, intent).setup();
        from.stop();
        if (from.get().isFinishing()) from.destroy();
        idle();
        return next;
    }

    /** The finished screen on top goes and the one beneath comes back. */
    private void back(ActivityController<?> top, ActivityController<?> beneath) {
        assertTrue(top.get().isFinishing());
        top.pause();
        // The screen beneath restarts and resumes before the top one is stopped and destroyed.
        beneath.restart().resume();
        top.stop().destroy();
        idle();
    }

    /** The app leaves the foreground from this screen and comes back after the minutes given. */
    private void leaveAndReturn(ActivityController<?> screen, int minutesAway) {
        screen.pause().stop();
        SharedPreferences prefs = prefs();
        // Moves the exit time recorded at stop back by the given minutes. For example, 4 minutes
        // subtracts 240000 ms. The 60000L keeps the arithmetic in long. When no time is stored,
        // the base used is 0.
        prefs.edit().putLong(Consts.DATE_OF_EXIT, prefs.getLong(Consts.DATE_OF_EXIT, 0) - minutesAway * 60000L).commit();
        // Restart and resume are where the lock compares the time away against the time to lock.
        screen.restart().resume();
        idle();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Consts.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    private void type(Activity screen, String digits) {
        // Each character picks its button by c - '0', so only the digits 0 to 9 can be typed.
        for (char c : digits.toCharArray()) screen.findViewById(DIGITS[c - '0']).performClick();
    }

    private boolean locked(Activity screen) {
        // The lock is shown inside the screen itself, so its root view being present means the
        // screen is locked.
        return screen.findViewById(R.id.lock_root_view) != null;
    }

    private String lockTitle(Activity screen) {
        return ((TextView) screen.findViewById(R.id.titleLock)).getText().toString();
    }

    private String rowText(Activity screen) {
        return ((TextView) screen.findViewById(R.id.descSettingsLockApp)).getText().toString();
    }

    private SettingsActivity settingsWithPassword(String pass) throws Exception {
        loginUser("lock@test.com", "secret1", true);
        SettingsActivity screen = openSettings();
        screen.findViewById(R.id.settingsLockApp).performClick();
        // Typing the password twice in one call fills both the entry step and the confirmation.
        // For "1234" that is eight taps.
        type(screen, pass + pass);
        return screen;
    }

    private ActivityController<ConfiguratePasswordActivity> openLockSettings() {
        // Once a password exists, the lock row opens ConfiguratePasswordActivity instead of the
        // keypad; follow asserts this.
        settings.get().findViewById(R.id.settingsLockApp).performClick();
        return follow(settings, ConfiguratePasswordActivity.class);
    }

    private void tapRow(Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // Lays the list out at a fixed size so that findViewHolderForAdapterPosition has holders
        // to return.
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void premiumUserSetsPasswordTypedTwice() throws Exception {
        loginUser("lock@test.com", "secret1", true);
        SettingsActivity screen = openSettings();
        // Item 1 of the submenu under the drawer's third item must be the checked one while
        // settings is open.
        assertTrue(screen.navigationView.getMenu().getItem(2).getSubMenu().getItem(1).isChecked());
        assertEquals(screen.getString(R.string.settings_lock_app_off), rowText(screen));

        screen.findViewById(R.id.settingsLockApp).performClick();
        // The keypad opens on the settings screen itself. After the first four digits the title
        // switches to the confirmation prompt.
        assertEquals(screen.getString(R.string.password_change_head), lockTitle(screen));
        type(screen, "1234");
        assertEquals(screen.getString(R.string.password_change_confirm), lockTitle(screen));
        type(screen, "1234");

        assertFalse(locked(screen));
        assertEquals(screen.getString(R.string.password_change_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", prefs().getString(Consts.PASSWORD, null));
        assertEquals(screen.getString(R.string.settings_lock_app_on), rowText(screen));

        screen.findViewById(R.id.settingsMyAccount).performClick();
        assertEquals(MyAccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mismatchedConfirmationStartsOver() throws Exception {
        loginUser("lock@test.com", "secret1", true);
        SettingsActivity screen = openSettings();
        screen.findViewById(R.id.settingsLockApp).performClick();
        // "1234" is the entry and "5678" the confirmation, so they do not match.
        type(screen, "12345678");

        assertEquals(screen.getString(R.string.password_change_not_match), ShadowToast.getTextOfLatestToast());
        // After a mismatch the flow restarts at the first entry, and nothing is saved.
        assertEquals(screen.getString(R.string.password_change_head), lockTitle(screen));
        assertNull(prefs().getString(Consts.PASSWORD, null));
        type(screen, "55665566");
        assertEquals("5566", prefs().getString(Consts.PASSWORD, null));
    }

    @Test
    public void lockAsksAfterTimeAwayAndOpensWithRightPassword() throws Exception {
        SettingsActivity screen = settingsWithPassword("1234");
        // One minute away locks with the time to lock left unchanged.
        leaveAndReturn(settings, 1);

        assertTrue(locked(screen));
        assertEquals(screen.getString(R.string.password_head), lockTitle(screen));
        // The action bar is hidden while the lock is shown and comes back once the lock opens.
        assertFalse(screen.getSupportActionBar().isShowing());
        type(screen, "1234");
        assertFalse(locked(screen));
        assertTrue(screen.getSupportActionBar().isShowing());
    }

    @Test
    public void wrongPasswordIsRefusedAndBackDoesNotLeaveTheLock() throws Exception {
        SettingsActivity screen = settingsWithPassword("1234");
        leaveAndReturn(settings, 1);

        type(screen, "4321");
        assertEquals(screen.getString(R.string.locker_invalid_password), ShadowToast.getTextOfLatestToast());
        assertTrue(locked(screen));

        // Back on the lock leaves the screen open and starts a HOME-category intent, sending the
        // app to the home screen instead of past the lock.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(locked(screen));
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        type(screen, "1234");
        assertFalse(locked(screen));
    }

    @Test
    public void timeToLockChangedAndAReturnWithinItDoesNotLock() throws Exception {
        SettingsActivity screen = settingsWithPassword("1234");
        ActivityController<ConfiguratePasswordActivity> config = openLockSettings();
        tapRow(config.get(), 2);
        ViewGroup choices = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        // The third choice in the dialog stores the time to lock as the string "5".
        choices.getChildAt(2).performClick();
        assertEquals("5", prefs().getString(Consts.TIME_TO_LOCK_APP, null));
        assertEquals(screen.getString(R.string.time_to_lock_changed), ShadowToast.getTextOfLatestToast());

        config.get().onBackPressed();
        back(config, settings);
        // Each leaveAndReturn measures from the exit time written at its own stop. So 4 minutes is
        // within the 5-minute setting and does not lock, and 6 minutes goes past it and does.
        leaveAndReturn(settings, 4);
        assertFalse(locked(screen));
        leaveAndReturn(settings, 6);
        assertTrue(locked(screen));
    }

    @Test
    public void passwordChangedInLockSettingsOpensTheLockOnReturn() throws Exception {
        SettingsActivity screen = settingsWithPassword("1234");
        ActivityController<ConfiguratePasswordActivity> config = openLockSettings();
        // Row 1 changes the password, which is typed twice on the lock settings screen.
        tapRow(config.get(), 1);
        type(config.get(), "5555");
        type(config.get(), "5555");
        assertFalse(locked(config.get()));
        assertEquals("5555", prefs().getString(Consts.PASSWORD, null));

        // The lock's settings cannot show the lock: they close and the settings beneath ask
        leaveAndReturn(config, 1);
        // back asserts that the lock settings screen finished on its own when it came back after
        // the absence.
        back(config, settings);
        assertTrue(locked(screen));
        type(screen, "1234");
        // The old password no longer opens the lock.
        assertTrue(locked(screen));
        type(screen, "5555");
        assertFalse(locked(screen));
    }

    @Test
    public void disabledLockDoesNotAskAgain() throws Exception {
        SettingsActivity screen = settingsWithPassword("1234");
        ActivityController<ConfiguratePasswordActivity> config = openLockSettings();
        // Row 0 turns the lock off.
        tapRow(config.get(), 0);
        assertEquals(screen.getString(R.string.app_lock_disabled), ShadowToast.getTextOfLatestToast());

        back(config, settings);
        assertEquals(screen.getString(R.string.settings_lock_app_off), rowText(screen));
        leaveAndReturn(settings, 10);
        assertFalse(locked(screen));
    }

    @Test
    public void freeUserGetsTheUpgradeDialog() throws Exception {
        loginUser("free@test.com", "secret1", false);
        SettingsActivity screen = openSettings();
        // A logged-in free user still has the account row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settingsMyAccount).getVisibility());
        assertEquals(screen.getString(R.string.settings_lock_app_premium), rowText(screen));

        screen.findViewById(R.id.settingsLockApp).performClick();
        idle();
        assertFalse(locked(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.title_update_premium),
                ((TextView) dialog.findViewById(R.id.titleDialog)).getText().toString());
        // The dialog's ok button leads to the upgrade screen.
        dialog.findViewById(R.id.ok_dialog).performClick();
        idle();
        Intent upgrade = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpgradeAccountActivity.class.getName(), upgrade.getComponent().getClassName());
    }

    @Test
    public void nobodyLoggedHasNoAccountRowAndGetsTheUpgradeDialog() throws Exception {
        // No user is logged in here.
        SettingsActivity screen = openSettings();
        assertEquals(View.GONE, screen.findViewById(R.id.settingsMyAccount).getVisibility());

        screen.findViewById(R.id.settingsLockApp).performClick();
        idle();
        // Without a logged-in user the lock row also gives the upgrade dialog instead of the
        // keypad.
        assertFalse(locked(screen));
        assertEquals(screen.getString(R.string.title_update_premium),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleDialog)).getText().toString());
    }
}
