/*
 * Settings screen for the app lock: it builds a fixed list of three options, shows them in a
 * RecyclerView, and handles taps through the adapter's onRowClicked callback. Each option's id
 * chooses an action: changing the password through LockApp, picking a lock delay in a radio dialog
 * saved through LockApp, or disabling the lock and closing. Back and the action bar's up button
 * follow one rule: if LockApp blocks going back, the user is sent to the locker; otherwise LockApp
 * is told this screen closed and the activity finishes.
 */
package com.dalrirex.lockapporactivity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalrirex.lockapporactivity.adapters.AdapterConfigurateLists;
import com.dalrirex.lockapporactivity.objects.ObjectConfigurate;
import com.dalrirex.lockapporactivity.util.Consts;

import java.util.ArrayList;

public class ConfiguratePasswordActivity extends AppCompatActivity implements AdapterConfigurateLists.ItemsAdapterListener {


    private RecyclerView mRecyclerView;
    private ArrayList<ObjectConfigurate> arrayConfigurations;
    private AdapterConfigurateLists cardAdapter;
    /**
     * Set in onCreate and replaced by whatever changePass returns, so later row clicks and back
     * checks use that instance.
     */
    private LockApp lockApp;

    private ViewGroup contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurate_password);

        getSupportActionBar().setTitle(getString(R.string.title_configurate_page));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be set before any row click, because onRowClicked uses this field without a null
        // check.
        lockApp = LockApp.getLockApp();

        contentView = (ViewGroup) findViewById(R.id.activity_configurate_pass);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        //Set item animator to recycler view
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //add divider decoration to recycler view
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Kept in a field because onRowClicked indexes it by the tapped position; the adapter
        // receives the same list, so positions match.
        arrayConfigurations = generateConfigurations();
        setAdapterListView(arrayConfigurations);
    }


    //Generate the item list to show in the recycler view.
    private ArrayList<ObjectConfigurate> generateConfigurations() {
        ArrayList<ObjectConfigurate> arrayList = new ArrayList<>();
        // The ids must match the cases in onRowClicked. The order added here is the order shown.
        arrayList.add(new ObjectConfigurate(Consts.DISABLE_LOCK_APP_ID, getString(R.string.title_disable_lock_app), getString(R.string.desc_disable_lock_app)));
        arrayList.add(new ObjectConfigurate(Consts.CHANGE_PASS_ID, getString(R.string.title_change_pass), getString(R.string.desc_change_pass)));
        arrayList.add(new ObjectConfigurate(Consts.CHANGE_TIME_TO_LOCK_ID, getString(R.string.title_time_to_lock), getString(R.string.desc_time_to_lock)));
        return arrayList;
    }

    /**
     * True only for a non-null list with at least one item; null and empty both give false.
     */
    private boolean checkIfExistsdata(ArrayList<ObjectConfigurate> arrayList) {
        boolean exists = false;
        if (arrayList != null) {
            if (arrayList.size() != 0)
                exists = true;
        }
        return exists;
    }

    //Set the adapter to the recycler view
    private void setAdapterListView(ArrayList<ObjectConfigurate> arrayList) {
        // With no data, the adapter is cleared instead of being left in place;
        // generateConfigurations always returns three items, so here the else branch runs.
        if (!checkIfExistsdata(arrayList)) {
            mRecyclerView.setAdapter(null);
        } else {
            cardAdapter = new AdapterConfigurateLists(this, arrayList, this);
            mRecyclerView.setAdapter(cardAdapter);
        }
    }

    //Show a dialog to set the time to enter the pass with the application is locked
    private void showRadioButtonDialog() {

        // The saved value may be null; it is compared with the value array, not the labels, to
        // pre-check the matching button.
        String timeToLockActually = LockApp.getTimeToLockApp();

        final Dialog dialog = new Dialog (this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.radiobutton_dialog);
        // The two arrays are paired by index: label i is shown and value i becomes the tag of that
        // button, so the value array needs at least as many entries as the label array.
        String[] stringList=getResources().getStringArray(R.array.time_to_lock);
        String[] stringValues=getResources().getStringArray(R.array.time_to_lock_value);

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_group);
        for(int i=0; i<stringList.length; i++){
            RadioButton rb = new RadioButton(this); // dynamically creating RadioButton and adding to RadioGroup.
            rb.setText(stringList[i]);
            rb.setTextSize(16);
            rb.setTag(stringValues[i]);
            // The button is checked before the listener is attached below, so this starting
            // selection does not save anything or close the dialog.
            if(timeToLockActually!=null && timeToLockActually.equals((stringValues[i])))
                rb.setChecked(true);
            rg.addView(rb);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int childCount = group.getChildCount();
                for (int x = 0; x < childCount; x++) {
                    RadioButton btn = (RadioButton) group.getChildAt(x);
                    if (btn!=null && btn.getTag()!=null && btn.getId() == checkedId) {
                        // The tag holds the stored value, not the shown label; for example,
                        // picking label i saves value i.
                        LockApp.saveTimeToLockApp(btn.getTag() + "");
                        Toast.makeText(ConfiguratePasswordActivity.this,getString(R.string.time_to_lock_changed),Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after any change of check, so one tap both saves and dismisses the dialog.
                dialog.cancel();
            }
        });

        dialog.show();
    }


    @Override
    public void onRowClicked(int position) {

        //get the object user selected and act depending of its id
        ObjectConfigurate setting = arrayConfigurations.get(position);
        if(setting!=null){
            switch (setting.getId()){

                //change password
                case Consts.CHANGE_PASS_ID:
                    // changePass returns the LockApp to use from now on, and that return value
                    // replaces the field.
                    lockApp = lockApp.changePass(contentView);
                    break;

                //set time to lock
                case Consts.CHANGE_TIME_TO_LOCK_ID:
                    showRadioButtonDialog();
                    break;

                //disable app lock
                case Consts.DISABLE_LOCK_APP_ID:
                    // The toast, the listener notice and finish happen only on success; when it
                    // returns false, the screen stays open with no message.
                    if(lockApp.disableLockApp()){
                        Toast.makeText(this,getString(R.string.app_lock_disabled),Toast.LENGTH_SHORT).show();
                        LockApp.notifyToDisableLockAppListener();
                        finish();
                    }

                    break;

            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same rule as onBackPressed: when going back is blocked, no close notice is sent.
                // The method returns true for every item id, not only home, so each is marked as
                // handled.
                if(lockApp!=null && !lockApp.canOnBackPressed()) lockApp.exitToTheLocker();
                else{
                    LockApp.notifyToActivityConfigurateClosed();
                    finish();
                }
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // A null lockApp counts as back being allowed, so the close notice is sent and the default
        // back handling runs.
        if(lockApp!=null && !lockApp.canOnBackPressed()) lockApp.exitToTheLocker();
        else{
            LockApp.notifyToActivityConfigurateClosed();
            super.onBackPressed();
        }
    }
}
