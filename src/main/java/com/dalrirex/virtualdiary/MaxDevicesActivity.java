/*
 * Blocking screen shown when the account has more devices than it allows. It receives the device
 * check from MainActivity and shows the maximum in its title and description. It offers an account
 * upgrade or a list of devices to delete. Back is ignored, so the route back to MainActivity shown
 * here is a deletion that returns RESULT_OK.
 */
package com.dalrirex.virtualdiary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrirex.customfonts.RobotoTextView;
import com.dalrirex.virtualdiary.objects.ObjectCheckDevices;

public class MaxDevicesActivity extends ParentActivity implements View.OnClickListener {

    private RobotoTextView titleMaxDevices;
    private RobotoTextView descMaxDevices;
    private RobotoTextView updateAccount;
    private RobotoTextView deleteDevice;
    private ObjectCheckDevices checkDevice;
    /**
     * Request code that ties the DeleteDevicesActivity result to onActivityResult.
     */
    private final int REQUEST_DELETE_DEVICE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_max_devices, null, false);
        contentAllPages.addView(view,0);

        // Null when started without the extra; the texts then keep what the layout sets.
        checkDevice = getIntent().getParcelableExtra("check_devices");
        titleMaxDevices = (RobotoTextView) findViewById(R.id.titleMaxDevices);
        descMaxDevices = (RobotoTextView) findViewById(R.id.descMaxDevices);
        updateAccount = (RobotoTextView) findViewById(R.id.updateAccount);
        deleteDevice = (RobotoTextView) findViewById(R.id.deleteDevice);

        updateAccount.setOnClickListener(this);
        deleteDevice.setOnClickListener(this);

        if(checkDevice!=null){
            // The limit is passed as a string, e.g. 3 becomes "3".
            titleMaxDevices.setText(getString(R.string.title_max_devices,""+checkDevice.getMaxDevicesAllowed()));
            descMaxDevices.setText(getString(R.string.desc_max_devices,""+checkDevice.getMaxDevicesAllowed()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.updateAccount:
                Intent intentUpgrade = new Intent(this, UpgradeAccountActivity.class);
                // Opens the upgrade screen at tab index 1; it is started without a result, so
                // coming back leaves this screen as it was.
                intentUpgrade.putExtra("current_tab",1);
                startActivity(intentUpgrade);
                break;
            case R.id.deleteDevice:
                Intent intent = new Intent(this, DeleteDevicesActivity.class);
                // Forwards the same device check this screen received.
                intent.putExtra("check_devices",checkDevice);
                startActivityForResult(intent,REQUEST_DELETE_DEVICE);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful deletion, MainActivity starts again as from the splash, so the device
        // check reruns and the notes are downloaded, and this screen closes.
        if(requestCode == REQUEST_DELETE_DEVICE && resultCode == RESULT_OK){
            // Load new activity
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from_splash", true);
            startActivity(intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
