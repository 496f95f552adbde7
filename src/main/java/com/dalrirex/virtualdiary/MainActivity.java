/*
 * Main screen that lists the logged-in user's notes, kept in a local Realm table and refreshed
 * from the server through downloadManager. onCreate puts its layout into the parent's contentPage.
 * For non-premium users it first asks the server for the device check, which may hand off to
 * MaxDevicesActivity before any notes load. Otherwise it either downloads notes, when started as
 * from the splash, or reads the stored ones. Downloads arrive in notesDownloaded, which rebuilds
 * the adapter. Star toggles, row clicks and the multi-select action mode all index into
 * arrayMyNotes by adapter position. Adding, editing, the star filter and pull-to-refresh each end
 * in another getMyNotes call.
 */
package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.virtualdiary.adapters.AdapterNotesLists;
import com.dalrirex.virtualdiary.interfaces.OnCheckNumberOfDevicesListener;
import com.dalrirex.virtualdiary.objects.ObjectCheckDevices;
import com.dalrirex.virtualdiary.objects.ObjectDevice;
import com.dalrirex.virtualdiary.objects.ObjectNotes;
import com.dalrirex.virtualdiary.objects.ObjectUser;
import com.dalrirex.virtualdiary.util.DividerItemDecoration;
import com.dalrirex.virtualdiary.util.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ParentMenuActivity implements AdapterNotesLists.ItemsAdapterListener {
    private static final String TAG = "MainActivity";

    private ViewGroup contentNoNotes;
    private SwipeRefreshLayout swipeContainer;
    private AdapterNotesLists cardAdapter;
    private RecyclerView mRecyclerView;
    private View viewNoData;

    /**
     * When true, every fetch asks only for highlighted notes and notesDownloaded leaves the local
     * table untouched; the star menu item flips it.
     */
    private boolean showOnlyHighlightedItems = false;
    private FloatingActionButton fab;
    /**
     * Request code shared by the FAB and by row clicks on existing notes, so both results are
     * handled alike in onActivityResult.
     */
    private final int REQUEST_ADD_NOTE = 110;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a second press
     * inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Non-null only while the multi-select action bar is shown; onDestroyActionMode sets it back
     * to null, so the next click starts a new one.
     */
    private ActionMode actionMode;
    private ObjectUser userLogged;
    private ActionModeCallback actionModeCallback;
    private AdViewWapps adViewWapps;
    /**
     * Notes currently shown, in adapter order; positions from the adapter callbacks index straight
     * into it.
     */
    private ArrayList<ObjectNotes> arrayMyNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a launch marked as from the splash sets up billing and downloads fresh notes
        // instead of reading the stored ones; MaxDevicesActivity also sets this flag after a
        // device deletion.
        boolean fromSplash = getIntent().getBooleanExtra("from_splash",false);
        if(fromSplash) {
            initializeBillingProcessor();
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_main, null, false);
        contentPage.addView(view, 0);

        // Everything below needs a user; when the check fails none of these fields are set, so
        // userLogged stays null and the star menu item is hidden.
        if(isUserLogged(view,getString(R.string.to_save_notes),MainActivity.class)) {
            userLogged = getUserLogged();
            contentNoNotes = (ViewGroup) findViewById(R.id.contentNoNotes);
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            adViewWapps = (AdViewWapps) findViewById(R.id.adViewWapps);
            // Ads are configured and loaded only for non-premium users; premium users get the
            // banner removed from the layout.
            if (!userLogged.isPremium()) {
                adViewWapps.configActivity(this);
                adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_main));
                adViewWapps.loadAds();
            }else{
                adViewWapps.setVisibility(View.GONE);
            }
            actionModeCallback = new ActionModeCallback();
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

            swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh keeps the current star filter, so pulling down while filtered
                    // reloads only the highlighted notes.
                    downloadManager.getMyNotes(userLogged.getIduser(), showOnlyHighlightedItems, MainActivity.this);
                }
            });

            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.attachToRecyclerView(mRecyclerView);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, ShowNoteActivity.class);
                    // Unlike a row click, no id_note is passed, only is_edit_mode; a RESULT_OK
                    // coming back triggers a refetch.
                    intent.putExtra("is_edit_mode", true);
                    startActivityForResult(intent, REQUEST_ADD_NOTE);
                }
            });

            // Clicks stay disabled until a result arrives; each path below ends in enabledClicks,
            // either directly or through loadAdapterView or notesDownloaded.
            disableClicks(true);
            if (!userLogged.isPremium()) {
                downloadManager.checkNumberOfDevices(userLogged.getIduser(), new OnCheckNumberOfDevicesListener() {
                    @Override
                    public void onCheckedNumberOfDevices(ObjectCheckDevices checkDevices) {
                        enabledClicks(true);
                        // A null result is shown as a server error, and no notes are loaded.
                        if (checkDevices == null) {
                            setTextError(getString(R.string.error_server));
                        } else {
                            PreferencesManager preferencesManager = new PreferencesManager(MainActivity.this);
                            preferencesManager.saveNumberOfMaxDevices(checkDevices.getMaxDevicesAllowed());
                            // The limit applies only when the server reports the account as not
                            // premium and the count is over the maximum, e.g. 4 devices with a
                            // maximum of 3; 3 of 3 passes.
                            if (checkDevices.getImPremium()==0 && checkDevices.getTotalMyDevices() > checkDevices.getMaxDevicesAllowed()) {
                                // Max devices not allowed
                                ObjectDevice myDevice = searchDeviceInArray(checkDevices.getArrayUuids(), getUUIDOfDevice());
                                // Even over the limit, this phone is blocked only if it is listed
                                // with allowed == 0; an unlisted phone or an allowed one goes on
                                // to its notes. Finishing here keeps back from returning to this
                                // screen.
                                if(myDevice!=null && myDevice.getAllowed() == 0){
                                    Intent intent = new Intent(MainActivity.this, MaxDevicesActivity.class);
                                    intent.putExtra("check_devices",checkDevices);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                            }

                            if(fromSplash){
                                // Disabled again because enabledClicks was just called above;
                                // notesDownloaded enables them once the notes arrive.
                                disableClicks(true);
                                // Passes false rather than showOnlyHighlightedItems, so the first
                                // load always fetches all notes.
                                downloadManager.getMyNotes(userLogged.getIduser(), false, MainActivity.this);
                            }else{
                                loadAdapterView();
                            }
                        }
                    }
                });
            }else{
                if(fromSplash){
                    downloadManager.getMyNotes(userLogged.getIduser(), false, MainActivity.this);
                }else{
                    loadAdapterView();
                }
            }
        }
    }

    /**
     * Load adapter view for list of notes
     */
    private void loadAdapterView() {
        // Detached copies of the stored notes, as the downloaded ones are, so a star can change them
        // outside a transaction. Adapter positions and arrayMyNotes then refer to the same entries
        // in the same order.
        arrayMyNotes = new ArrayList<ObjectNotes>(realm.copyFromRealm(realm.where(ObjectNotes.class).findAll()));
        enabledClicks(true);
        setAdapterListView(arrayMyNotes);
    }

    /**
     * Search device in array of devices
     * @param arrayDevices Array of all devices
     * @param UUID UUID of phone
     * @return The object device found, or null
     */
    private ObjectDevice searchDeviceInArray(ArrayList<ObjectDevice> arrayDevices, String UUID) {
        // The first device whose UUID equals the phone's wins; a null list returns null without
        // scanning.
        ObjectDevice found = null;
        if(arrayDevices != null) {
            for (ObjectDevice objectDevice : arrayDevices) {
                if (objectDevice.getUUID().equals(UUID)) {
                    found = objectDevice;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Get notes from server and save in database
     * @param arrayMyNotes Array of all notes of the user
     */
    public void notesDownloaded(ArrayList<ObjectNotes> arrayMyNotes) {
        // The local table is replaced only by a non-empty list of all the notes. A null or empty
        // result, or the highlighted ones only, keeps the stored notes, but the list is still
        // shown because that list is what gets displayed.
        if(!showOnlyHighlightedItems && arrayMyNotes!=null && arrayMyNotes.size()>0) {
            realm.beginTransaction();
            realm.where(ObjectNotes.class).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(arrayMyNotes);
            realm.commitTransaction();
        }

        // Ends any pull-to-refresh spinner; this has no visible effect when the fetch came from
        // the menu or an activity result.
        swipeContainer.setRefreshing(false);
        // Star and row clicks read this list by position, so it must be the same list that is
        // handed to the adapter below.
        this.arrayMyNotes = arrayMyNotes;
        enabledClicks(true);
        setAdapterListView(arrayMyNotes);
    }

    /**
     * Check if exist data of notes
     * @param arrayList Notes to show
     * @return true if there are notes, false otherwise
     */
    private boolean checkIfExistsdata(ArrayList<ObjectNotes> arrayList) {
        // Also shows the FAB again and swaps the empty-state view. Any earlier placeholder is
        // removed before a new one is added, so repeated empty results never stack placeholders,
        // and the placeholder text follows the star filter.
        boolean isOk = false;
        fab.show();
        if (arrayList == null || arrayList.size() == 0) {
            if(viewNoData!=null) {
                contentNoNotes.removeView(viewNoData);
            }
            if(showOnlyHighlightedItems){
                viewNoData = addViewNoData(contentNoNotes, getString(R.string.no_notes_highlighted), getString(R.string.icon_note));
            }else {
                viewNoData = addViewNoData(contentNoNotes, getString(R.string.no_notes), getString(R.string.icon_note));
            }

        } else {
            isOk = true;
            if(viewNoData!=null) {
                contentNoNotes.removeView(viewNoData);
                // With data, the container is hidden only if a placeholder had been added earlier.
                contentNoNotes.setVisibility(View.GONE);
            }
        }
        return isOk;
    }

    /**
     * Set adapter for list of notes
     * @param arrayList Notes to show
     */
    private void setAdapterListView(ArrayList<ObjectNotes> arrayList) {
        if (!checkIfExistsdata(arrayList)) {
            // A null or empty list shows no rows, only the placeholder.
            mRecyclerView.setAdapter(null);
        } else {
            // A new adapter is built on every load, so selection state held by the old one is
            // dropped.
            cardAdapter = new AdapterNotesLists(this, arrayList, this,false,true);
            mRecyclerView.setAdapter(cardAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_ADD_NOTE && resultCode == RESULT_OK){
            // Adding and editing both use REQUEST_ADD_NOTE, so either one refetches the list, under
            // the highlighted filter when it is on, when it returns RESULT_OK.
            disableClicks(contentPage,null,true);
            downloadManager.getMyNotes(getUserLogged().getIduser(), showOnlyHighlightedItems, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reselects item 0 in the parent's menu each time this screen starts.
        setItemSelected(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem buttonStar = menu.findItem(R.id.action_star);
        // userLogged is null when the login check in onCreate failed, and then the filter has no
        // list to act on.
        if (userLogged == null) {
            buttonStar.setVisible(false);
        } else {
            buttonStar.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_star:
                // The icon shows the state being switched to: a filled star when turning the
                // filter on and the border star when turning it off. The flag flips only after the
                // icon is chosen.
                if (showOnlyHighlightedItems) {
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_star_border_white_24dp));
                } else {
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_star_white_24dp));
                }
                showOnlyHighlightedItems = !showOnlyHighlightedItems;
                reloadList();
                break;
        }
        return true;
    }

    private void reloadList() {
        // Blocks input until notesDownloaded enables clicks again.
        disableClicks(contentPage,null,true);
        downloadManager.getMyNotes(userLogged.getIduser(),showOnlyHighlightedItems,this);
    }

    @Override
    public void onIconClicked(int position) {
        // Same steps as enableActionMode: start the action mode on the first selection, then
        // toggle the row.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onIconStarClicked(int position) {
        // Flips highlighted between 0 and 1; any other value is left as it is but is still saved
        // and sent. The change is stored locally first, then sent to the server, and then the
        // adapter, built on this same list, redraws.
        ObjectNotes noteStarClicked = arrayMyNotes.get(position);
        switch(noteStarClicked.getHighlighted()){
            case 0:
                noteStarClicked.setHighlighted(1);
                break;
            case 1:
                noteStarClicked.setHighlighted(0);
                break;
        }

        realm.beginTransaction();
        realm.insertOrUpdate(noteStarClicked);
        realm.commitTransaction();

        downloadManager.updateNoteHighlighted(noteStarClicked);
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageRowClicked(int position) {
        // While any row is selected, a tap adds it to or removes it from the selection instead of
        // opening the note.
        if (cardAdapter.getSelectedItemCount() > 0) {
            enableActionMode(position);
        } else {
            ObjectNotes note = arrayMyNotes.get(position);
            Intent intent = new Intent(MainActivity.this, ShowNoteActivity.class);
            // Opens the note by id; the shared request code means a RESULT_OK from editing
            // refetches the list.
            intent.putExtra("id_note", note.getIdNote());
            startActivityForResult(intent, REQUEST_ADD_NOTE);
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

    private void toggleSelection(int position) {
        cardAdapter.toggleSelection(position);
        int count = cardAdapter.getSelectedItemCount();

        // Deselecting the last row closes the action mode, and onDestroyActionMode then clears
        // selections. Otherwise the title shows the count, e.g. "3" for three rows.
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(getString(R.string.selected_count, count + ""));
            actionMode.invalidate();
        }
    }

    private void deleteItems() {
        cardAdapter.resetAnimationIndex();
        List<Integer> selectedItemPositions = cardAdapter.getSelectedItems();
        // Ids are collected before the rows are removed, because afterwards the adapter no longer
        // holds them.
        List<String> selectedItemIds = cardAdapter.getIdsSelectedItems();

        // Walks the positions from last to first so that, with positions in ascending order, each
        // removal leaves the ones still to be removed unshifted.
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            cardAdapter.removeData(selectedItemPositions.get(i));
        }
        cardAdapter.notifyDataSetChanged();

        // Shows the placeholder if the deletion emptied the list.
        checkIfExistsdata(arrayMyNotes);

        // Delete items in server
        downloadManager.deleteNotes(selectedItemIds, this);
    }

    @Override
    public void onBackPressed() {
        // lockApp decides whether back is handled here; only then is the drawer closed or the
        // double-press exit used.
        if(lockApp.onBackOrHomePressed(this)) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                closeApp();
            }
        }
    }

    /**
     * Close app
     */
    private void closeApp() {
        if (doubleBackToExitPressedOnce) {
            // Second press inside the window: default back handling.
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.exit_message, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onPause() {
        // The ad view is set only when the login check passed, hence the null check in each
        // lifecycle hook.
        if (adViewWapps != null) adViewWapps.OnPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adViewWapps != null) adViewWapps.OnResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adViewWapps != null) adViewWapps.OnDestroy();
        super.onDestroy();
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate menu
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            // While selecting, pull-to-refresh, the FAB and the side menu are turned off so the
            // list cannot be replaced under the selection; onDestroyActionMode undoes each one.
            swipeContainer.setEnabled(false);
            fab.hide();
            disableOpenLateralMenu();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu is left unchanged after it is created, even
            // when toggleSelection invalidates it.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    deleteItems();
                    // Finishing runs onDestroyActionMode, which clears selections and restores the
                    // controls.
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            cardAdapter.clearSelections();
            swipeContainer.setEnabled(true);
            fab.show();
            enableOpenLateralMenu();
            actionMode = null;
            // Posted so the reset runs on a later pass of the message queue rather than
            // immediately.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    cardAdapter.resetAnimationIndex();
                }
            });
        }
    }
}
