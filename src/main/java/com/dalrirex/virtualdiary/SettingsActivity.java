package com.dalrirex.virtualdiary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrirex.lockapporactivity.interfaces.OnPasswordConfiguredListener;
import com.dalrirex.virtualdiary.objects.ObjectUser;

/**
 * Settings, opened from the lateral menu: My account (for a logged user) and the app lock, which
 * is for premium users; other users get the dialog to upgrade.
 */
public class SettingsActivity extends ParentMenuActivity implements View.OnClickListener {

    private TextView descLockApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewContent = inflater.inflate(R.layout.activity_settings, null, false);
        contentPage.addView(viewContent, 0);

        getSupportActionBar().setTitle(getString(R.string.settings_title));

        View rowMyAccount = findViewById(R.id.settingsMyAccount);
        rowMyAccount.setOnClickListener(this);
        // My account only makes sense with somebody logged in
        rowMyAccount.setVisibility(getUserLogged() != null ? View.VISIBLE : View.GONE);

        findViewById(R.id.settingsLockApp).setOnClickListener(this);
        descLockApp = (TextView) findViewById(R.id.descSettingsLockApp);

        // Once a new password is saved the row tells that the lock is on
        lockApp.setOnPasswordConfiguredListener(new OnPasswordConfiguredListener() {
            @Override
            public void onPasswordConfigured() {
                updateLockAppRow();
            }
        });
    }

    /**
     * The lock row tells whether the lock is on, or that it is a premium option.
     */
    private void updateLockAppRow() {
        ObjectUser userLogged = getUserLogged();
        if (userLogged == null || !userLogged.isPremium()) descLockApp.setText(R.string.settings_lock_app_premium);
        else if (lockApp.isActivateLockApp()) descLockApp.setText(R.string.settings_lock_app_on);
        else descLockApp.setText(R.string.settings_lock_app_off);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settingsMyAccount) {
            startActivity(new Intent(this, MyAccountActivity.class));
        } else if (id == R.id.settingsLockApp) {
            ObjectUser userLogged = getUserLogged();
            if (userLogged != null && userLogged.isPremium()) {
                // No lock yet (or disabled): choose a password here; else the lock's own settings
                if (!lockApp.isActivateLockApp()) lockApp.createOrChangeNewPass();
                else lockApp.configurateActuallyPassword(this);
            } else {
                showDialogUpdateToPremium(this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Account submenu (top-level item 2), settings item 1: checked again each time the screen returns
        setItemSelected(2, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock may have been disabled in its settings screen
        updateLockAppRow();
    }

    @Override
    public void onBackPressed() {
        // As in ReminderActivity: a locked screen is not left; else the drawer closes, or back goes to
        // MainActivity, since menu navigation finishes the previous screen.
        if (lockApp.onBackOrHomePressed(this)) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }
}
