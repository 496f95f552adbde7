/*
 * Shows the logged-in user's reminders, stored in Realm as ObjectAlarms, in a RecyclerView where
 * the user can add, edit, switch on or off, and multi-select and delete them. onCreate inflates
 * the page into the inherited contentPage, and the list, button and ad are set up only when
 * isUserLogged finds a user. Adding and editing both go through AddReminderActivity with one
 * request code, and a RESULT_OK reply makes onActivityResult reload the list from Realm.
 * Multi-selection runs in a support ActionMode whose callback hides the button and locks the
 * drawer while it is open. Deleting cancels each alarm through AlarmReceiver before its Realm row
 * is removed.
 */
package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melnykov.fab.FloatingActionButton;
import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;
import com.dalrirex.virtualdiary.adapters.AdapterAlarmLists;
import com.dalrirex.virtualdiary.alarm.AlarmReceiver;
import com.dalrirex.virtualdiary.objects.ObjectAlarms;
import com.dalrirex.virtualdiary.objects.ObjectUser;
import com.dalrirex.virtualdiary.util.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ReminderActivity extends ParentMenuActivity implements AdapterAlarmLists.ItemsAdapterListener{
    private FloatingActionButton fab;
    private RecyclerView mRecyclerView;
    private AdapterAlarmLists cardAdapter;
    private AdViewWapps adViewWapps;
    /**
     * Used for both the add and the edit launches, so onActivityResult reloads after either one
     * succeeds.
     */
    private final static  int REQUEST_ADD_UPDATE_ALARM = 112;

    private ActionModeCallback actionModeCallback;
    /**
     * Non-null only while multi-selection is active; onDestroyActionMode sets it back to null, so
     * the next selection starts a new mode.
     */
    private ActionMode actionMode;

    /**
     * Positions reported by the adapter index into this list, which is also the list passed to the
     * adapter.
     */
    private ArrayList<ObjectAlarms> arrayMyAlarms;
    private ObjectUser userLogged;
    private View viewNoData;

    /**
     * Stays -1 unless the launching intent carries an "id_alarm_notification" extra.
     */
    private int idAlarmNotificationReceived = -1;
    private final static String TAG = "ReminderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewContent = inflater.inflate(R.layout.activity_reminder, null, false);
        contentPage.addView(viewContent, 0);

        getSupportActionBar().setTitle(getString(R.string.nav_reminder));

        // When no user is logged in, isUserLogged hides viewContent and shows a login-required
        // view instead, so none of the setup below runs and fab, mRecyclerView, cardAdapter and
        // adViewWapps stay null.
        if(isUserLogged(viewContent,getString(R.string.to_save_reminders), ReminderActivity.class)){
            userLogged = getUserLogged();

            //Getting the id alarm if its the case that come From Notification Alarm
            idAlarmNotificationReceived = getIntent().getIntExtra("id_alarm_notification",-1);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

            adViewWapps = (AdViewWapps) findViewById(R.id.adViewWapps);

            //If user is not premium display a AdView
            if(!userLogged.isPremium()){
                adViewWapps.configActivity(this);
                adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_reminder));
                adViewWapps.loadAds();
            }
            else
                adViewWapps.setVisibility(View.GONE);



            //MultiSelectionCardAdapter
            actionModeCallback = new ActionModeCallback();

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            //Vertical list divider
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

            fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.attachToRecyclerView(mRecyclerView);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ReminderActivity.this, AddReminderActivity.class);
                    startActivityForResult(intent, REQUEST_ADD_UPDATE_ALARM);
                }
            });
            // Copies the Realm results into an ArrayList of the same Realm objects, which the
            // adapter and the click handlers index by position.
            arrayMyAlarms = new ArrayList<ObjectAlarms>(
                    realm.where(ObjectAlarms.class).findAll());
            setAdapterListView(arrayMyAlarms);

            // Only logs the alarm id carried by a "reminder_notification" broadcast; the list is
            // not refreshed here.
            mReminderBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e(TAG,"Recibido en Reminder Activity");
                    // checking for type intent filter
                    if (intent.getAction().equals("reminder_notification")) {
                        int idAlarmReceived =intent.getIntExtra("id_alarm_notification",-1);
                        Log.e(TAG,"ID Alarma recibido "+idAlarmReceived);
                    }
                }
            };
        }
    }

    /**
     * Always shows the button first. Any earlier no-data view is removed before a new one is
     * added, so at most one stays in contentPage. Returns false for a null or empty list; for
     * example, after the last reminder is deleted, the no-data view appears.
     */
    private boolean checkIfExistsdata(ArrayList<ObjectAlarms> arrayList){
        fab.show();
        if(arrayList == null || arrayList.size() == 0){
            if(viewNoData != null)
                contentPage.removeView(viewNoData);
            viewNoData = addViewNoData(contentPage,getString(R.string.no_reminders),getString(R.string.icon_alarm));
            return false;
        }
        else {
            if(viewNoData != null)
                contentPage.removeView(viewNoData);
        }
        return true;
    }

    /**
     * An empty list detaches the adapter. Otherwise the list is written back to Realm with
     * insertOrUpdate and a new adapter is built, so every reload replaces the previous adapter.
     */
    private void setAdapterListView(ArrayList<ObjectAlarms> arrayList){

        if(!checkIfExistsdata(arrayList)){
            mRecyclerView.setAdapter(null);
        }
        else{
            realm.beginTransaction();
            realm.insertOrUpdate(arrayList);
            realm.commitTransaction();
            cardAdapter = new AdapterAlarmLists(this, arrayList, this,false,true);
            mRecyclerView.setAdapter(cardAdapter);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Marks the reminder entry, item 1 of the drawer menu, each time the activity starts.
        setItemSelected(1);
    }

    @Override
    public void onBackPressed() {
        // If lockApp.onBackOrHomePressed returns false, back does nothing. Otherwise an open
        // drawer is closed first, and only then does back go to MainActivity and finish this
        // screen.
        if(lockApp.onBackOrHomePressed(this)){
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                Intent intent = new Intent(ReminderActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and cancelled add or edit screens, fall through to the parent
        // handling.
        if (requestCode == REQUEST_ADD_UPDATE_ALARM && resultCode == Activity.RESULT_OK) {
            arrayMyAlarms = new ArrayList<ObjectAlarms>(
                    realm.where(ObjectAlarms.class).findAll());
            setAdapterListView(arrayMyAlarms);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onEnableDisableAlarmClicked(int position) {

        ObjectAlarms alarmToEdit = arrayMyAlarms.get(position);
        AlarmReceiver alarmReceiver = new AlarmReceiver(this,alarmToEdit);


        // The state is read before it is flipped, so it tells which way the user switched: true
        // means the alarm was just turned off and is cancelled, false means it was turned on and
        // is scheduled.
        boolean stateBeforeAction = alarmToEdit.isActive();

        // alarmToEdit comes from a Realm query, so it can only be changed inside a transaction.
        realm.beginTransaction();
        alarmToEdit.setActive(!alarmToEdit.isActive());
        realm.insertOrUpdate(alarmToEdit);
        realm.commitTransaction();

        //Entrará en este if si le ha dado a desactivar la alarma
        if(stateBeforeAction){
            alarmReceiver.cancelAlarm(this,alarmToEdit.getIdAlarm(),true);
        }
        //Entrará si le ha dado a activar la alarma
        else{
            alarmReceiver.setAlarm(true);
        }

        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIconClicked(int position) {
        // The first icon tap opens the action mode; later taps only toggle selection.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onIconStarClicked(int position) {
        ObjectAlarms alarmClicked = arrayMyAlarms.get(position);

        AlarmReceiver alarmReceiver = new AlarmReceiver(ReminderActivity.this, alarmClicked);

        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageRowClicked(int position) {

        // While any row is selected, a row tap changes the selection instead of opening the
        // editor.
        if(cardAdapter.getSelectedItemCount() > 0)
            enableActionMode(position);
        else{
            ObjectAlarms alarmToUpdate = arrayMyAlarms.get(position);
            Intent intent = new Intent(ReminderActivity.this,AddReminderActivity.class);
            // The editor receives the alarm's id. It uses the same request code as adding, so a
            // successful edit reloads the list.
            intent.putExtra("id_alarm", alarmToUpdate.getIdAlarm());
            startActivityForResult(intent,REQUEST_ADD_UPDATE_ALARM);
        }
    }

    @Override
    public void onRowLongClicked(int position) {
        enableActionMode(position);
    }

    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * When the last selected row is deselected, finish() ends the mode and runs
     * onDestroyActionMode. Otherwise the title shows the count; for example, selecting two rows
     * shows "2", and deselecting one shows "1".
     */
    private void toggleSelection(int position) {
        cardAdapter.toggleSelection(position);
        int count = cardAdapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(getString(R.string.selected_count, "" + count));
            actionMode.invalidate();
        }
    }

    private void showMessageConfirmationToDelete(){

        ShowDialog dialog = new ShowDialog(ReminderActivity.this, getFragmentManager(),
                getString(R.string.delete_alarms_title),
                getString(R.string.delete_alarms_desc),
                R.color.colorAccent);

        // On OK, the selected items are deleted first, then the mode is finished, which clears the
        // adapter's selections.
        dialog.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
            @Override
            public void onDialogOkListener() {
                deleteItems();
                actionMode.finish();
            }
        });

        // The dialog cannot be dismissed by tapping outside it, so only its buttons close it.
        dialog.setCancelable(false);
        dialog.showDialog();

    }

    // deleting the items from list
    private void deleteItems() {
        cardAdapter.resetAnimationIndex();
        // Positions and objects are read before any removal, because removing rows changes the
        // adapter's data.
        List<Integer> selectedItemPositions = cardAdapter.getSelectedItems();
        List<ObjectAlarms> selectedItems = cardAdapter.getObjectsSelectedItems();
        // Rows are removed from the last selected position back to the first. If the positions are
        // in ascending order, this keeps earlier removals from shifting the positions still
        // pending.
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            cardAdapter.removeData(selectedItemPositions.get(i));
        }
        cardAdapter.notifyDataSetChanged();

        // Each alarm is cancelled with AlarmReceiver before its Realm row is found by idAlarm and
        // deleted, one transaction per alarm.
        for(ObjectAlarms alarm :selectedItems){

            AlarmReceiver alarmReceiver = new AlarmReceiver(ReminderActivity.this, alarm);
            alarmReceiver.cancelAlarm(ReminderActivity.this,alarm.getIdAlarm(),false);

            realm.beginTransaction();
            realm.where(ObjectAlarms.class)
                    .equalTo("idAlarm", alarm.getIdAlarm())
                    .findFirst().deleteFromRealm();
            realm.commitTransaction();
        }

        // Shows the no-data view if this deletion emptied the list.
        checkIfExistsdata(arrayMyAlarms);
    }

    @Override
    public void onPause() {

        // adViewWapps is null when no user was logged in at creation, hence the null checks in the
        // lifecycle methods.
        if(adViewWapps !=null)
            adViewWapps.OnPause();
        super.onPause();
    }

    @Override
    protected void onResume() {

        if(adViewWapps !=null)
            adViewWapps.OnResume();
        super.onResume();

    }

    @Override
    public void onDestroy() {

        if(adViewWapps !=null)
            adViewWapps.OnDestroy();

        super.onDestroy();
    }

    private class ActionModeCallback implements ActionMode.Callback {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            fab.hide();
            disableOpenLateralMenu();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed on invalidate.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    showMessageConfirmationToDelete();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores the button and the drawer, and clears actionMode so the next selection
            // opens a new mode. The animation reset is posted, so it runs after the RecyclerView
            // handles the cleared selections.
            cardAdapter.clearSelections();
            fab.show();
            enableOpenLateralMenu();
            actionMode = null;
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    cardAdapter.resetAnimationIndex();
                }
            });
        }

    }


}
