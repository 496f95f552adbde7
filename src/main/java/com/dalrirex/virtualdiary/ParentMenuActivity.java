package com.dalrirex.virtualdiary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;
import com.dalrirex.virtualdiary.alarm.AlarmReceiver;
import com.dalrirex.virtualdiary.enums.TypeUser;
import com.dalrirex.virtualdiary.objects.ObjectAlarms;
import com.dalrirex.virtualdiary.objects.ObjectNotes;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import java.util.ArrayList;

/**
 * All activities should inherit from this class the lateral Menu
 * and will have the behavior of a lateral Menu is all Activitys
 */

public class ParentMenuActivity extends ParentActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built in onCreate from the lateral_menu layout. Subclasses add their screens into
     * contentPage and may use these fields only after super.onCreate returns.
     */
    protected DrawerLayout drawer;
    protected Toolbar toolbar;
    protected ActionBarDrawerToggle toggle;
    protected LinearLayout contentDataHeader, contentPremiumUser;
    public NavigationView navigationView;
    protected FrameLayout contentPage;
    protected TextView textViewName, textViewEmail;
    protected View headerLayout;
    private final String TAG = "Parent Menu";
    private BillingProcessor bp;
    private boolean readyToPurchase =false;
    protected ViewGroup contentRootView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Inflate the menu to main FrameLayout
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inserted at index 0 of contentAllPages, so the menu layout comes before any child
        // already there. The findViewById calls below only resolve once this view is attached.
        View viewLayoutMenu = inflater.inflate(R.layout.lateral_menu, null, false);
        contentAllPages.addView(viewLayoutMenu, 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Refers to the same view as drawer, typed as a plain ViewGroup.
        contentRootView= (ViewGroup) findViewById(R.id.drawer_layout);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        contentPage = (FrameLayout) findViewById(R.id.contentPage);

        headerLayout = navigationView.getHeaderView(0);
        // The empty listener makes the header clickable, so taps on it are consumed instead of
        // reaching views beneath it.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }) ;

        contentDataHeader = (LinearLayout) headerLayout.findViewById(R.id.contentDataHeader);
        contentPremiumUser = (LinearLayout) headerLayout.findViewById(R.id.contentPremiumUser);

        textViewName = (TextView)headerLayout.findViewById(R.id.textViewNameMenuHeader);
        textViewEmail = (TextView)headerLayout.findViewById(R.id.textViewEmailMenuHeader);

        //Check user current login and update data if already its login
        checkLoginUser();
    }


    /**
     * Update the data user in lateral menu header. Here the logic to show
     * the different data if its the user premium or not
     * @param userLogged User logged data
     */

    public void updateHeaderMenu(ObjectUser userLogged){
        // Defaults to empty when the stored name is null or the literal text "null".
        String name = "";
        //Check if its a social account and has the name last name
        if(userLogged.getNameLastName() != null && !userLogged.getNameLastName().equals("null")){
            name = userLogged.getNameLastName();
        }

        textViewName.setText(name);
        textViewEmail.setText(userLogged.getEmail());
        contentDataHeader.setVisibility(View.VISIBLE);


        // The premium row is only ever made visible here, never hidden again.
        if(userLogged.getTypeUser() == TypeUser.PREMIUM.value()){
            contentPremiumUser.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Check if there are a user logged in internal phone database
     * and shows the icon and user data.
     * If the user is logged the account options of the lateral menu are updated
     * @return User logged if there is an user logged in internal database
     */

    public ObjectUser checkLoginUser(){
        // Only the first stored user is considered.
        ObjectUser userLogged =realm.where(ObjectUser.class).findFirst();

        // A stored user counts as logged in only if its id is non-null, non-empty and not the text
        // "null".
        if(userLogged != null && userLogged.getIduser() != null && !userLogged.getIduser().equals("") && !userLogged.getIduser().equals("null")){
            updateHeaderMenu(userLogged);

            //Update the account options of the lateral menu for a logged user
            navigationView.getMenu().getItem(2).getSubMenu().getItem(0).setVisible(false);
            navigationView.getMenu().getItem(2).getSubMenu().getItem(3).setVisible(true);

            //If the user have not premium user add option in lateral menu
            if(!userLogged.isPremium())
                navigationView.getMenu().getItem(2).getSubMenu().getItem(2).setVisible(true);

        }
        else{
            contentDataHeader.setVisibility(View.GONE);
            // A stored row without a usable id is treated the same as no row.
            userLogged = null; //Set to null if is not logged
        }
        return  userLogged;
    }

    /**
     * On navigate item lateral menu listener
     * This is the important method to lateral menu all navigations involved
     * @param item Selected menu item
     * @return Always true
     */

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every screen destination finishes this activity. The (0, 0) transition after
        // startActivity switches screens without an animation.
        if (id == R.id.nav_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_reminder) {
            Intent intent = new Intent(this, ReminderActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
        else if (id == R.id.nav_login) {
            // The static field is assigned before LoginActivity is started.
            LoginActivity.beforeActivity = MainActivity.class;
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
        else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
        else if (id == R.id.nav_upgrade_premium) {
            // Unlike the other destinations, this one does not finish the current activity, so
            // Back returns here.
            Intent intent = new Intent(this, UpgradeAccountActivity.class);
            intent.putExtra("current_tab", 1);
            startActivity(intent);
            overridePendingTransition(0, 0);

        }
        else if (id == R.id.nav_close_session) {
            // This only opens a confirmation dialog. The drawer still closes below.
            closeSession();
        }

        // The drawer closes for every item, including ids not handled above. Returning true shows
        // the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        //Close the lateral menu
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Parent method to check if the current user is logged and shows a dialog
     * access required if the user is not logged
     * @param viewHide View hidden when the user is not logged
     * @param toSee The text referencing what the user will be able to access if he is logged in
     * @return True if there is a user logged
     */

    public boolean isUserLogged(View viewHide, @NonNull String toSee, Class beforeActivity){

        //Checking if the user is logged in to database
        if(getUserLogged() == null){
            // Set only when no user is logged in. The login button below relies on this value.
            LoginActivity.beforeActivity = beforeActivity;
            if(viewHide != null){
                viewHide.setVisibility(View.GONE);
            }

            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLoginRequired = inflater.inflate(R.layout.login_required, null, false);
            // Added at index 0 of contentPage, so it comes before the page content that viewHide
            // may hide.
            contentPage.addView(viewLoginRequired,0);


            LinearLayout contentLoginRequired = (LinearLayout)viewLoginRequired.findViewById(R.id.contentLoginRequired);
            RobotoTextView textLoginRequired = (RobotoTextView)viewLoginRequired.findViewById(R.id.textLoginRequired);
            Button btnIntentLogin =(Button)viewLoginRequired.findViewById(R.id.btnIntentLogin);

            // For toSee "your notes", the text is the login_required_to_see string, a space, then
            // "your notes".
            textLoginRequired.setText(getString(R.string.login_required_to_see)+ " "+toSee);

            btnIntentLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ParentMenuActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            return false;

        }
        return true;

    }

    public void disableOpenLateralMenu() {
        // While locked closed, the drawer cannot be opened by swiping or by the toolbar toggle.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableOpenLateralMenu() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    protected void setItemSelected(int position){
        // Position is an index into the top-level menu. Use the two-argument form for submenu
        // items.
        navigationView.getMenu().getItem(position).setChecked(true);
    }

    protected void setItemSelected(int positionParent,int positionChild){
        navigationView.getMenu().getItem(positionParent).getSubMenu().getItem(positionChild).setChecked(true);
    }

    /**
     * Handle actions when closing session
     */

    private void closeSession() {
        ShowDialog showDialog = new ShowDialog(this,getFragmentManager(),
                getString(R.string.title_close_session),
                getString(R.string.desc_close_session),
                R.color.colorPrimary);
        showDialog.setTextOk(getString(R.string.yes));
        showDialog.setTextCancel(getString(R.string.no));
        showDialog.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
            @Override
            public void onDialogOkListener() {

                //Delete user account and its notes in local Database and unlock the app
                realm.beginTransaction();
                realm.where(ObjectUser.class).findAll().deleteAllFromRealm();
                realm.where(ObjectNotes.class).findAll().deleteAllFromRealm();
                realm.commitTransaction();
                lockApp.unlockApp();

                //If there are alarms disable it
                ArrayList<ObjectAlarms> reminders = new ArrayList<ObjectAlarms>(
                        realm.where(ObjectAlarms.class).findAll());

                if(reminders != null){

                    for(ObjectAlarms alarm: reminders){

                        AlarmReceiver alarmReceiver = new AlarmReceiver(ParentMenuActivity.this, alarm);
                        alarmReceiver.cancelAlarm(ParentMenuActivity.this,alarm.getIdAlarm(),false);
                    }

                    //Delete the alarms once all of them are cancelled
                    realm.beginTransaction();
                    realm.where(ObjectAlarms.class).findAll().deleteAllFromRealm();
                    realm.commitTransaction();
                }

                // After logout the app restarts at MainActivity and this activity is finished.
                Intent intent = new Intent(ParentMenuActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        showDialog.showDialog();
    }


    @Override
    protected void onDestroy() {
        // Listeners are removed before the Realm is closed. super.onDestroy runs last.
        realm.removeAllChangeListeners();
        realm.close();
        super.onDestroy();
    }



    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        // Recurses through every descendant. The viewGroup passed in keeps its own enabled state.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Be careful with this method. This is to disable all the clicks in the contentPageView,
     * because you can have dialogs in full screen like example: material dialogs
     * @param showProgressView Shows the loading view if true
     */

    public void disableClicks(boolean showProgressView) {
        // The progress overlay is looked up by id on every call and is shown only when
        // showProgressView is true.
        enableDisableViewGroup(contentPage, false);
        RelativeLayout contentLoading = null;
        CircularProgressView circularProgressView =null;
        if (showProgressView) {
            if(contentLoading == null)
                contentLoading = (RelativeLayout) findViewById(R.id.contentLoading);
            if(circularProgressView == null)
                circularProgressView = (CircularProgressView) findViewById(R.id.progress_view);
            contentLoading.setVisibility(View.VISIBLE);
            circularProgressView.startAnimation();
        }
    }


    /**
     * Enables all clicks in the contentPageView
     * @param hideContentLoading Hides the loading view if true
     */


    public void enabledClicks(boolean hideContentLoading) {
        enableDisableViewGroup(contentPage, true);
        RelativeLayout  contentLoading = null;
        CircularProgressView  circularProgressView =null;
        if (hideContentLoading) {
            if(contentLoading == null)
                contentLoading =  (RelativeLayout) findViewById(R.id.contentLoading);
            if(circularProgressView == null)
                circularProgressView =  (CircularProgressView) findViewById(R.id.progress_view);
            // The spinner is left visible inside its now-hidden container, ready for the next
            // disableClicks.
            circularProgressView.setVisibility(View.VISIBLE);
            contentLoading.setVisibility(View.GONE);
            circularProgressView.stopAnimation();
        }
    }


    public void setTextError(String textError){
        // Error snackbar anchored to contentPage with a red background. setTextSize(14) is in sp.
        Snackbar snackbar = Snackbar.make(contentPage, textError, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(this,R.color.material_red_700));
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setTextSize(14);
        snackbar.show();
    }
    public void setTextSuccess(String textSuccess){
        // Same as setTextError, but with the success color.
        Snackbar snackbar = Snackbar.make(contentPage, textSuccess, Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this,R.color.color_success));
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextSize(14);
        snackbar.show();
    }


}
