/*
 * Tests the device limit that the app enforces once a user is logged in. The stub server allows
 * one device and the account gets two, so the splash leads to a MainActivity that finishes and
 * opens MaxDevicesActivity, and that screen's delete button opens DeleteDevicesActivity.
 * oneDeviceAllowed runs before each test and fixes the emulator's Android id. openDeleteDevices
 * walks the whole path and leaves user, max, toDelete and thisDeviceId in fields for the test's
 * later steps. The tests then check which choices log out, which lead back to the notes, and when
 * the check is skipped.
 */
package com.dalrirex.virtualdiary;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirex.virtualdiary.enums.TypeUser;
import com.dalrirex.virtualdiary.objects.ObjectCheckDevices;
import com.dalrirex.virtualdiary.objects.ObjectDevice;
import com.dalrirex.virtualdiary.objects.ObjectUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.realm.Realm;
import okhttp3.MultipartBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DeviceLimitTest extends AppTestCase {
    /**
     * This string is written as the secure Android id and also registered as the UUID of the "This
     * phone" device, so the server's list can contain the running device.
     */
    private static final String THIS_DEVICE = "this-device";
    private ObjectUser user;
    private MaxDevicesActivity max;
    /**
     * The intent that max started. It is passed back to receiveResult so max gets the delete
     * screen's result under its own request.
     */
    private Intent toDelete;
    /**
     * The server id of "This phone", returned by newDevice. One test uses it to delete this device
     * from outside the app.
     */
    private String thisDeviceId;

    @Before
    public void oneDeviceAllowed() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, THIS_DEVICE);
        // With a limit of one, the two devices registered by openDeleteDevices put the account
        // over the limit.
        server.setMaxDevices(1);
    }

    @Test
    public void overTheLimitDeletesAnotherDeviceAndGoesBackToTheNotes() throws Exception {
        final DeleteDevicesActivity delete = openDeleteDevices();
        check(delete, "Other phone");
        delete.findViewById(R.id.btnToContinue).performClick();
        // The devices_deleted snackbar is the sign that the server accepted the deletion.
        waitFor(() -> snack(delete).equals(delete.getString(R.string.devices_deleted)));

        // Lets 1500 ms of posted main-looper work run before the delete screen's result code is
        // read and handed back to max.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(max).receiveResult(toDelete, shadowOf(delete).getResultCode(), null);
        // max is expected to start MainActivity after a successful deletion. That activity is
        // built from the intent max started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(max).getNextStartedActivity()).setup().get();
        assertStaysOnNotes(main);
        // The server's note is downloaded, as from the splash
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter() != null);
        assertNotNull(Realm.getDefaultInstance().where(ObjectUser.class).findFirst());
    }

    @Test
    public void deletingThisDeviceLogsOut() throws Exception {
        // Selecting this device asks for confirmation in a dialog. The test confirms it and then
        // expects the stored user to disappear from Realm.
        DeleteDevicesActivity delete = openDeleteDevices();
        check(delete, "This phone");
        delete.findViewById(R.id.btnToContinue).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_dialog).performClick();

        waitFor(() -> Realm.getDefaultInstance().where(ObjectUser.class).findFirst() == null);
    }

    @Test
    public void aFailedTryWithThisDeviceDoesNotLogOutTheNextTryWithoutIt() throws Exception {
        final DeleteDevicesActivity delete = openDeleteDevices();
        // Meanwhile this device was removed from another one, so the try that picks it fails
        post("user/deletedevices", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("IDUser", user.getIduser()).addFormDataPart("actual_uuid", "other")
                .addFormDataPart("devices_id[0]", thisDeviceId));
        check(delete, "This phone");
        delete.findViewById(R.id.btnToContinue).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_dialog).performClick();
        waitFor(() -> snack(delete).equals(delete.getString(R.string.error_delete_devices)));

        // check toggles a row's checkbox, so clicking "This phone" again unchecks it. This second
        // try sends only "Other phone", and the user must still be stored afterwards.
        check(delete, "This phone");
        check(delete, "Other phone");
        delete.findViewById(R.id.btnToContinue).performClick();
        waitFor(() -> snack(delete).equals(delete.getString(R.string.devices_deleted)));
        assertNotNull(Realm.getDefaultInstance().where(ObjectUser.class).findFirst());
    }

    @Test
    public void aDeviceWithoutAccessDateIsListedWithoutIt() throws Exception {
        user = loginUser("nodate@example.com", "secret1", false);
        // The delete screen is built directly from an ObjectCheckDevices extra whose only device
        // has no access date set. That row's description is expected to be empty.
        ObjectCheckDevices checkDevices = new ObjectCheckDevices();
        ObjectDevice device = new ObjectDevice();
        device.setId("5");
        device.setUUID("old-phone");
        device.setModel("Old phone");
        checkDevices.addUUIDToArray(device);
        DeleteDevicesActivity delete = Robolectric.buildActivity(DeleteDevicesActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), DeleteDevicesActivity.class).putExtra("check_devices", checkDevices)).setup().get();
        View row = ((ViewGroup) delete.findViewById(R.id.contentDevices)).getChildAt(0);
        assertEquals("Old phone", ((TextView) row.findViewById(R.id.titleDevice)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.descDevice)).getText().toString());
    }

    @Test
    public void aDeviceMissingFromTheListPasses() throws Exception {
        user = loginUser("missing@example.com", "secret1", false);
        // Two devices are registered, neither with this device's UUID. The test expects the app to
        // stay on the notes even though the limit of one is exceeded.
        newDevice("phone-1", "Phone 1");
        newDevice("phone-2", "Phone 2");
        assertStaysOnNotes(startFromSplash());
    }

    @Test
    public void aPremiumUserIsNotChecked() throws Exception {
        // A normal user on the server, so a check would block this device
        user = loginUser("premium@example.com", "secret1", false);
        newDevice("other", "Other phone");
        newDevice(THIS_DEVICE, "This phone");
        // Only the local Realm copy becomes premium, while the server still holds a normal user.
        // Staying on the notes therefore shows the check is skipped based on the stored type.
        user.setTypeUser(TypeUser.PREMIUM.value());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(user);
        realm.commitTransaction();

        assertStaysOnNotes(startFromSplash());
    }

    /** From the splash, blocked on MaxDevicesActivity, to the device list; this device is the second one. */
    private DeleteDevicesActivity openDeleteDevices() throws Exception {
        user = loginUser("limit@example.com", "secret1", false);
        newDevice("other", "Other phone");
        thisDeviceId = newDevice(THIS_DEVICE, "This phone");
        // This note gives the first test something to see downloaded once the app is back on the
        // notes.
        addServerNote(user, "Kept", "on the server", 0);
        final MainActivity main = startFromSplash();
        // Being over the limit makes the main screen finish instead of loading notes.
        waitFor(() -> main.isFinishing());

        max = Robolectric.buildActivity(MaxDevicesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        max.findViewById(R.id.deleteDevice).performClick();
        toDelete = shadowOf(max).getNextStartedActivity();
        return Robolectric.buildActivity(DeleteDevicesActivity.class, toDelete).setup().get();
    }

    /**
     * Clicks the checkbox of every row whose title equals model. Because a click toggles, two
     * calls for the same model leave it unchecked, and a model with no row does nothing.
     */
    private void check(DeleteDevicesActivity delete, String model) {
        ViewGroup devices = (ViewGroup) delete.findViewById(R.id.contentDevices);
        for (int i = 0; i < devices.getChildCount(); i++) {
            View row = devices.getChildAt(i);
            if (((TextView) row.findViewById(R.id.titleDevice)).getText().toString().equals(model))
                row.findViewById(R.id.checkBoxDevice).performClick();
        }
    }

    /**
     * Passes when loading is hidden, the activity is not finishing and nothing else was started.
     * That means the device check did not send the user away.
     */
    private void assertStaysOnNotes(final MainActivity main) throws Exception {
        waitFor(() -> main.findViewById(R.id.contentLoading).getVisibility() == View.GONE);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private String snack(DeleteDevicesActivity delete) {
        TextView snackbar = (TextView) delete.findViewById(R.id.snackbar_text);
        // Before any snackbar exists the view is null. Returning "" lets waitFor conditions
        // compare strings without a NullPointerException.
        return snackbar == null ? "" : snackbar.getText().toString();
    }

    /** Registers a device of the user on the server and returns its id. */
    private String newDevice(String uuid, String model) throws Exception {
        // The server's answer is parsed as JSON, and Result.ID is the new device's id.
        return new JSONObject(post("user/newdevice", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("IDUser", user.getIduser()).addFormDataPart("UUID", uuid)
                .addFormDataPart("DeviceType", model))).getJSONObject("Result").getString("ID");
    }
}
