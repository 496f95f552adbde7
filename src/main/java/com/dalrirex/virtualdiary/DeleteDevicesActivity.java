/*
 * Lets the user choose devices to remove from their account, using the ObjectCheckDevices passed
 * in the "check_devices" extra, which also supplies the allowed device count shown in the
 * description. setAdapterView builds one row per device with a checkbox, the model and either a
 * current-device label or a last-access text. Each checkbox updates two parallel lists of selected
 * ids and UUIDs. On continue the selected ids go to downloadManager.deleteDevices, with a
 * confirmation dialog first if this device is among them, and the answer comes back through
 * onDevicesDeleted. On success, local user records are deleted when the current device was
 * removed, and the activity finishes with RESULT_OK after a short delay.
 */
package com.dalrirex.virtualdiary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.showdialog.OnDialogButtonOkListener;
import com.dalrirex.showdialog.ShowDialog;
import com.dalrirex.virtualdiary.interfaces.OnDevicesDeleteListener;
import com.dalrirex.virtualdiary.objects.ObjectCheckDevices;
import com.dalrirex.virtualdiary.objects.ObjectDevice;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DeleteDevicesActivity extends ParentActivity implements View.OnClickListener, OnDevicesDeleteListener {

    private final String TAG = "DeleteDevicesActivity";

    private ViewGroup contentPage;
    private RobotoTextView descDeleteDevice;
    private LinearLayout contentDevices;
    private Button btnToContinue;

    private ObjectCheckDevices checkDevices;

    /**
     * Ids of checked rows, sent with the request; arrayUUIDSelected holds the matching UUIDs so
     * the current device can be detected.
     */
    private ArrayList<String> arrayIdsSelected = new ArrayList<>();
    private ArrayList<String> arrayUUIDSelected = new ArrayList<>();
    /**
     * Set when the user confirms removing the current device, cleared when a request leaves it out.
     * It decides whether local user data is wiped on success.
     */
    private boolean selectedTheSameDevice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_delete_devices, null, false);
        contentAllPages.addView(contentView, 0);

        checkDevices = getIntent().getParcelableExtra("check_devices");

        //Load toolbar
        getSupportActionBar().setTitle(getString(R.string.delete_device));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Load elements
        contentPage = (ViewGroup) findViewById(R.id.contentDeleteActivity);
        descDeleteDevice = (RobotoTextView) findViewById(R.id.descDeleteDevice);
        contentDevices = (LinearLayout) findViewById(R.id.contentDevices);
        btnToContinue = (Button) findViewById(R.id.btnToContinue);
        btnToContinue.setOnClickListener(this);

        // The allowed device count is turned into a string to fill the description text.
        if (checkDevices != null)
            descDeleteDevice.setText(getString(R.string.desc_delete_device, "" + checkDevices.getMaxDevicesAllowed()));

        setAdapterView();
    }


    private void setAdapterView() {
        // No rows are built when the extra is missing or holds no devices.
        if (checkDevices == null || checkDevices.getArrayUuids() == null || checkDevices.getArrayUuids().size() == 0)
            return;


        LayoutInflater inflater = LayoutInflater.from(this);
        View inflatedLayout;
        CheckBox checkBox;
        RobotoTextView title;
        RobotoTextView desc;
        int counter = 0;
        for (ObjectDevice device : checkDevices.getArrayUuids()) {

            inflatedLayout = inflater.inflate(R.layout.list_item_device, null, false);
            checkBox = (CheckBox) inflatedLayout.findViewById(R.id.checkBoxDevice);
            title = (RobotoTextView) inflatedLayout.findViewById(R.id.titleDevice);
            desc = (RobotoTextView) inflatedLayout.findViewById(R.id.descDevice);

            //Set the content
            checkBox.setTag(device.getId());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;

                    // The tag is turned into a String and compared by equals with each device id.
                    ObjectDevice deviceSearched = searchIDinArray(checkDevices.getArrayUuids(), cb.getTag() + "");
                    if (cb.isChecked()) {
                        // Adding on check and removing one entry on uncheck keeps both lists in
                        // step with the boxes.
                        arrayIdsSelected.add(cb.getTag() + "");
                        if (deviceSearched != null)
                            arrayUUIDSelected.add(deviceSearched.getUUID());
                    } else {
                        arrayIdsSelected.remove(cb.getTag() + "");
                        if (deviceSearched != null)
                            arrayUUIDSelected.remove(deviceSearched.getUUID());
                    }
                }
            });
            title.setText(device.getModel());

            // The row whose UUID matches this phone is labelled as the current device instead of
            // showing a last-access time.
            if (device.getUUID() != null && device.getUUID().equals(getUUIDOfDevice())) {
                desc.setText(getString(R.string.actually_device));
                desc.setTextColor(ContextCompat.getColor(this, R.color.material_green_600));
            } else {

                //Set the last time access
                String dateTimeStamp = device.getDateAccess();
                // Access times are expected as text in the pattern "yyyy-MM-dd HH:mm" and are
                // parsed in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                try {
                    Date date = sdf.parse(dateTimeStamp);


                    DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
                    DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);

                    String dateString = dateFormat.format(date);
                    String timeString = timeFormat.format(date);

                    // c1 is moved back one day so the first check labels yesterday's entries; the
                    // second check, against the current day, replaces the date with only the time.
                    Calendar c1 = Calendar.getInstance();
                    c1.add(Calendar.DAY_OF_YEAR, -1);
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(date);

                    if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
                        //Este es el dia de ayer.
                        dateString = getString(R.string.yesterday);
                    }

                    // Both checks compare year and day of year, so any older date keeps the medium
                    // date format.
                    c1 = Calendar.getInstance();
                    if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
                        //Este es el dia de hoy
                        dateString = timeString;
                    }

                    desc.setText(getString(R.string.last_access, dateString));

                } catch (ParseException | NullPointerException e) {
                    // If parsing fails, the raw text is shown as it is; an empty or missing value
                    // leaves the description unset.
                    if (!isStringNullOrEmpty(device.getDateAccess()))
                        desc.setText(getString(R.string.last_access, device.getDateAccess()));
                }
            }

            contentDevices.addView(inflatedLayout);

            counter++;
        }

    }

    /**
     * Linear search by id; returns null for a null or empty list or when nothing matches.
     */
    private ObjectDevice searchIDinArray(ArrayList<ObjectDevice> arrayToSearch, String id) {
        if (arrayToSearch == null || arrayToSearch.size() == 0)
            return null;

        for (ObjectDevice in : arrayToSearch)
            if (in.getId().equals(id))
                return in;

        return null;
    }

    private void onContinueClick() {
        // At least one device must be checked before any request is sent.
        if (arrayIdsSelected == null || arrayIdsSelected.size() == 0) {
            setTextError(contentPage, getString(R.string.error_select_one_device));
        } else {
            //Until here, everything is fine, then we have to check if we close the session or not.
            if (arrayUUIDSelected.contains(getUUIDOfDevice())) {
                //Mostrar mensaje para confirmar que se va a cerrar sesión.
                ShowDialog showDialog = new ShowDialog(DeleteDevicesActivity.this, getFragmentManager(), getString(R.string.will_close_session),
                        getString(R.string.will_close_session_desc), R.color.colorAccent);
                showDialog.setTextOk(getString(R.string.close_session));
                showDialog.setOnDialogButtonOkClickListener(new OnDialogButtonOkListener() {
                    @Override
                    public void onDialogOkListener() {
                        ObjectUser user = getUserLogged();
                        // Clicks stay disabled until onDevicesDeleted turns them back on.
                        disableClicks(contentPage, null, true);
                        downloadManager.deleteDevices(user.getIduser(), getUUIDOfDevice(), arrayIdsSelected, DeleteDevicesActivity.this);
                        selectedTheSameDevice = true;
                    }
                });
                showDialog.showDialog();
            } else {
                // A confirmation of an earlier try that failed no longer holds
                selectedTheSameDevice = false;
                ObjectUser user = getUserLogged();
                disableClicks(contentPage, null, true);
                downloadManager.deleteDevices(user.getIduser(), getUUIDOfDevice(), arrayIdsSelected, this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnToContinue:
                onContinueClick();
                break;
        }
    }

    @Override
    public void onDevicesDeleted(Boolean result) {
        // Clicks come back whatever the outcome; a null result counts as a failure.
        enabledClicks(contentPage, true);

        if (result != null && result) {
            if (selectedTheSameDevice) {
                //FINISH THIS SESSION!!!
                realm.beginTransaction();
                // Deletes every ObjectUser stored in Realm, which ends the local login on this
                // device.
                realm.where(ObjectUser.class).findAll().deleteAllFromRealm();
                realm.commitTransaction();
            }
            setTextSuccess(contentPage, getString(R.string.devices_deleted));
            // The 1500 ms delay keeps the success message on screen before the activity closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            }, 1500);

        } else {
            setTextError(contentPage, getString(R.string.error_delete_devices));
        }
    }
}
